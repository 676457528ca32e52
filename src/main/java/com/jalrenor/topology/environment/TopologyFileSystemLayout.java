package com.jalrenor.topology.environment;

import com.jalrenor.sysconf.SysLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * <p>
 * TopologyFileSystemLayout is responsible for creating and resolving all path to the relevant
 * file system paths for Topology.
 * </p>
 */
public class TopologyFileSystemLayout {

    /**
     * Passed to SysLayout to select the service specific directories under the home directory.
     */
    private static final String SERVICE_NAME = "topology";
    private final SysLayout sysLayout;

    /**
     * Constructor which generates a FileSystemLayout for Topology
     * @param homeDir - Topology installation root Path
     */
    TopologyFileSystemLayout(Path homeDir) {
        // Fails with a clear message before toFile would throw a bare NullPointerException.
        Objects.requireNonNull(homeDir, "Home directory must be provided");
        sysLayout = new SysLayout(homeDir.toFile(), SERVICE_NAME);
    }

    /**
     * Creates the required layout for Topology to run
     */
    public void createDirectoriesIfNeeded() {
        // createDirectories succeeds when a directory already exists, so repeat calls do not fail.
        // The work directory is not created here.
        try {
            Files.createDirectories(getLogDir());
            Files.createDirectories(getEtc());
            Files.createDirectories(getDataDir());
        } catch (IOException e) {
            throw new IllegalStateException("Unable to create HOME directory structure", e);
        }
    }

    /**
     * @return the absolute path for the log directory.
     */
    public Path getLogDir() {
        return sysLayout.getProductLog().toPath().toAbsolutePath();
    }

    /**
     * @return the absolute path for logback.xml.
     */
    public Path getLogbackXml() {
        return getEtc().resolve("logback.xml");
    }

    /**
     * @return the absolute path for logback-include.xml.
     */
    public Path getLogbackIncludeXml() {
        return getEtc().resolve("logback-include.xml");
    }

    /**
     * @return the absolute path for the home directory.
     */
    public Path getHomeDir() {
        return sysLayout.getHomeDir().toPath().toAbsolutePath();
    }

    /**
     * @return the absolute path for the configuration directory.
     */
    public Path getEtc() {
        return sysLayout.getServiceEtc().toPath().toAbsolutePath();
    }

    /**
     * @return the absolute path for the working directory.
     */
    public Path getWorkDir() {
        return sysLayout.getServiceWork().toPath().toAbsolutePath();
    }

    /**
     * @return the absolute path for the data directory.
     */
    public Path getDataDir() {
        return sysLayout.getServiceData().toPath().toAbsolutePath();
    }

    /**
     * @return the path for system.yaml in the product configuration directory
     */
    public Path getSystemYaml() {
        // Unlike the other getters, this path is not made absolute. It sits in the product etc
        // directory, not the service one.
        return sysLayout.getProductEtc().toPath().resolve("system.yaml");
    }
}
