/*
 * Event that names a target Session and is dispatched to TransferEventHandler5 through
 * handleEvent. fire iterates the handlers, asserts that one of them marked the event handled, and
 * returns the event for chaining.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class TargetEvent2 extends Event {

	public TargetEvent2(EventContext eventContext, Session target) {
		super(eventContext);
		Assert.notNull(target);
		this.target = target;
	}

	public Session getTarget() {
		return target;
	}

	/**
	 * This public override only delegates to the inherited method, so a handler holding the event
	 * can mark it handled before fire's assertion runs.
	 */
	public void setHandled() {
		super.setHandled();
	}
	
	public TargetEvent2 fire() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	protected void accept(EventHandler handler) {
		((TransferEventHandler5) handler).handleEvent(this);
	}

	private final Session target;

}
