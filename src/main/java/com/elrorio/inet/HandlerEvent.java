/*
 * Session event that asks handlers to supply a HandledEvent. fire passes the event to each
 * CommandEventHandler and then asserts that it was handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class HandlerEvent extends ContextEvent {

	public HandlerEvent(Session connection) {
		super(connection);
	}

	public HandledEvent getHandler() {
		return handler;
	}

	public void setHandler(HandledEvent handler) {
		// Storing a non-null handler also marks the event handled, which is how fire's assertion
		// is met.
		Assert.notNull(handler);
		this.handler = handler;
		setHandled();
	}
	
	public HandlerEvent fire() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}

	protected void accept(EventHandler handler) {
		((CommandEventHandler) handler).handle(this);
	}

	private HandledEvent handler;

}
