/*
 * Supplies database migration retry timing: a maximum interval in seconds, a backoff multiplier
 * and an initial delay in milliseconds. Each value is parsed on demand from the shared SysConfig
 * and falls back to the built-in 900 s, 1.5 and 2000 ms when it does not parse.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.sysconf.SysConfig;

import java.time.Duration;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DatabaseMigrationRetryConfiguration {
    private final SysConfig sysConfig;

    public Duration getDatabaseMaxRetryIntervalDuration() {
        return Duration.ofSeconds(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.database.migrationRetry.maxIntervalSecs"));
    }

    public double getDatabaseRetryIntervalBackoff() {
        return ConfigurationProvider.getDoubleOrDefault(sysConfig, "topology.database.migrationRetry.backoff");
    }

    public Duration getDatabaseRetryIntervalInitialDelay() {
        return Duration.ofMillis(ConfigurationProvider.getIntOrDefault(sysConfig, "topology.database.migrationRetry.initialDelayMillis"));
    }
}
