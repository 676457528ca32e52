/*
 * Stand-in for the maker's multi-tenant infrastructure library, which no registry serves: a SysConfig
 * that keeps the tenant context service it was built with.
 */
package com.jalrenor.commons.multitenantinfra.sysconf;

import com.jalrenor.commons.multitenantinfra.context.TenantContextService;
import com.jalrenor.sysconf.SysConfig;

import java.nio.file.Path;
import java.util.Map;

public class TenantAwareSysconfig extends SysConfig {
    private final TenantContextService tenantContextService;

    private TenantAwareSysconfig(Path homeDir, Map<String, String> config, TenantContextService tenantContextService) {
        super(homeDir, config);
        this.tenantContextService = tenantContextService;
    }

    public static class Builder extends SysConfig.Builder {
        private TenantContextService tenantContextService;

        @Override
        public Builder withHome(String home) {
            super.withHome(home);
            return this;
        }

        @Override
        public Builder withDefaults(Map<String, String> defaults) {
            super.withDefaults(defaults);
            return this;
        }

        public Builder withTenantContextService(TenantContextService tenantContextService) {
            this.tenantContextService = tenantContextService;
            return this;
        }

        @Override
        public TenantAwareSysconfig build() {
            return new TenantAwareSysconfig(Path.of(home), load(), tenantContextService);
        }
    }
}
