/*
 * Callback contract for event handlers receiving GenericMessage objects through onMessage.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler3 extends EventHandler
{

    public abstract void onMessage(GenericMessage messageobject);
}
