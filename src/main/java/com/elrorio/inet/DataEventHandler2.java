/*
 * Callback interface that receives a KeyExchangeEvent through onData.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler2 extends EventHandler
{
   public void onData(KeyExchangeEvent event);
}
