/*
 * Event handler that gets EncodedDataEvent status events through onStatus.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface StatusListener2 extends EventHandler
{
	void onStatus(EncodedDataEvent event);
}
