/*
 * Callback interface that receives a SignCommand through onStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler2 extends EventHandler
{
   public void onStatus(SignCommand command);
}
