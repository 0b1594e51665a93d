package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by any class that needs to handle
 * <em>RangeEvent</em> objects.
 */
public interface StatusEventHandler5 extends EventHandler
{
	/**
	 * Passes a <code>RangeEvent</code> to this handler.
	 * @param event the event to be handled.
	 */
	public void handleRangeEvent( RangeEvent event );

}
