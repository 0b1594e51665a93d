/*
 * Event handler contract with one callback that receives a DataCommand2.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ReplyEventHandler extends EventHandler {

    void handle(DataCommand2 command);

}
