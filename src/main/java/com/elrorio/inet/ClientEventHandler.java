/*
 * Callback contract for handlers that receive a payload event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ClientEventHandler extends EventHandler {
    
    public abstract void onEvent(PayloadEvent evt);

}
