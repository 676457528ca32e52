/*
 * Loads version and revision from a classpath properties resource into a record. A missing
 * resource fails with NullPointerException, and a read error fails with UncheckedIOException.
 */
package com.jalrenor.topology.environment;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.Properties;

/**
 * Version and revision of this build, read from the properties resource that the build fills in.
 */
public record TopologyVersion(String version, String revision) {
    private static final String VERSION_RESOURCE = "/topology-version.properties";

    static TopologyVersion initVersion() {
        // The leading slash resolves the name from the classpath root, and getResourceAsStream
        // gives null when the resource is absent.
        try (InputStream inputStream = Objects.requireNonNull(TopologyVersion.class.getResourceAsStream(VERSION_RESOURCE),
                "Failed to read " + VERSION_RESOURCE)) {
            Properties properties = new Properties();
            properties.load(inputStream);
            // A key missing from the file leaves its field null.
            return new TopologyVersion(properties.getProperty("version"), properties.getProperty("revision"));
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to read " + VERSION_RESOURCE, e);
        }
    }
}
