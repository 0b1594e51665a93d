package com.elrorio.script;

/**
 * Thrown when a script command fails.
 */
public class ScriptException extends ConfigException {

    public ScriptException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying failure stays visible in stack traces.
     */
    public ScriptException(String message, Throwable cause) {
        super(message, cause);
    }
}
