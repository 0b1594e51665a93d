package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Answers {@link GetGroupEvent}s: a data store looking up a group by name.
 */
public interface GetGroupHandler extends EventHandler {

    /**
     * Call setGroup only when found; it also marks the event handled.
     */
    void onGetGroup(GetGroupEvent event);
}
