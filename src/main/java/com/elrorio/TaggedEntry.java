/*
 * Event holding its sender and a fixed string tag; onSorted passes it to a visitor and ignores
 * null.
 */
package com.elrorio;

public class TaggedEntry extends AbstractEvent
{
	private String tag;
	
	public TaggedEntry(Object sender, String tagValue)
	{
		super(sender);
		tag = tagValue;
	}

	public String getTag()
	{
		return tag;
	}

	public void onSorted(EventVisitor visitor)
	{
		if (visitor != null)
			visitor.onEvent(this);
	}
	
}
