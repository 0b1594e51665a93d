package com.elrorio;

/**
 * Tells that the copy of a local file to a target path has started.
 */
public class CopyStartedEvent extends MoveEvent
{
	public CopyStartedEvent(Object source, String sourcePath, String target)
	{
		// Takes the same paths as a move. Only the event type differs.
		super(source, sourcePath, target);
	}
}
