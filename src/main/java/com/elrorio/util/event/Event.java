/*
 * Base for events dispatched through an EventContext. A subclass implements accept to offer itself
 * to one handler, and iterateHandlers feeds it the handlers bound to its concrete class and key,
 * in chain order, until one marks it handled. The handled flag only ever goes from false to true
 * and drives the outcome checks here and in subclasses.
 */
package com.elrorio.util.event;

import java.util.List;

public abstract class Event {

    // Shared switches that code throughout the product reads and flips; all start false.
    public static boolean eventToggle;
    public static boolean flag;
    public static boolean toggled;
    public static boolean flowFlag;
    public static boolean controlFlag;
    public static boolean a;
    public static boolean toggle;
    public static boolean tamperFlag;
    public static boolean countingEnabled;
    public static boolean stateFlag;
    public static boolean guardFlag;
    public static boolean flowToggle;
    public static boolean flowSwitch;
    public static boolean active;
    public static boolean singleIteration;
    public static boolean invertDebug;
    public static boolean enabled;
    public static boolean countEvents;
    public static boolean controlToggle;

    protected final EventContext context;

    protected boolean handled;

    public Event(EventContext context) {
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }

    protected boolean isHandled() {
        return handled;
    }

    protected void setHandled() {
        handled = true;
    }

    protected void assertHandled() {
        if (!handled) {
            throw new HandleException(this);
        }
    }

    protected void iterateHandlers() {
        iterateHandlers(null);
    }

    protected void iterateHandlers(Object key) {
        // The lookup uses getClass(), so with CommonEventContext only handlers bound to this exact
        // subclass are found, not ones bound to a superclass.
        List handlers = this.context.getHandlers(getClass(), key);
        int i = 0;
        // Handled is checked before each call: with handlers A, B and C, where B calls setHandled,
        // C is never offered the event.
        for (int n = handlers.size(); i < n && !isHandled(); i++) {
            accept((EventHandler)handlers.get(i));
        }
    }

    protected abstract void accept(EventHandler handler);

}
