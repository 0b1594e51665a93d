/*
 * Callback contract through which an EventHandler receives each DataBlock response via onResponse.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public abstract interface ProtocolEventHandler extends EventHandler
{
    public abstract void onResponse(DataBlock response);
}
