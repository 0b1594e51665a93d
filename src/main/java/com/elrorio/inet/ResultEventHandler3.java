/*
 * Event handler contract whose onResult receives the targeted command.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler3 extends EventHandler {
    void onResult(TargetedCommand event);
}
