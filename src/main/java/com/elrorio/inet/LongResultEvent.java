package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Instances of this class represent an event whose handlers supply a
 * <em>long</em> value as the result.
 */
public class LongResultEvent extends ContextEvent
{
   	private Long value;
	
	/**
     * Creates a new instance given its connection.
     * @param connection the connection with which this event is associated.
	 */
    public LongResultEvent( Session connection )
    {
        super(connection);
    }

    /**
     * Returns the result of this event.
     * @return the result of this event.
     */
    public long getValue()
    {
        return value;
    }

    /**
     * Sets the return value of this event and marks it as handled.
     * @param value the return value.
     */
	public void setValue( long value )
	{
		this.value = new Long(value);
		setHandled();
	}

    /**
     * Fires this event: iterates the handlers and asserts that
     * the event has been handled.
     * @return this event.
     */
    public LongResultEvent dispatch()
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Passes control to a {@link ChannelStatusListener
     * ChannelStatusListener}.
     */
    protected void accept( EventHandler handler )
    {
    	((ChannelStatusListener)handler).onStatus(this);
    }

}
