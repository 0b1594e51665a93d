/*
 * Event handler callback that receives a RangeDataCommand through handleRangeDataCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RangeDataCommandHandler
    extends EventHandler
{

    public abstract void handleRangeDataCommand(RangeDataCommand rangedatacommand);
}
