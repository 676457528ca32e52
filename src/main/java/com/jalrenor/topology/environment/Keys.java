package com.jalrenor.topology.environment;

import lombok.experimental.UtilityClass;

/**
 * Provides access to the various configuration parameter keys used by Topology
 */
@UtilityClass
public class Keys {

    /** This key enables FIPS compliant mode. */
    public static final String FIPS_MODE = "fips.mode";

    /**  Root Key for the shared.jfrogUrl config property */
    public static final String SHARED_JFROG_URL = "shared.jfrogUrl";

    /**  Root Key for multi tenancy configs */
    public static final String SHARED_MULTI_TENANT_ENABLED  = "shared.multiTenant.enabled";
    /**  Services which are multi-tenant */
    public static final String SHARED_MULTI_TENANT_SERVICE_TYPES = "shared.multiTenant.serviceTypes";

    /**  Root Key for logging configs */
    public static final String SHARED_LOGGING_ENABLE_JSON_CONSOLE_LOG_APPENDERS = "shared.logging.enableJsonConsoleLogAppenders";

    /**  Root Key for the shared.node.id config property */
    public static final String SHARED_NODE_ID = "shared.node.id";

    /** This flag tells us if this is a SaaS instance or not **/
    public static final String SHARED_RUNTIME_IS_SAAS = "shared.runtime.isSaas";

    /** Bootstrap keys read timeout in seconds */
    public static final String SHARED_SECURITY_BOOTSTRAP_KEYS_READ_TIMEOUT_SECS = "shared.security.bootstrapKeysReadTimeoutSecs";

    /** Root Key for the shared.security.joinKey config property **/
    public static final String SHARED_SECURITY_JOIN_KEY = "shared.security.joinKey";

    /** Root Key for the shared.security.masterKey config property **/
    public static final String SHARED_SECURITY_MASTER_KEY = "shared.security.masterKey";

    /**  Root Key for the topology.accessClient.connectionTimeoutSecs config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_CONNECTION_TIMEOUT_SECS = "topology.accessClient.connectionTimeoutSecs";

    /** Root Key for the topology.accessClient.maxJoinRetries config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_MAX_JOIN_RETRIES = "topology.accessClient.maxJoinRetries";

    /**  Root Key for the topology.accessClient.socketTimeoutSecs config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_SOCKET_TIMEOUT_SECS = "topology.accessClient.socketTimeoutSecs";

    /**  Root Key for the topology.accessClient.waitJoinMillis config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_WAIT_JOIN_MILLIS = "topology.accessClient.waitJoinMillis";

    /**  Root Key for the topology.accessClient.cache.tokens.size config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_CACHE_TOKENS_SIZE = "topology.accessClient.cache.tokens.size";

    /**  Root Key for the topology.accessClient.cache.tokens.expirySecs config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_CACHE_TOKENS_EXPIRY_SECS = "topology.accessClient.cache.tokens.expirySecs";

    /**  Root Key for the topology.accessClient.versionCacheExpirationSecs config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_VERSION_CACHE_EXPIRATION_SECS = "topology.accessClient.versionCacheExpirationSecs";

    /** Provider cache timeout in Secs */
    public static final String TOPOLOGY_ACCESS_CLIENT_PROVIDER_CACHE_TIMEOUT_SECS = "topology.accessClient.providerCacheTimeoutSecs";

    /** insecure key in access client */
    public static final String TOPOLOGY_ACCESS_CLIENT_INSECURE = "topology.accessClient.insecure";

    /**  Root Key for the topology.accessClient.serverBypassUrl config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_SERVER_BYPASS_ACCESS_URL = "topology.accessClient.serverBypassUrl";

    /** Root Key for the topology.accessClient.serverBypassMaxJoinRetries config property */
    public static final String TOPOLOGY_ACCESS_CLIENT_SERVER_BYPASS_MAX_JOIN_RETRIES = "topology.accessClient.serverBypassMaxJoinRetries";

    /** Root Key for the topology.database.driver config property */
    public static final String TOPOLOGY_DATABASE_DRIVER = "topology.database.driver";

    /** Root Key for the topology.database.maxOpenConnections config property */
    public static final String TOPOLOGY_DATABASE_MAX_OPEN_CONNECTIONS = "topology.database.maxOpenConnections";

