/*
 * Callback interface whose single method receives a StringCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileEventHandler extends EventHandler {
    void handleStringCommand(StringCommand event);
}
