package com.elrorio.script;

/**
 * Thrown when a script cannot be read, parsed or run.
 */
public class ConfigException extends Exception {

    /**
     * Used for read, parse and run failures alike.
     */
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
