/*
 * Event handler that gets HexDataEvent frames through onFrame.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface FrameListener extends EventHandler
{
	void onFrame(HexDataEvent event);
}
