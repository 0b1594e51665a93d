/*
 * Event handler contract with a single callback that receives session error events.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ContextRequestListener extends EventHandler {

	void onSessionError(SessionErrorEvent event);

}
