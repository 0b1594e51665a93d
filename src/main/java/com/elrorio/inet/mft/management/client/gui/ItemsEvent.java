/*
 * Event that carries a list of ResourceEditor items that callers add with addItem before calling
 * fire. accept casts each handler it is given to ServiceEventHandler and calls onServiceEvent with
 * this event, so a handler of any other type throws ClassCastException. getItems returns the items
 * in insertion order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ItemsEvent extends Event {

    // ---------------------------------------------------------------- Class --
    public static boolean enabled = false;

    // ------------------------------------------------------------ Variables --
    private final List listeners = new ArrayList();

    // ----------------------------------------------------------------- Setup --
    public ItemsEvent(EventContext context) {
        super(context);
    }

    // -------------------------------------------------------------- Methods --
    public ResourceEditor[] getItems() {
        // toArray copies into a new array sized to the list, so later addItem calls do not change
        // an array already returned.
        return (ResourceEditor[])listeners
                .toArray(new ResourceEditor[listeners.size()]);
    }

    public void addItem(ResourceEditor listener) {
        // Null items are rejected, so every entry getItems returns is non-null.
        Assert.notNull(listener);
        listeners.add(listener);
    }

    public ItemsEvent fire() {
        iterateHandlers();
        // Returning this lets a caller fire the event and read its items in one expression.
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceEventHandler)handler).onServiceEvent(this);
    }
}
