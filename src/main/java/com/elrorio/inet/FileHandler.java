/*
 * Event handler callback that receives a ValidatedCommand through handleFile.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileHandler
    extends EventHandler
{

    public abstract void handleFile(ValidatedCommand fileactivitycommand);
}
