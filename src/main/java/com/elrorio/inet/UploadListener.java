/*
 * Event handler type whose one callback receives an acknowledgement message.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface UploadListener extends EventHandler
{
	void onNotification(AckMessage message);
}
