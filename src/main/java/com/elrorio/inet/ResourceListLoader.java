/*
 * Event handler callback that receives a HeartbeatEvent through handleList.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResourceListLoader
    extends EventHandler
{

    public abstract void handleList(HeartbeatEvent resourcelistevent);
}
