/*
 * Domain event carrying the whole set of IP access rules after an update; delivery passes the
 * event to each bound IPAccessRulesUpdatedListener.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class IPAccessRulesUpdatedEvent extends AbstractDomainEvent {

	private final IPAccessRule[] rules;


	public IPAccessRulesUpdatedEvent(EventContext context, IPAccessRule[] rules) {
		super(context);
		Assert.notNull(rules);

		// The array is stored as given and getRules returns that same array, so sender and
		// receivers share one array.
		this.rules = rules;
	}


	public IPAccessRule[] getRules() {
		return rules;
	}


	protected void accept(EventHandler handler) {
		((IPAccessRulesUpdatedListener) handler).onIPAccessRulesUpdated(this);
	}

}
