/*
 * Callback contract that IPBlockedEvent uses to deliver itself to bound handlers.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPBlockedEventHandler extends EventHandler {

	void onIPBlocked(IPBlockedEvent event);

}
