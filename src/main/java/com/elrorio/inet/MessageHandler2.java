package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles a message.
 */

//interface

public interface MessageHandler2 extends EventHandler {

  //methods

  /**
   * Called when a message is available.
   */

  public void onMessage(SeparatedDataBlock m);

}
