package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Event that passes itself to its handlers when fired.
 */
public class FiringEvent
	extends Event
{

	/**
	 * Creates a new event for the specified context.
	 *
	 * @param context
	 *            event context
	 */
	public FiringEvent(EventContext context)
	{
		super(context);
	}
    
    /**
     * Passes this event to its handlers.
     */
    public void fire()
    {
        iterateHandlers();
    }

	protected void accept(EventHandler handler)
	{
		((RequestHandler2)handler).onResultEvent(this);
	}

}
