/*
 * Callback contract for event handlers receiving BytesPacket events through onSessionEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler10 extends EventHandler
{

    public abstract void onSessionEvent(BytesPacket packetevent);
}
