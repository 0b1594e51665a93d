package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionHandler2
    extends EventHandler
{

    public abstract void handleSession(NoArgCommand noargcommand);
}
