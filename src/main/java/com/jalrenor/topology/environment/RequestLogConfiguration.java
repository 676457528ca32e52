/*
 * Supplies the HTTP and gRPC request-log filter settings from the injected SysConfig, re-reading
 * them on each call. Path filters and status codes come from comma-separated values and are turned
 * into sets; status codes are parsed to integers, and bad entries are dropped. Duration thresholds
 * are plain millisecond integers, and the enabled flag is read with false as its fallback.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.sysconf.SysConfig;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static com.jalrenor.topology.environment.ConfigurationProvider.csvConfigToList;
import static com.jalrenor.topology.environment.ConfigurationProvider.getIntOrDefault;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_LOGGING_REQUESTFILTER_ENABLED;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_DURATION_THRESHOLD_MILLIS;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_PATHS;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_STATUS_CODES;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_DURATION_THRESHOLD_MILLIS;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_PATHS;
import static com.jalrenor.topology.environment.Keys.TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_STATUS_CODES;

@Slf4j
@RequiredArgsConstructor
public class RequestLogConfiguration {
    private final SysConfig sysConfig;
    /**
     * Copying into a HashSet collapses duplicate paths and gives constant-time lookups.
     */
    public Set<String> getHttpPathFilter() {
        return new HashSet<>(csvConfigToList(sysConfig, TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_PATHS));
    }

    public Set<String> getGrpcPathFilter() {
        return new HashSet<>(csvConfigToList(sysConfig, TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_PATHS));
    }

    public boolean isEnabled() {
        return sysConfig.getBoolean(TOPOLOGY_LOGGING_REQUESTFILTER_ENABLED, false);
    }

    public Set<Integer> getHttpIgnoreStatusCodes() {
        return csvConfigToIntegerSet(TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_STATUS_CODES);
    }

    public Set<Integer> getGrpcIgnoreStatusCodes() {
        return csvConfigToIntegerSet(TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_STATUS_CODES);
    }

    /**
     * Parses each CSV entry on its own. An entry that is not an integer is logged at warn level,
     * logged again at debug level with the stack trace, mapped to null and filtered out, so one
     * bad entry does not fail the others. For example, the entries 404, abc, 404 yield {404}.
     */
    private Set<Integer> csvConfigToIntegerSet(String key) {
        return ConfigurationProvider.csvConfigToList(sysConfig, key).stream()
                .map(code -> {
                    try {
                        return Integer.parseInt(code);
                    } catch (NumberFormatException e) {
                        log.warn("Invalid integer value: {} for key {}, and will be ignored", code, key);
                        // SLF4J treats the trailing exception argument as the throwable, so the
                        // stack trace appears only at debug level.
                        log.debug("Invalid integer value: {} for key {}, and will be ignored", code, key, e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    public int getHttpIgnoreDurationThresholdMillis() {
        return getIntOrDefault(sysConfig, TOPOLOGY_LOGGING_REQUESTFILTER_HTTP_IGNORE_DURATION_THRESHOLD_MILLIS);
    }

    public int getGrpcIgnoreDurationThresholdMillis() {
        return getIntOrDefault(sysConfig, TOPOLOGY_LOGGING_REQUESTFILTER_GRPC_IGNORE_DURATION_THRESHOLD_MILLIS);
    }
}
