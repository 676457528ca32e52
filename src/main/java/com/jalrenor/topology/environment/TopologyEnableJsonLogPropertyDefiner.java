package com.jalrenor.topology.environment;

import ch.qos.logback.core.PropertyDefinerBase;

/**
 * Logback property definer exposing {@link ConfigurationProvider#enableJsonLogging()} as a string value.
 */
public class TopologyEnableJsonLogPropertyDefiner extends PropertyDefinerBase {
    @Override
    public String getPropertyValue() {
        // Logback creates this class itself, so a new ConfigurationProvider is built on each call.
        return booleanAsStr(new ConfigurationProvider().enableJsonLogging());
    }
}
