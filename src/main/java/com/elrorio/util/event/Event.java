package com.elrorio.util.event;

import java.util.List;

public abstract class Event {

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
        List handlers = this.context.getHandlers(getClass(), key);
        int i = 0;
        for (int n = handlers.size(); i < n && !isHandled(); i++) {
            accept((EventHandler)handlers.get(i));
        }
    }

    protected abstract void accept(EventHandler handler);

}
