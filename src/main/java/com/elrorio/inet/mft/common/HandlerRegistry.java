/*
 * Event that gathers handlers instead of delivering data: dispatch runs the inherited handler
 * iteration, accept passes this registry to each handler's onAccountEvent, and
 * BindableEventHandler answers by registering itself. The HashSet keeps each handler once, and
 * lookups search it by exact runtime class.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HandlerRegistry extends Event
{

	private final Set handlers;

	public HandlerRegistry(Domain domain)
	{
		super(domain);
		handlers = new HashSet();
	}

	public void register(BindableEventHandler handler)
	{
		Assert.notNull(handler);
		handlers.add(handler);
	}

	public BindableEventHandler[] getAll()
	{
		// Returns a new array, so callers can change it without touching the set; the order is
		// unspecified.
		return (BindableEventHandler[])handlers.toArray(new BindableEventHandler[handlers.size()]);
	}

	public BindableEventHandler findHandler(Class handlerClass)
	{
		boolean flag = AbstractDomainEvent.flag;
		for(Iterator it = handlers.iterator(); it.hasNext();)
		{
			BindableEventHandler handler = (BindableEventHandler)it.next();
			// Matches the exact class only, so an instance of a subclass of handlerClass is not
			// returned; null comes back when nothing matches.
			if(handler.getClass().equals(handlerClass))
				return handler;
			if(flag)
				break;
		}

		return null;
	}

	public BindableEventHandler[] findHandlers(Class handlerClasses[])
	{
		boolean flag = AbstractDomainEvent.flag;
		List wanted = Arrays.asList(handlerClasses);
		List result = new ArrayList();
		for(Iterator iterator = handlers.iterator(); iterator.hasNext();)
		{
			BindableEventHandler handler = (BindableEventHandler)iterator.next();
			if(wanted.contains(handler.getClass()))
				result.add(handler);
			if(flag)
				break;
		}

		return (BindableEventHandler[])result.toArray(new BindableEventHandler[result.size()]);
	}

	public HandlerRegistry dispatch()
	{
		iterateHandlers();
		return this;
	}

	/**
	 * Every handler bound for this event must implement RegistryHandler, or the cast throws
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((RegistryHandler)handler).onAccountEvent(this);
	}
}
