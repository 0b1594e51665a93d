/*
 * Event handler contract with a single callback that receives a HandledCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FileEventHandler2 extends EventHandler {

    void handle(HandledCommand command);

}
