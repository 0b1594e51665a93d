/*
 * Immutable domain event carrying the login name of a disabled account; delivery passes the event
 * itself to each bound AccountDisabledListener.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountDisabledEvent extends AbstractDomainEvent {

	private final String username;


	public AccountDisabledEvent(EventContext context, String username) {
		super(context);
		Assert.notNull(username);

		this.username = username;
	}


	public String getUsername() {
		return username;
	}

	/**
	 * Every handler bound for this event must implement AccountDisabledListener, or the cast
	 * throws ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((AccountDisabledListener) handler).onAccountDisabled(this);
	}

}
