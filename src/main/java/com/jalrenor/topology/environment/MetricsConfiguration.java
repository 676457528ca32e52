/*
 * Exposes the metrics settings from the injected SysConfig and reads each key anew on every call.
 * Flags and whole-second intervals go through ConfigurationProvider helpers, while exclusions
 * arrive as one comma-separated string.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.sysconf.SysConfig;

import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static com.jalrenor.topology.environment.ConfigurationProvider.getBoolean;
import static com.jalrenor.topology.environment.ConfigurationProvider.getIntOrDefault;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_METRICS_ENABLED;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_METRICS_EXCLUDE;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_METRICS_INTERVAL_SECS;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_METRICS_LOGPERIODICALLY;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_METRICS_NUMBER_SERVICES_CACHETIMEOUTSECS;

@Slf4j
@RequiredArgsConstructor
public class MetricsConfiguration {
    private final SysConfig sysConfig;

    public boolean isEnabled() {
        return getBoolean(sysConfig, TOPOLOGY_METRICS_ENABLED);
    }

    public boolean logPeriodically() {
        return getBoolean(sysConfig, TOPOLOGY_METRICS_LOGPERIODICALLY);
    }

    /**
     * Converts whole seconds into a Duration; for example, 60 gives PT1M.
     */
    public Duration getInterval() {
         return Duration.ofSeconds(getIntOrDefault(sysConfig, TOPOLOGY_METRICS_INTERVAL_SECS));
    }

    public Duration getNumberOfServicesCacheTimeoutDuration() {
        return Duration.ofSeconds(getIntOrDefault(sysConfig, TOPOLOGY_METRICS_NUMBER_SERVICES_CACHETIMEOUTSECS));
    }

    /**
     * Splits on commas and trims each entry, so "jvm.gc, db.pool" gives [jvm.gc, db.pool]. split
     * drops trailing empty entries but keeps inner ones, so "a,,b" keeps an empty string in the
     * middle. The returned list is unmodifiable.
     */
    public List<String> getExclusions() {
        return Stream.of(sysConfig.getOrFail(TOPOLOGY_METRICS_EXCLUDE).split(",")).map(String::trim).toList();
    }

    public String getHomeDir() {
        return sysConfig.getHomeDir().toString();
    }
}
