/*
 * Callback contract for event handlers receiving SimpleCommand events through onResponse.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler3 extends EventHandler
{

    public abstract void onResponse(SimpleCommand event);
}
