/*
 * Runs the library the way a caller would: it configures logging, builds the configuration
 * provider for the detected home and creates its directories. It then prints a selection of
 * settings and the full effective configuration to stdout.
 */
package com.jalrenor.topology.environment;

import lombok.extern.slf4j.Slf4j;

/**
 * Starts the parts as a caller of the library would: logging, the configuration of the detected
 * home, and its directories.
 */
@Slf4j
public class ConfigurationExample {
    public static void main(String[] args) {
        // Logging is set up first, so the log line below already goes through that setup.
        LogbackConfigurator.configureLogback();
        ConfigurationProvider provider = new ConfigurationProvider();
        // Creates only the directories that are missing; the tests call it twice on one home and
        // expect no failure.
        provider.getTopologyFileSystemLayout().createDirectoriesIfNeeded();
        log.info("Topology configuration loaded from {}", provider.getTopologyFileSystemLayout().getHomeDir());

        System.out.println("HTTP port:          " + provider.getHttpPort());
        System.out.println("gRPC port:          " + provider.getGrpcPort());
        System.out.println("multi-tenant:       " + provider.isMultitenantEnabled());
        System.out.println("router URL:         " + provider.getRouterUrl());
        System.out.println("Access URL:         " + provider.getAccessUrl());
        System.out.println("node id:            " + provider.getNodeId());
        System.out.println("version (revision): " + provider.getVersion() + " (" + provider.getRevision() + ")");
        System.out.println("health check every: " + provider.getHealthCheckConfiguration().getHealthcheckInterval());
        System.out.println("ignored HTTP codes: " + provider.getRequestLogConfiguration().getHttpIgnoreStatusCodes());
        System.out.println("effective config:");
        // The printable form leaves out secret values such as the join key.
        System.out.println(provider.getPrintableConfig());
    }
}
