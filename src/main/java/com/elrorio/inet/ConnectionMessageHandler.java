/*
 * Event handler contract with a single callback for connection messages.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionMessageHandler
	extends EventHandler
{

	void handleConnectionMessage(ConnectionMessage message);

}
