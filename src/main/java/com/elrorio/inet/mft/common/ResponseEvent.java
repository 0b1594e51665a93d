/*
 * Event that asks ResponseHandlers, through fillPgpKeys, to supply an AlgorithmsSource;
 * setResponse stores it and marks the event handled, and dispatch calls assertHandled once all
 * handlers have run.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.AlgorithmsSource;

public class ResponseEvent extends Event
{

	/**
	 * Stays null until a handler calls setResponse.
	 */
	private AlgorithmsSource response;

	public ResponseEvent(EventContext context)
	{
		super(context);
	}

	public AlgorithmsSource getResponse()
	{
		return response;
	}

	public void setResponse(AlgorithmsSource response)
	{
		Assert.notNull(response);
		this.response = response;
		setHandled();
	}

	public ResponseEvent dispatch()
	{
		iterateHandlers();
		assertHandled();
		return this;
	}

	protected void accept(EventHandler handler)
	{
		((ResponseHandler)handler).fillPgpKeys(this);
	}
}
