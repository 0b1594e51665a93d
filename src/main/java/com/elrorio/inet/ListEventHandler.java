/*
 * Handler contract for receiving SimpleNamedEvent events through a single handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ListEventHandler extends EventHandler
{

	public void handle(SimpleNamedEvent event);
}
