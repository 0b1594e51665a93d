/*
 * Callback interface that InfoEvent.accept reaches by casting each handler to it.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface InfoEventHandler extends EventHandler {
	
	void handleInfo(InfoEvent event);
	
}
