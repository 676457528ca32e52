/*
 * Central read access to the topology service configuration. It builds a SysConfig through
 * ConfigurationInitializer, then answers typed questions about ports, database, router, the Access
 * URL, multi-tenancy and version. Numbers go through getIntOrDefault or getDoubleOrDefault, which
 * fall back to DEFAULT_CONFIGURATION when a stored value does not parse; booleans and strings are
 * read as is. Grouped settings are handed out as small wrapper objects that share the same
 * SysConfig and call back into these static helpers. Each constructor resolves the SysConfig
 * first, because the file-system layout is derived from its home directory.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.commons.multitenantinfra.context.TenantContextService;
import com.jalrenor.sysconf.SysConfig;
import com.jalrenor.topology.common.utils.StringUtils;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.jfrog.common.StringList;

@Slf4j
public class ConfigurationProvider {
    private static final String TOPOLOGY_CONTEXT_PATH = "/topology";
    /**
     * Placeholders take the key and the default value; the debug call passes the exception as an
     * extra argument, which SLF4J logs with its stack trace.
     */
    private static final String INVALID_CONFIGURATION_VALUE_LOG_MESSAGE = "Invalid configuration value for {}, using default: {}";

    @Getter
    private final TopologyFileSystemLayout topologyFileSystemLayout;
    private final TopologyVersion topologyVersion;
    /**
     * The package-private setter lets code in this package swap the configuration. Wrappers
     * already returned by the get...Configuration methods keep the instance they were created
     * with, and the file-system layout and version are not rebuilt.
     */
    @Setter(AccessLevel.PACKAGE)
    @Getter
    private SysConfig sysConfig;

    /**
     * Default sysconfig values.
     * If values are present both in defaults and in the configuration file, the latter takes priority
     */
    static final Map<String, String> DEFAULT_CONFIGURATION = Map.ofEntries(
            // common
            Map.entry("fips.mode", "none"),

            Map.entry("shared.runtime.isSaas", String.valueOf(false)),

            // Timeout for keys to load during bootstrap
            Map.entry("shared.security.bootstrapKeysReadTimeoutSecs", String.valueOf(120)),

            // by default JSON console appenders are disabled
            Map.entry("shared.logging.enableJsonConsoleLogAppenders", String.valueOf(false)),

            // disabled for single-tenant
            Map.entry("shared.multiTenant.enabled", String.valueOf(false)),

            // access client
            Map.entry("topology.accessClient.connectionTimeoutSecs", String.valueOf(5)),
            Map.entry("topology.accessClient.maxJoinRetries", String.valueOf(90)),
            Map.entry("topology.accessClient.socketTimeoutSecs", String.valueOf(45)),
            Map.entry("topology.accessClient.waitJoinMillis", String.valueOf(1000)),
            Map.entry("topology.accessClient.cache.tokens.size", String.valueOf(1000)),
            Map.entry("topology.accessClient.cache.tokens.expirySecs", String.valueOf(120)),
            Map.entry("topology.accessClient.insecure", String.valueOf(false)),
            Map.entry("topology.accessClient.versionCacheExpirationSecs", String.valueOf(120)),
            Map.entry("topology.accessClient.providerCacheTimeoutSecs", String.valueOf(Duration.ofHours(3).toSeconds())),
            Map.entry("topology.accessClient.serverBypassUrl", ""),
            Map.entry("topology.accessClient.serverBypassMaxJoinRetries", String.valueOf(5)),

            // database
            Map.entry("topology.database.driver", "org.apache.derby.jdbc.EmbeddedDriver"),
            Map.entry("topology.database.maxOpenConnections", String.valueOf(100)),
            Map.entry("topology.database.password", ""),
            Map.entry("topology.database.timeoutSecs", String.valueOf(600)),
            Map.entry("topology.database.type", "derby"),
            Map.entry("topology.database.url", "jdbc:derby:{db.home};create=true"),
            Map.entry("topology.database.username", ""),
            Map.entry("topology.database.migrationRetry.maxIntervalSecs", String.valueOf(Duration.ofMinutes(15).toSeconds())),
            Map.entry("topology.database.migrationRetry.initialDelayMillis", String.valueOf(2000)),
            Map.entry("topology.database.migrationRetry.backoff", String.valueOf(1.5d)),
            Map.entry("topology.database.metrics.enabled", String.valueOf(false)),

            // server
            Map.entry("topology.grpc.maxInboundMetadataSize", String.valueOf(8192)), //8KB
            Map.entry("topology.security.exposeApplicationHeaders", String.valueOf(false)),
            Map.entry("topology.grpc.port", String.valueOf(8021)),
            Map.entry("topology.healthCheck.initialDelaySecs", String.valueOf(15)),
            Map.entry("topology.healthCheck.intervalSecs", String.valueOf(10)),
            Map.entry("topology.healthCheck.tenantCacheExpirationSecs", String.valueOf(30)),
            // 0 means the count is derived from the maximum number of open database connections
            Map.entry("topology.multiTenant.parallelMigrationsCount", String.valueOf(0)),
            // 30 seconds
            Map.entry("topology.database.maxWait", String.valueOf(30000)),
            Map.entry("topology.port", String.valueOf(8020)),
            Map.entry("topology.routerHost", "localhost"),
            Map.entry("topology.tomcat.config", ""), // config file file system path

            // node cleanup
            Map.entry("topology.cleanup.staleNodeThresholdSecs", String.valueOf(Duration.ofDays(7).toSeconds())),
            Map.entry("topology.cleanup.staleNodeInitialDelaySecs", String.valueOf(3600)), // 1 hour
            Map.entry("topology.cleanup.staleNodeIntervalSecs", String.valueOf(3600)),

            // new relic
            Map.entry("topology.newrelic.licenseKey", ""),
            Map.entry("topology.newrelic.namespace", "devel"),
            Map.entry("topology.newrelic.logLevel", "off"),
            Map.entry("topology.newrelic.enabled", String.valueOf(false)),
            Map.entry("topology.newrelic.environment", "devel"),

            // metrics
            Map.entry("topology.metrics.enabled", String.valueOf(false)),
            Map.entry("topology.metrics.exclude", ""),
            Map.entry("topology.metrics.intervalSecs", String.valueOf(60)),
            Map.entry("topology.metrics.logPeriodically", String.valueOf(true)),
            Map.entry("topology.metrics.numberServicesCacheTimeoutSecs", String.valueOf(600)), // 10 minutes

            // kubernetes fetcher
            Map.entry("topology.kubernetesFetcher.enabled", String.valueOf(false)),
            Map.entry("topology.kubernetesFetcher.cacheTimeoutSecs", String.valueOf(120)),
            Map.entry("topology.kubernetesFetcher.clientTimeoutSecs", String.valueOf(10)),

            // requests filter on server side
            Map.entry("topology.logging.requestFilter.enabled", String.valueOf(false)),
            Map.entry("topology.logging.requestFilter.http.ignorePaths", ""),
            Map.entry("topology.logging.requestFilter.http.ignoreStatusCodes", ""),
            Map.entry("topology.logging.requestFilter.http.ignoreDurationThresholdMillis", String.valueOf(100)),
            Map.entry("topology.logging.requestFilter.grpc.ignorePaths", ""),
            Map.entry("topology.logging.requestFilter.grpc.ignoreStatusCodes", ""),
            Map.entry("topology.logging.requestFilter.grpc.ignoreDurationThresholdMillis", String.valueOf(100))
    );

    /**
     * Initialize configuration provider. Will detect topology home and use the default configuration values.
     */
    public ConfigurationProvider() {
        // Delegates with the detected home directory, so the plain, non-tenant SysConfig is used.
        this(SysConfig.detectAbsoluteHomeDir().toPath());
    }

    /**
     * Order matters: sysConfig must be assigned before the layout, which is created from its home
     * directory.
     */
    ConfigurationProvider(Path homeDir) {
        sysConfig = ConfigurationInitializer.initSysconfig(homeDir);
        topologyFileSystemLayout = new TopologyFileSystemLayout(sysConfig.getHomeDir());
        topologyVersion = TopologyVersion.initVersion();
    }

    /**
     * Same sequence as the path constructor, but it always detects the home directory itself and
     * builds a tenant-aware SysConfig when the service is non-null.
     */
    public ConfigurationProvider(TenantContextService tenantContextService) {
        Path homeDir = SysConfig.detectAbsoluteHomeDir().toPath();
        sysConfig = ConfigurationInitializer.initSysconfig(homeDir, tenantContextService);
        topologyFileSystemLayout = new TopologyFileSystemLayout(sysConfig.getHomeDir());
        topologyVersion = TopologyVersion.initVersion();
    }

    /**
     * Parses the stored value as an int; on NumberFormatException it logs a warning and parses the
     * built-in default instead. Example: topology.port set to "abc" logs the warning and returns
     * 8020. Decimals such as "5.0" also count as unparsable. A key with no entry in
     * DEFAULT_CONFIGURATION gives a null default, and parsing null throws NumberFormatException
     * out of this method.
     */
    static int getIntOrDefault(SysConfig sysConfig, String key) {
        try {
            return Integer.parseInt(sysConfig.getOrFail(key));
        } catch (NumberFormatException e) {
            String defaultVal = DEFAULT_CONFIGURATION.get(key);
            log.warn(INVALID_CONFIGURATION_VALUE_LOG_MESSAGE, key, defaultVal);
            log.debug(INVALID_CONFIGURATION_VALUE_LOG_MESSAGE, key, defaultVal, e);
            return Integer.parseInt(defaultVal);
        }
    }

    /**
     * Same fallback scheme as getIntOrDefault, for doubles; for example, an unparsable migration
     * backoff yields 1.5.
     */
    static double getDoubleOrDefault(SysConfig sysConfig, String key) {
        try {
            return Double.parseDouble(sysConfig.getOrFail(key));
        } catch (NumberFormatException e) {
            String defaultVal = DEFAULT_CONFIGURATION.get(key);
            log.warn(INVALID_CONFIGURATION_VALUE_LOG_MESSAGE, key, defaultVal);
            log.debug(INVALID_CONFIGURATION_VALUE_LOG_MESSAGE, key, defaultVal, e);
            return Double.parseDouble(defaultVal);
        }
    }

    /**
     * An absent key yields an immutable empty list; otherwise the raw string is handed to
     * StringList.
     */
    static List<String> csvConfigToList(SysConfig sysConfig, String key) {
        Optional<String> csvString = sysConfig.get(key);
        if (csvString.isEmpty()) {
            return List.of();
        }
        return new StringList(csvString.get());
    }

    /**
     * No default fallback: Boolean.parseBoolean returns true only for "true" in any letter case,
     * so any other value, including a typo, reads as false.
     */
    static boolean getBoolean(SysConfig sysConfig, String key) {
        return Boolean.parseBoolean(sysConfig.getOrFail(key));
    }

    public String getPrintableConfig() {
        return sysConfig.printableEffectiveConfig();
    }

    public String getTopologyContextPath() {
        return TOPOLOGY_CONTEXT_PATH;
    }

    /**
     * An unparsable value falls back to 8020; the gRPC port below falls back to 8021.
     */
    public int getHttpPort() {
        return getIntOrDefault(sysConfig, "topology.port");
    }

    public int getGrpcPort() {
        return getIntOrDefault(sysConfig, "topology.grpc.port");
    }

    public String getTomcatConfig() {
        return sysConfig.getOrFail("topology.tomcat.config");
    }

    /**
     * Throws IllegalArgumentException when the SysConfig helper has no join key.
     */
    public String getJoinKey() {
        return sysConfig.helper().getJoinKey().orElseThrow(() -> new IllegalArgumentException("Join key is unavailable"));
    }

    public int getGrpcMaxInboundMetadataSize() {
        return getIntOrDefault(sysConfig, "topology.grpc.maxInboundMetadataSize");
    }

    public boolean exposeApplicationHeaders() {
        return getBoolean(sysConfig, "topology.security.exposeApplicationHeaders");
    }

    public String getVersion() {
        return topologyVersion.version();
    }

    public String getRevision() {
        return topologyVersion.revision();
    }

    /**
     * Normally the random UUID added by ConfigurationInitializer, unless the configuration
     * supplies its own shared.node.id.
     */
    public String getNodeId() {
        return sysConfig.getOrFail("shared.node.id");
    }

    public String getDbType() {
        return sysConfig.getOrFail("topology.database.type");
    }

    public boolean isSaas() {
        return getBoolean(sysConfig, "shared.runtime.isSaas");
    }

    public List<String> getMultiTenantServiceTypes() {
        // shared.multiTenant.serviceTypes has no built-in default, so when it is unset this
        // returns an empty list.
        return csvConfigToList(sysConfig, "shared.multiTenant.serviceTypes");
    }

    /**
     * A count of zero or below (the default is 0) is replaced by half of
     * topology.database.maxOpenConnections using integer division, and the result is never below
     * 1. Example: the defaults give 100 / 2 = 50; maxOpenConnections of 1 gives 0, which is raised
     * to 1; a configured count of 8 is returned unchanged.
     */
    public int getMultitenantParallelMigrationsCount() {
        int count = getIntOrDefault(sysConfig, "topology.multiTenant.parallelMigrationsCount");
        if (count <= 0) {
            // by default, allow each migrating tenant up to 2 connections
            count = getIntOrDefault(sysConfig, "topology.database.maxOpenConnections") / 2;
        }
        return Math.max(1, count);
    }

    public boolean isMultitenantEnabled() {
        return getBoolean(sysConfig, "shared.multiTenant.enabled");
    }

    public boolean isSingletenantEnabled() {
        // The strict complement of multi-tenant mode; there is no separate setting.
        return !isMultitenantEnabled();
    }

    /**
     * Get REST router URL (http)
     *
     * @return router URL
     */
    public String getRouterUrl() {
        return String.format("http://%s:%d", getRouterHost(), getRouterPort());
    }

    /**
     * Get Access base URL
     *
     * @return Access URL
     */
    public String getAccessUrl() {
        // shared.jfrogUrl is used only when it is non-blank and multi-tenant mode is enabled; in
        // every other case the router-based URL below applies.
        String url = sysConfig.get("shared.jfrogUrl", "");
        if (StringUtils.isNotBlank(url)) {
            if (!isSingletenantEnabled()) {
                //append /access without doubling a trailing slash
                if (url.endsWith("/")) {
                    url = url + "access";
                } else {
                    url = url + "/access";
                }
                log.debug("Resolved Access URL from {}: {}", "shared.jfrogUrl", url);
                return url;
            }
        }
        url = String.format("%s/access", getRouterUrl());
        log.debug("Using default Access URL: {}", url);
        return url;
    }

    /**
     * Get router grpc target (host:port)
     *
     * @return router grpc url.
     */
    public String getRouterGrpcTarget() {
        // Same host and port as getRouterUrl, but without a scheme.
        return String.format("%s:%d", getRouterHost(), getRouterPort());
    }

    private String getRouterHost() {
        return sysConfig.getOrFail("topology.routerHost");
    }

    public int getRouterPort() {
        return sysConfig.helper().getRouterPort();
    }

    /**
     * Seven days by default (604800 seconds); the cleanup interval and initial delay below both
     * default to 3600 seconds.
     */
    public Duration getTopologyCleanupStaleNodeThreshold() {
        return Duration.ofSeconds(getIntOrDefault(sysConfig, "topology.cleanup.staleNodeThresholdSecs"));
    }

    public Duration getTopologyCleanupStaleNodeInterval() {
        return Duration.ofSeconds(getIntOrDefault(sysConfig, "topology.cleanup.staleNodeIntervalSecs"));
    }

    public Duration getTopologyCleanupStaleNodeInitialDelay() {
        return Duration.ofSeconds(getIntOrDefault(sysConfig, "topology.cleanup.staleNodeInitialDelaySecs"));
    }

    /**
     * Seconds, default 600, returned as a raw int rather than a Duration.
     */
    public int getDatabaseTimeoutSeconds() {
        return getIntOrDefault(sysConfig, "topology.database.timeoutSecs");
    }

    public int getDatabaseMaxOpenConnections() {
        return getIntOrDefault(sysConfig, "topology.database.maxOpenConnections");
    }

    /**
     * Each get...Configuration call returns a new wrapper over the current SysConfig. The wrappers
     * read values on every getter call rather than caching them.
     */
    public DatabaseMigrationRetryConfiguration getDatabaseMigrationConfiguration() {
        return new DatabaseMigrationRetryConfiguration(sysConfig);
    }

    public AccessClientConfiguration getAccessClientConfiguration() {
        return new AccessClientConfiguration(sysConfig);
    }

    public HealthCheckConfiguration getHealthCheckConfiguration() {
        return new HealthCheckConfiguration(sysConfig);
    }

    public RequestLogConfiguration getRequestLogConfiguration() {
        return new RequestLogConfiguration(sysConfig);
    }

    public MetricsConfiguration getMetricsConfiguration() {
        return new MetricsConfiguration(sysConfig);
    }

    public KubernetesServiceFetcherConfiguration getK8sConfiguration() {
        return new KubernetesServiceFetcherConfiguration(sysConfig);
    }

    public boolean enableJsonLogging() {
        return getBoolean(sysConfig, "shared.logging.enableJsonConsoleLogAppenders");
    }

}
