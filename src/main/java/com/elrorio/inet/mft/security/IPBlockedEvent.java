/*
 * Immutable domain event naming a blocked IP address; delivery calls onIPBlocked on each bound
 * IPBlockedEventHandler.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class IPBlockedEvent extends AbstractDomainEvent {

	private final String ip;


	public IPBlockedEvent(EventContext context, String ip) {
		super(context);
		Assert.notNull(ip);

		this.ip = ip;
	}


	public String getIP() {
		return ip;
	}


	/**
	 * Every handler bound for this event must implement IPBlockedEventHandler, or the cast throws
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((IPBlockedEventHandler) handler).onIPBlocked(this);
	}

}
