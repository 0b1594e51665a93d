/*
 * Callback contract for event handlers that receive a RangeEvent2 through onRangeEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RangeEvent2Handler
    extends EventHandler
{

    public abstract void onRangeEvent(RangeEvent2 rangeevent);
}
