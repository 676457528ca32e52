/*
 * Exposes the Access client settings as typed values. Each getter reads the shared SysConfig at
 * call time through ConfigurationProvider's static helpers. For numbers, a stored value that does
 * not parse falls back to its entry in DEFAULT_CONFIGURATION.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.sysconf.SysConfig;

import java.time.Duration;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class AccessClientConfiguration {
    /**
     * The SysConfig of the ConfigurationProvider that created this wrapper; nothing is cached, so
     * every getter reflects what that SysConfig returns at the moment of the call.
     */
    private final SysConfig sysConfig;

    public Duration getSocketTimeout() {
        return Duration.ofSeconds(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.socketTimeoutSecs"));
    }

    public Duration getConnectionTimeout() {
        return Duration.ofSeconds(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.connectionTimeoutSecs"));
    }

    public int getMaxJoinRetries() {
        return ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.maxJoinRetries");
    }

    public Duration getVersionCacheExpiration() {
        return Duration.ofSeconds(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.versionCacheExpirationSecs"));
    }

    public Duration getProviderCacheTimeout() {
        return Duration.ofSeconds(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.providerCacheTimeoutSecs"));
    }

    /**
     * A raw millisecond count rather than a Duration; default 1000.
     */
    public int getWaitForAccessClientJoinMillis() {
        return ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.waitJoinMillis");
    }

    public boolean isInsecure() {
        return ConfigurationProvider.getBoolean(sysConfig, "topology.accessClient.insecure");
    }

    /**
     * Read without parsing, so the built-in empty default comes back as is.
     */
    public String getServerBypassUrl() {
        return sysConfig.getOrFail("topology.accessClient.serverBypassUrl");
    }

    public int getServerBypassMaxJoinRetries() {
        return ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.serverBypassMaxJoinRetries");
    }

    /**
     * Seconds as a plain int, unlike the Duration getters above; default 120.
     */
    public int getTokenVerificationResultCacheExpirySecs() {
        return ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.cache.tokens.expirySecs");
    }

    public int getTokenVerificationResultCacheSize() {
        return ConfigurationProvider.getIntOrDefault(sysConfig, "topology.accessClient.cache.tokens.size");
    }
}
