package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Interface which must be implemented by handlers of <code>CommandEvent3</code> events.
 */
public interface TypedEventHandler extends EventHandler {

    /**
     * On event for complex results.
     *
     * @param result incoming result
     */
    void onResult(CommandEvent3 result);

}
