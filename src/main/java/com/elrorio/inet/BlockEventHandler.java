/*
 * Handler contract for receiving SessionEvent instances through a single handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface BlockEventHandler extends EventHandler 
{

	public void handle(SessionEvent event);
}
