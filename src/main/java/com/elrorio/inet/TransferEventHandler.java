/*
 * Handler contract for receiving TextValueEvent events through a single handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler extends EventHandler
{

	public void handle(TextValueEvent event);
}
