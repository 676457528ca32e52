/*
 * Exposes the Kubernetes service fetcher settings by reading each key from the injected SysConfig
 * through ConfigurationProvider helpers on every call, so no value is cached here.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.sysconf.SysConfig;

import java.time.Duration;

import lombok.RequiredArgsConstructor;

import static com.jalrenor.topology.environment.ConfigurationProvider.getBoolean;
import static com.jalrenor.topology.environment.ConfigurationProvider.getIntOrDefault;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_K8SFETCHER_CACHETIMEOUTSECS;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_K8SFETCHER_CLIENTTIMEOUTSECS;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_K8SFETCHER_ENABLED;

@RequiredArgsConstructor
public class KubernetesServiceFetcherConfiguration {
    private final SysConfig sysConfig;

    public boolean isEnabled() {
        return getBoolean(sysConfig,TOPOLOGY_K8SFETCHER_ENABLED);
    }

    /**
     * Converts the configured whole-second value into a Duration; for example, a setting of 30
     * yields PT30S.
     */
    public Duration getCacheTimeout() {
        return Duration.ofSeconds(getIntOrDefault(sysConfig, TOPOLOGY_K8SFETCHER_CACHETIMEOUTSECS));
    }

    /**
     * Uses the same seconds-to-Duration conversion as the cache timeout, on its own key.
     */
    public Duration getClientTimeout() {
        return Duration.ofSeconds(getIntOrDefault(sysConfig, TOPOLOGY_K8SFETCHER_CLIENTTIMEOUTSECS));
    }
}
