package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Implemented by any class that needs to handle
 * <em>TransferCommand</em> objects.
 */
public interface ResponseEventHandler2 extends EventHandler
{
	/**
	 * Passes a <code>TransferCommand</code> to this handler.
	 * @param command the command to be handled.
	 */
	public void handle10( TransferCommand command );

}
