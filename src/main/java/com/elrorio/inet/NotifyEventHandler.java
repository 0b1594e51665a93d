package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by any class that needs to handle
 * <em>RequestResponseEvent</em> objects.
 */
public interface NotifyEventHandler extends EventHandler
{
	/**
	 * Passes a <em>RequestResponseEvent</em> to this handler.
	 * @param event the event to be handled.
	 */
	public void handleRequestResponseEvent( RequestResponseEvent event );

}
