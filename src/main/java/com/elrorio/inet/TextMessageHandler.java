/*
 * Callback contract for EventHandler implementations that receive a TextMessageEvent through
 * handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TextMessageHandler extends EventHandler{

  void handle(TextMessageEvent h);

}
