/*
 * Stand-in for the maker's multi-tenant infrastructure library, which no registry serves. The
 * library's caller hands an implementation in; this project calls none of its members.
 */
package com.jalrenor.commons.multitenantinfra.context;

public interface TenantContextService {
}
