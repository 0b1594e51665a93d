package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by any class that needs to handle
 * <em>StringParamEvent</em> objects.
 */
public interface FileEventHandler4 extends EventHandler
{
	/**
	 * Passes a <code>StringParamEvent</code> to this handler.
	 * @param command the command to be handled.
	 */
	public void handleStringParamEvent( StringParamEvent command );

}
