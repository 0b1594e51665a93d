/*
 * Callback contract for handlers that receive RecordEvent notifications.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventHandler;

public interface ArchiveEventListener extends EventHandler {

	void onEvent(RecordEvent event);

}
