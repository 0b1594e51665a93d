package com.elrorio;

/**
 * Tells that a local file has been moved (or, for the {@link CopyStartedEvent}
 * subclass, that its copy has started): from a source path to a target path.
 */
public class MoveEvent extends MessageEvent
{
	private String sourcePath;
	private String target;

	public MoveEvent(Object source, String sourcePath, String target)
	{
		// The source path is also passed to the superclass.
		super(source, sourcePath);
		this.sourcePath = sourcePath;
		this.target = target;
	}

	/**
	 * @return the path of the file moved
	 */
	public String getSource()
	{
		// Returns the path, not the object passed as the event source.
		return sourcePath;
	}

	public String getTarget()
	{
		return target;
	}
}
