/*
 * Event handler callback that receives KeyPairTask commands through onStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusEventHandler extends EventHandler {

  void onStatus(KeyPairTask command);

}
