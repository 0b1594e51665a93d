package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * This interface defines the listener for channel status updates.
 */
public interface ChannelStatusListener
  extends EventHandler
{

  void onStatus(LongResultEvent foreignEvent);
}
