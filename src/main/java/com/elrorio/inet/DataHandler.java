/*
 * Event handler contract with one callback that takes a StringParameter.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataHandler extends EventHandler {

    public void handle(StringParameter parameter);
}
