/*
 * Callback contract for handlers that receive TextEvent notifications.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface LogEventListener extends EventHandler {

	void onEvent(TextEvent event);
}
