package com.elrorio.inet;

import com.elrorio.util.event.Event;

/**
 * Event whose context is a connection session.
 */
public abstract class ContextEvent
extends Event
{

	protected ContextEvent(Session connection)
	{
		super(connection);
	}

	/**
	 * Returns the connection holder passed into the constructor of
	 * this object.
	 *
	 * @return connection holder.
	 */
	public Session getConnection()
	{
		return (Session)getContext();
	}

	/**
	 * Returns the session this event is fired in: the same as {@link #getConnection()}.
	 */
	public Session getSession()
	{
		return (Session)getContext();
	}

}
