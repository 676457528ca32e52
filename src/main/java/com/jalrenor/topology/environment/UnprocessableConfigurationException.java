package com.jalrenor.topology.environment;

/**
 * Thrown when the configuration of the home directory cannot be read.
 */
public class UnprocessableConfigurationException extends RuntimeException {
    public UnprocessableConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
