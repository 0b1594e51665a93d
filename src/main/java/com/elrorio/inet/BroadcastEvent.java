/*
 * Event that, when fired, visits its registered handlers in turn; accept casts each one to
 * SessionHandler5 and calls visit, so any handler of another type raises a ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class BroadcastEvent extends Event
{

	public BroadcastEvent(EventContext context) 
	{
		super(context);
	}

	public void fire()
	{
		iterateHandlers();
	}

	protected void accept(EventHandler handler)
	{
		((SessionHandler5)handler).visit(this);
	}
}
