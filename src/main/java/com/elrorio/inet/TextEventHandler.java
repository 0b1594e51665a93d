package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Callback interface that TextEvent3.accept reaches by casting each handler to it.
 */
public interface TextEventHandler extends EventHandler {
	
	void handleText(TextEvent3 event);
	
}
