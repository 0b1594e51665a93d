package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestEventListener
    extends EventHandler
{

    public abstract void onRequestEvent(RequestEvent metaevent);
}
