/*
 * Tests the configuration provider against a temporary home directory. Each test writes
 * etc/system.yaml through a helper, builds a provider on that home and checks the values it
 * reports. These cover built-in defaults, file overrides, fallbacks on bad or blank values, the
 * sub-configuration objects and the file-system layout. A provider built before any file is
 * written shows the defaults. The helper overwrites the same file, so a provider built later in a
 * test reads the newer YAML.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.commons.multitenantinfra.context.TenantContextService;
import com.jalrenor.commons.multitenantinfra.sysconf.TenantAwareSysconfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigurationProviderTest {
    /**
     * JUnit injects a new empty directory for each test method, so no test sees another test's
     * system.yaml.
     */
    @TempDir
    Path home;

    /**
     * Writes the YAML as etc/system.yaml, replacing any earlier file, and only then builds the
     * provider, so the constructor reads this content.
     */
    private ConfigurationProvider provider(String systemYaml) throws IOException {
        Files.createDirectories(home.resolve("etc"));
        Files.writeString(home.resolve("etc/system.yaml"), systemYaml);
        return new ConfigurationProvider(home);
    }

    @Test
    void loadsDefaultsAndLetsSystemYamlWin() throws IOException {
        // No system.yaml exists yet at this point, so these values are the built-in defaults.
        ConfigurationProvider defaults = new ConfigurationProvider(home);
        assertEquals(8020, defaults.getHttpPort());
        assertEquals("derby", defaults.getDbType());
        // With no node id configured, two providers on the same home are expected to report
        // different ids.
        assertNotEquals(defaults.getNodeId(), new ConfigurationProvider(home).getNodeId());

        ConfigurationProvider provider = provider("topology:\n  port: 9000\nshared:\n  node:\n    id: node-1\n");
        assertEquals(9000, provider.getHttpPort());
        assertEquals("node-1", provider.getNodeId());
        // The swapped-in SysConfig carries its own defaults map. Port 9000 is still in system.yaml
        // and is expected to beat the default 7000. The gRPC port is absent from the file, so it
        // takes the 7001 default.
        provider.setSysConfig(ConfigurationInitializer.initSysconfig(home,
                Map.of("topology.port", "7000", "topology.grpc.port", "7001")));
        assertEquals(9000, provider.getHttpPort());
        assertEquals(7001, provider.getGrpcPort());

        // The unclosed flow sequence makes the YAML unparseable, and the constructor is expected
        // to report that as UnprocessableConfigurationException.
        assertThrows(UnprocessableConfigurationException.class, () -> provider("topology: [port"));
    }

    @Test
    void tenantAwareConstructorBuildsTenantAwareSysconfig() throws IOException {
        provider("topology:\n  port: 9100\n");
        // The tenant-aware constructor takes no home, so the home comes in through the
        // sysconf.home system property. The property is cleared in finally so later tests do not
        // resolve this directory.
        System.setProperty("sysconf.home", home.toString());
        try {
            ConfigurationProvider provider = new ConfigurationProvider(new TenantContextService() {
            });
            assertInstanceOf(TenantAwareSysconfig.class, provider.getSysConfig());
            assertEquals(9100, provider.getHttpPort());
            // The test expects the absolute form of the home path.
            assertEquals(home.toAbsolutePath(), provider.getTopologyFileSystemLayout().getHomeDir());
        } finally {
            System.clearProperty("sysconf.home");
        }
    }

    @Test
    void readsServerSettingsAndFallsBackOnNonNumericPort() throws IOException {
        ConfigurationProvider provider = provider("""
                topology:
                  port: abc
                  grpc: {port: 9001, maxInboundMetadataSize: 16384}
                  tomcat: {config: /opt/tomcat.xml}
                  security: {exposeApplicationHeaders: true}
                """);
        // A non-numeric port does not fail; the test expects the default 8020, while the other
        // settings in the same file still apply.
        assertEquals(8020, provider.getHttpPort());
        assertEquals(9001, provider.getGrpcPort());
        assertEquals(16384, provider.getGrpcMaxInboundMetadataSize());
        assertEquals("/opt/tomcat.xml", provider.getTomcatConfig());
        assertTrue(provider.exposeApplicationHeaders());
        // The file does not set a context path, so this is the default.
        assertEquals("/topology", provider.getTopologyContextPath());
    }

    @Test
    void resolvesRouterAndAccessUrlsByTenancyMode() throws IOException {
        String router = "topology: {routerHost: router.local}\nshared:\n  router: {port: 8082}\n";
        ConfigurationProvider single = provider(router + "  jfrogUrl: https://base.example\n");
        assertEquals("http://router.local:8082", single.getRouterUrl());
        assertEquals("router.local:8082", single.getRouterGrpcTarget());
        assertEquals("http://router.local:8082/access", single.getAccessUrl());

        String multi = router + "  multiTenant: {enabled: true}\n";
        // In multi-tenant mode the access URL is expected to be the base URL plus /access.
        assertEquals("https://base.example/access", provider(multi + "  jfrogUrl: https://base.example\n").getAccessUrl());
        assertEquals("https://base.example/access", provider(multi + "  jfrogUrl: https://base.example/\n").getAccessUrl());
        // A whitespace-only base URL counts as unset, so the router-based URL is used instead.
        assertEquals("http://router.local:8082/access", provider(multi + "  jfrogUrl: ' '\n").getAccessUrl());
    }

    @Test
    void readsJoinKeyVersionDatabaseTypeSaasAndPrintableConfig() throws IOException {
        // With no system.yaml there is no join key, and reading it is expected to throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ConfigurationProvider(home).getJoinKey());
        ConfigurationProvider provider = provider("""
                shared:
                  security: {joinKey: secret-join-key}
                  runtime: {isSaas: true}
                topology:
                  database: {type: postgresql}
                """);
        assertEquals("secret-join-key", provider.getJoinKey());
        // The version must start with three dot-separated numbers. The revision must be neither
        // blank nor an unreplaced ${...} placeholder.
        assertTrue(provider.getVersion().matches("\\d+\\.\\d+\\.\\d+.*"), provider.getVersion());
        assertFalse(provider.getRevision().isBlank() || provider.getRevision().contains("${"), provider.getRevision());
        assertEquals("postgresql", provider.getDbType());
        assertTrue(provider.isSaas());
        String printable = provider.getPrintableConfig();
        // The printable config also lists defaults never written to the file, such as
        // topology.port=8020, and must not contain the join key's value.
        assertTrue(printable.contains("topology.database.type=postgresql"), printable);
        assertTrue(printable.contains("topology.port=8020"), printable);
        assertFalse(printable.contains("secret-join-key"), printable);
    }

    @Test
    void readsMultiTenancySettings() throws IOException {
        ConfigurationProvider defaults = new ConfigurationProvider(home);
        // The defaults are single-tenant mode, no multi-tenant service types and 50 parallel
        // migrations.
        assertFalse(defaults.isMultitenantEnabled());
        assertTrue(defaults.isSingletenantEnabled());
        assertEquals(List.of(), defaults.getMultiTenantServiceTypes());
        assertEquals(50, defaults.getMultitenantParallelMigrationsCount());

        ConfigurationProvider provider = provider("""
                shared:
                  multiTenant: {enabled: true, serviceTypes: 'topology, access'}
                topology:
                  multiTenant: {parallelMigrationsCount: 4}
                """);
        assertTrue(provider.isMultitenantEnabled());
        assertFalse(provider.isSingletenantEnabled());
        // The comma-separated value is split and trimmed, so 'topology, access' gives [topology,
        // access].
        assertEquals(List.of("topology", "access"), provider.getMultiTenantServiceTypes());
        assertEquals(4, provider.getMultitenantParallelMigrationsCount());
        // With one open database connection allowed and no explicit count, the expected migration
        // parallelism drops from 50 to 1.
        assertEquals(1, provider("topology:\n  database: {maxOpenConnections: 1}\n").getMultitenantParallelMigrationsCount());
    }

    @Test
    void readsCleanupDatabaseAndMigrationRetrySettings() throws IOException {
        DatabaseMigrationRetryConfiguration defaults = new ConfigurationProvider(home).getDatabaseMigrationConfiguration();
        // These are the defaults when no migrationRetry section is set.
        assertEquals(1.5d, defaults.getDatabaseRetryIntervalBackoff());
        assertEquals(Duration.ofMinutes(15), defaults.getDatabaseMaxRetryIntervalDuration());
        assertEquals(Duration.ofSeconds(2), defaults.getDatabaseRetryIntervalInitialDelay());

        ConfigurationProvider provider = provider("""
                topology:
                  cleanup: {staleNodeThresholdSecs: 60, staleNodeIntervalSecs: 30, staleNodeInitialDelaySecs: 5}
                  database:
                    timeoutSecs: 20
                    maxOpenConnections: 40
                    migrationRetry: {backoff: 2.5, maxIntervalSecs: 10, initialDelayMillis: 250}
                """);
        // Cleanup settings given in seconds come back as Durations, for example
        // staleNodeThresholdSecs 60 becomes 60 seconds.
        assertEquals(Duration.ofSeconds(60), provider.getTopologyCleanupStaleNodeThreshold());
        assertEquals(Duration.ofSeconds(30), provider.getTopologyCleanupStaleNodeInterval());
        assertEquals(Duration.ofSeconds(5), provider.getTopologyCleanupStaleNodeInitialDelay());
        assertEquals(20, provider.getDatabaseTimeoutSeconds());
        assertEquals(40, provider.getDatabaseMaxOpenConnections());
        DatabaseMigrationRetryConfiguration retry = provider.getDatabaseMigrationConfiguration();
        assertEquals(2.5d, retry.getDatabaseRetryIntervalBackoff());
        assertEquals(Duration.ofSeconds(10), retry.getDatabaseMaxRetryIntervalDuration());
        // initialDelayMillis is read in milliseconds, unlike the retry settings given in seconds,
        // so 250 becomes 250 ms.
        assertEquals(Duration.ofMillis(250), retry.getDatabaseRetryIntervalInitialDelay());
    }

    @Test
    void readsSubConfigurations() throws IOException {
        ConfigurationProvider defaults = new ConfigurationProvider(home);
        // Without a logging section the request log is off and its HTTP path filter is empty. The
        // access client's provider cache timeout defaults to three hours.
        assertFalse(defaults.getRequestLogConfiguration().isEnabled());
        assertEquals(Set.of(), defaults.getRequestLogConfiguration().getHttpPathFilter());
        assertEquals(Duration.ofHours(3), defaults.getAccessClientConfiguration().getProviderCacheTimeout());

        ConfigurationProvider provider = provider("""
                topology:
                  accessClient: {socketTimeoutSecs: 7, insecure: true, serverBypassUrl: 'http://bypass', maxJoinRetries: 3}
                  healthCheck: {intervalSecs: 4, initialDelaySecs: 2, tenantCacheExpirationSecs: 9}
                  metrics: {enabled: true, exclude: 'jvm.*, http.server', intervalSecs: 15}
                  kubernetesFetcher: {enabled: true, cacheTimeoutSecs: 30, clientTimeoutSecs: 3}
                  logging:
                    requestFilter:
                      enabled: true
                      http: {ignorePaths: '/a,/b,/a', ignoreStatusCodes: '404,abc', ignoreDurationThresholdMillis: 50}
                      grpc: {ignorePaths: /Health/Check, ignoreStatusCodes: '5'}
                """);
        AccessClientConfiguration access = provider.getAccessClientConfiguration();
        assertEquals(Duration.ofSeconds(7), access.getSocketTimeout());
        assertTrue(access.isInsecure());
        assertEquals("http://bypass", access.getServerBypassUrl());
        assertEquals(3, access.getMaxJoinRetries());

        HealthCheckConfiguration health = provider.getHealthCheckConfiguration();
        assertEquals(Duration.ofSeconds(4), health.getHealthcheckInterval());
        assertEquals(Duration.ofSeconds(2), health.getHealthcheckInitialDelay());
        assertEquals(Duration.ofSeconds(9), health.getHealthCheckTenantCacheExpiration());

        MetricsConfiguration metrics = provider.getMetricsConfiguration();
        assertTrue(metrics.isEnabled());
        // The exclude string is split at commas and trimmed, and pattern text such as jvm.* is
        // kept as written.
        assertEquals(List.of("jvm.*", "http.server"), metrics.getExclusions());
        assertEquals(Duration.ofSeconds(15), metrics.getInterval());
        assertEquals(home.toString(), metrics.getHomeDir());

        KubernetesServiceFetcherConfiguration k8s = provider.getK8sConfiguration();
        assertTrue(k8s.isEnabled());
        assertEquals(Duration.ofSeconds(30), k8s.getCacheTimeout());
        assertEquals(Duration.ofSeconds(3), k8s.getClientTimeout());

        RequestLogConfiguration requestLog = provider.getRequestLogConfiguration();
        assertTrue(requestLog.isEnabled());
        // Duplicate paths collapse in the set, so '/a,/b,/a' gives {/a, /b}. In the status codes
        // '404,abc' the non-numeric entry is dropped, leaving {404}.
        assertEquals(Set.of("/a", "/b"), requestLog.getHttpPathFilter());
        assertEquals(Set.of(404), requestLog.getHttpIgnoreStatusCodes());
        assertEquals(50, requestLog.getHttpIgnoreDurationThresholdMillis());
        assertEquals(Set.of("/Health/Check"), requestLog.getGrpcPathFilter());
        assertEquals(Set.of(5), requestLog.getGrpcIgnoreStatusCodes());
    }

    @Test
    void resolvesAndCreatesFileSystemLayout() {
        TopologyFileSystemLayout layout = new ConfigurationProvider(home).getTopologyFileSystemLayout();
        // system.yaml sits directly in home/etc, and both logback files are expected in the
        // layout's etc directory. Every layout directory must lie inside the home.
        assertEquals(home.resolve("etc/system.yaml"), layout.getSystemYaml());
        assertEquals(layout.getEtc().resolve("logback.xml"), layout.getLogbackXml());
        assertEquals(layout.getEtc().resolve("logback-include.xml"), layout.getLogbackIncludeXml());
        assertTrue(layout.getEtc().startsWith(home) && layout.getDataDir().startsWith(home)
                && layout.getWorkDir().startsWith(home) && layout.getLogDir().startsWith(home));

        // The second call shows that creating directories that already exist does not fail.
        layout.createDirectoriesIfNeeded();
        layout.createDirectoriesIfNeeded();
        assertTrue(Files.isDirectory(layout.getLogDir()));
        assertTrue(Files.isDirectory(layout.getEtc()));
        assertTrue(Files.isDirectory(layout.getDataDir()));
    }
}
