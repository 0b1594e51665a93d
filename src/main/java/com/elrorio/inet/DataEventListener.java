/*
 * Event handler that gets PathCommand events through onData.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface DataEventListener extends EventHandler
{
	void onData(PathCommand event);
}
