package com.weather.pangea.layer;

/**
 * Thrown when a layer cannot be set up, e.g. because a resource or shader it needs cannot be
 * loaded.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
