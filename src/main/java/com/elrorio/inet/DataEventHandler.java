/*
 * Callback contract for EventHandler implementations that receive a ProtocolAddressRequest through
 * handle.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventHandler extends EventHandler {

  void handle(ProtocolAddressRequest pRequest);

}