    /**  Root Key for the topology.database.password config property */
    public static final String TOPOLOGY_DATABASE_PASSWORD = "topology.database.password";

    /**  Root Key for the topology.database.timeoutSecs config property */
    public static final String TOPOLOGY_DATABASE_TIMEOUT_SECS = "topology.database.timeoutSecs";

    /**  Root Key for the topology.database.type config property */
    public static final String TOPOLOGY_DATABASE_TYPE = "topology.database.type";

    /**  Root Key for the topology.database.url config property */
    public static final String TOPOLOGY_DATABASE_URL = "topology.database.url";

    /**  Root Key for the topology.database.username config property */
    public static final String TOPOLOGY_DATABASE_USERNAME = "topology.database.username";

    /** Database connection wait timeout in milliseconds */
    public static final String TOPOLOGY_DATABASE_CONNECTION_TIMEOUT_MILLIS = "topology.database.maxWait";

    /** Maximum interval between migration retries in seconds */
    public static final String TOPOLOGY_DATABASE_MIGRATIONRETRY_MAXINTERVAL_SECS = "topology.database.migrationRetry.maxIntervalSecs";

    /** Back off used between retries */
    public static final String TOPOLOGY_DATABASE_MIGRATIONRETRY_BACKOFF = "topology.database.migrationRetry.backoff";

    /** Back off initial delay in milliseconds */
    public static final String TOPOLOGY_DATABASE_MIGRATIONRETRY_INITIALDELAY_MILLIS = "topology.database.migrationRetry.initialDelayMillis";

    /** Flag to enable database metrics */
    public static final String TOPOLOGY_DATABASE_METRICS_ENABLED = "topology.database.metrics.enabled";

    /** Root key for the topology.grpc.maxInboundMetadataSize config property */
    public static final String TOPOLOGY_GRPC_MAX_INBOUND_METADATA_SIZE = "topology.grpc.maxInboundMetadataSize";

    /**  Root Key for the topology.grpc.port config property */
    public static final String TOPOLOGY_GRPC_PORT = "topology.grpc.port";

    /**  Root Key for the topology.healthCheck.initialDelaySecs config property */
    public static final String TOPOLOGY_HEALTH_CHECK_INITIAL_DELAY_SECS = "topology.healthCheck.initialDelaySecs";

    /**  Root Key for the topology.healthCheck.intervalSecs config property */
    public static final String TOPOLOGY_HEALTH_CHECK_INTERVAL_SECS = "topology.healthCheck.intervalSecs";

    /**  Root Key for the topology.healthCheck.tenantCacheExpirationSecs config property */
    public static final String TOPOLOGY_HEALTH_CHECK_TENANT_CACHE_EXPIRATION_SECS = "topology.healthCheck.tenantCacheExpirationSecs";

    /** Number of parallel migrations for multiple tenants */
    public final static String TOPOLOGY_MULTI_TENANT_PARALLEL_MIGRATIONS_COUNT = "topology.multiTenant.parallelMigrationsCount";

    /** Root Key for the topology.port config property */
    public static final String TOPOLOGY_PORT = "topology.port";

    /** Root Key for the topology.routerHost config property */
    public static final String TOPOLOGY_ROUTER_HOST = "topology.routerHost";

    /**  Root Key for the topology.security.exposeApplicationHeaders config property */
    public static final String TOPOLOGY_SECURITY_EXPOSE_APPLICATION_HEADERS = "topology.security.exposeApplicationHeaders";

    /**
     * Key for the Tomcat configuration of Topology.
     */
    public static final String TOPOLOGY_TOMCAT_CONFIG = "topology.tomcat.config";

    /**
     * Seconds, by the key's suffix, after which a node counts as stale for cleanup.
     */
    public static final String TOPOLOGY_CLEANUP_STALE_NODE_THRESHOLD_SECS = "topology.cleanup.staleNodeThresholdSecs";

    /**
     * Seconds to wait before the first stale node cleanup run.
     */
    public static final String TOPOLOGY_CLEANUP_STALE_NODE_INITIAL_DELAY_SECS = "topology.cleanup.staleNodeInitialDelaySecs";

