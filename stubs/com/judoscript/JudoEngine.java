/*
 * Stand-in for the JudoScript engine (com.judoscript): not the real library.
 * No registry serves it; this plain class only gives the member the project calls.
 * It cannot interpret JudoScript: it checks that the script file can be read and then
 * reports that no engine is present, so an action that runs a script fails with that message.
 */
package com.judoscript;

import java.io.File;
import java.io.FileNotFoundException;

public class JudoEngine {

    public JudoEngine() {
    }

    public void runScript(String scriptPath, String[] args, Object[] initVariables) throws Exception {
        File script = new File(scriptPath);
        if (!script.canRead()) {
            throw new FileNotFoundException(scriptPath);
        }
        throw new UnsupportedOperationException("JudoScript stand-in: no JudoScript engine in this build, "
                + script.getName() + " was not run");
    }
}
