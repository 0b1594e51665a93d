/*
 * Callback contract for handlers that receive ErrorEvent2 notifications.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface ExportEventListener extends EventHandler {

	void onEvent(ErrorEvent2 event);
}
