/*
 * Builds the SysConfig behind ConfigurationProvider. Each entry point starts from a fresh copy of
 * DEFAULT_CONFIGURATION plus a generated node id and hands it to a SysConfig builder rooted at the
 * absolute home directory. Any RuntimeException thrown while building is wrapped in
 * UnprocessableConfigurationException. A tenant context service selects the tenant-aware builder,
 * while an overrides map is layered over the defaults instead.
 */
package com.jalrenor.topology.environment;

import com.jalrenor.commons.multitenantinfra.context.TenantContextService;
import com.jalrenor.commons.multitenantinfra.sysconf.TenantAwareSysconfig;
import com.jalrenor.sysconf.SysConfig;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@UtilityClass
public class ConfigurationInitializer {
    static SysConfig initSysconfig(Path homeDir) {
        return buildSysConfig(homeDir, null);
    }

    static SysConfig initSysconfig(Path homeDir, TenantContextService tenantContextService) {
        return buildSysConfig(homeDir, tenantContextService);
    }

    /**
     * Overrides are applied after the defaults, so a key present in both takes the override value;
     * this path always builds a plain, non-tenant SysConfig.
     */
    static SysConfig initSysconfig(Path homeDir, Map<String, String> overrides) {
        Map<String, String> defaults = getDefaults();
        defaults.putAll(overrides);
        try {
            return new SysConfig.Builder()
                    .withHome(homeDir.toAbsolutePath().toString())
                    .withDefaults(defaults)
                    .build();
        } catch (RuntimeException e) {
            throw new UnprocessableConfigurationException("Unable to setup sysconfig", e);
        }
    }

    private static SysConfig buildSysConfig(Path homeDir, TenantContextService tenantContextService) {
        Map<String, String> defaults = getDefaults();
        try {
            // A null service, as passed by the single-argument initSysconfig, selects the plain
            // builder.
            if (tenantContextService != null) {
                return new TenantAwareSysconfig.Builder()
                        .withHome(homeDir.toAbsolutePath().toString())
                        .withDefaults(defaults)
                        .withTenantContextService(tenantContextService)
                        .build();
            } else {
                return new SysConfig.Builder()
                        .withHome(homeDir.toAbsolutePath().toString())
                        .withDefaults(defaults)
                        .build();
            }
        } catch (RuntimeException e) {
            throw new UnprocessableConfigurationException("Unable to setup sysconfig", e);
        }
    }

    /**
     * Copied into a HashMap because Map.ofEntries yields an immutable map and the node id must be
     * added. A new random UUID is generated on every call, so each build gets a different default
     * node id.
     */
    private static Map<String, String> getDefaults() {
        HashMap<String, String> defaults = new HashMap<>(ConfigurationProvider.DEFAULT_CONFIGURATION);
        defaults.put("shared.node.id", UUID.randomUUID().toString());
        return defaults;
    }
}
