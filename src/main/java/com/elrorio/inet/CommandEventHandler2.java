/*
 * Callback interface that receives a SourceEvent through handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandEventHandler2 extends EventHandler
{
   public void handle(SourceEvent event);
}
