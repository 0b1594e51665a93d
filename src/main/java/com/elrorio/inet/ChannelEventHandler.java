/*
 * Callback contract for handlers that receive a HashedDataEvent through onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventHandler extends EventHandler
{
	void onEvent(HashedDataEvent evt);
}