    /**
     * Seconds between stale node cleanup runs.
     */
    public static final String TOPOLOGY_CLEANUP_STALE_NODE_INTERVAL_SECS = "topology.cleanup.staleNodeIntervalSecs";

    /** New Relic */
    public final static String TOPOLOGY_NEWRELIC_LICENSEKEY = "topology.newrelic.licenseKey";
    public final static String TOPOLOGY_NEWRELIC_NAMESPACE = "topology.newrelic.namespace";
    public final static String TOPOLOGY_NEWRELIC_LOGLEVEL = "topology.newrelic.logLevel";
    public final static String TOPOLOGY_NEWRELIC_ENABLED = "topology.newrelic.enabled";
    public final static String TOPOLOGY_NEWRELIC_ENVIRONMENT = "topology.newrelic.environment";
    /**
     * Extra JVM options. This key sits after the New Relic block but is not one of the New Relic
     * settings.
     */
    public final static String TOPOLOGY_EXTRAJAVAOPTS = "topology.extraJavaOpts";

    /** Metrics */
    public final static String TOPOLOGY_METRICS_EXCLUDE = "topology.metrics.exclude";
    /**
     * The exclude key above is read with getOrFail, so it must always be present. Its value is a
     * comma separated list with each entry trimmed.
     */
    public final static String TOPOLOGY_METRICS_ENABLED = "topology.metrics.enabled";
    /**
     * Whole seconds. MetricsConfiguration wraps the value with Duration.ofSeconds, so 60 gives a
     * one minute interval.
     */
    public final static String TOPOLOGY_METRICS_INTERVAL_SECS = "topology.metrics.intervalSecs";
    public final static String TOPOLOGY_METRICS_LOGPERIODICALLY = "topology.metrics.logPeriodically";
    /**
     * Whole seconds, read through getIntOrDefault and returned as a Duration.
     */
    public final static String TOPOLOGY_METRICS_NUMBER_SERVICES_CACHETIMEOUTSECS = "topology.metrics.numberServicesCacheTimeoutSecs";

    /** Kubernetes service fetcher */
    public final static String TOPOLOGY_K8SFETCHER_ENABLED = "topology.kubernetesFetcher.enabled";
    /**
     * Whole seconds, read through getIntOrDefault and returned as a Duration by
     * KubernetesServiceFetcherConfiguration.
     */
    public final static String TOPOLOGY_K8SFETCHER_CACHETIMEOUTSECS = "topology.kubernetesFetcher.cacheTimeoutSecs";
    /**
     * Whole seconds, returned as a Duration in the same way as the cache timeout.
     */
    public final static String TOPOLOGY_K8SFETCHER_CLIENTTIMEOUTSECS = "topology.kubernetesFetcher.clientTimeoutSecs";

    /** RequestLog filter key */
    public final static String TOPOLOGY_LOGGING_REQUESTFILTER_ENABLED = "topology.logging.requestFilter.enabled";
    /**
     * Comma separated paths, gathered into a set so duplicates collapse. The enabled flag above
     * defaults to false when absent.
     */
    public final static String TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_PATHS = "topology.logging.requestFilter.http.ignorePaths";
    /**
     * Comma separated integer codes. Entries that do not parse as an int are logged and dropped.
     */
    public final static String TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_STATUS_CODES = "topology.logging.requestFilter.http.ignoreStatusCodes";
    /**
     * Milliseconds, read as an int through getIntOrDefault.
     */
    public final static String TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_DURATION_THRESHOLD_MILLIS = "topology.logging.requestFilter.http.ignoreDurationThresholdMillis";
    /**
     * Comma separated gRPC paths, gathered into a set like the HTTP paths.
     */
    public final static String TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_PATHS = "topology.logging.requestFilter.grpc.ignorePaths";
    /**
     * Comma separated gRPC status codes. Entries that are not integers are logged and dropped.
     */
    public final static String TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_STATUS_CODES = "topology.logging.requestFilter.grpc.ignoreStatusCodes";
    /**
     * Milliseconds, read as an int through getIntOrDefault.
     */
    public final static String TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_DURATION_THRESHOLD_MILLIS = "topology.logging.requestFilter.grpc.ignoreDurationThresholdMillis";

}
