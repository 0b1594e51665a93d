/*
 * Event handler that receives a BinaryPayload through its single onResult callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResultHandler extends EventHandler {

  public abstract void onResult(BinaryPayload payload);
}
