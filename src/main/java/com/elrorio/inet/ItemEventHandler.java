/*
 * Handler contract for receiving TimestampParameter events through a single handle method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ItemEventHandler extends EventHandler
{

	public void handle(TimestampParameter event);
}
