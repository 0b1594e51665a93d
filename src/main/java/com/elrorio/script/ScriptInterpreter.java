package com.elrorio.script;

/**
 * Runs a file transfer script given as bytes.
 */
public class ScriptInterpreter extends ConfigLoader {

    /**
     * Just delegates to load; whatever load throws reaches the caller.
     */
    public void run(byte[] script) throws ConfigException {
        load(script);
    }
}
