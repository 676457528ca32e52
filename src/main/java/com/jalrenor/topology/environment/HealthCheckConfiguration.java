/*
 * Provides health-check scheduling and tenant-cache timing as Durations in seconds, read on each
 * call from the shared SysConfig. When a value does not parse, it falls back to a 10 s interval, a
 * 15 s initial delay and a 30 s tenant cache expiration.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.sysconf.SysConfig;

import java.time.Duration;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class HealthCheckConfiguration {
    private final SysConfig sysConfig;

    public Duration getHealthcheckInterval() {
        return Duration.ofSeconds(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.healthCheck.intervalSecs"));
    }

    public Duration getHealthcheckInitialDelay() {
        return Duration.ofSeconds(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.healthCheck.initialDelaySecs"));
    }

    public Duration getHealthCheckTenantCacheExpiration() {
        return Duration.ofSeconds(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.healthCheck.tenantCacheExpirationSecs"));
    }
}
