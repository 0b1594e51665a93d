package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by any class that needs to handle
 * <em>SimpleEvent2</em> objects.
 */
public interface RequestEventHandler2 extends EventHandler
{
	/**
	 * Passes a <code>SimpleEvent2</code> to this handler.
	 * @param event the event to be handled.
	 */
	public void handleSimpleEvent( SimpleEvent2 event );

}
