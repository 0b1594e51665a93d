/*
 * Event handler contract that receives a TargetEvent through its handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler {

    void handle(TargetEvent targetevent);
}
