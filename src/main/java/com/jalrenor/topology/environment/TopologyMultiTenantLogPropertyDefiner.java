package com.jalrenor.topology.environment;

import ch.qos.logback.core.PropertyDefinerBase;

/**
 * Logback property definer exposing {@link ConfigurationProvider#isMultitenantEnabled()} as a string value.
 */
public class TopologyMultiTenantLogPropertyDefiner extends PropertyDefinerBase {
    @Override
    public String getPropertyValue() {
        // Logback creates this class itself, so a new ConfigurationProvider is built on each call.
        return booleanAsStr(new ConfigurationProvider().isMultitenantEnabled());
    }
}
