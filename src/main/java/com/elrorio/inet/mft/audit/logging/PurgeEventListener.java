/*
 * Callback contract for handlers that receive DateRangeEvent notifications.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface PurgeEventListener extends EventHandler {

	void onEvent(DateRangeEvent event);
}
