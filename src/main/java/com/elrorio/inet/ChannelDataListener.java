package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * This interface defines the listener for data events.
 */
public interface ChannelDataListener
  extends EventHandler
{

  void onData(HexDigestEvent hexEvent);
}
