/*
 * Event handler contract with one callback that receives a ParameterizedCommand3.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler3 extends EventHandler {

    void handle(ParameterizedCommand3 command);

}
