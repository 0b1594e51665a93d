/*
 * Event carrying a sender and an unchanging tag string; onSorted hands it to a non-null visitor
 * and otherwise does nothing.
 */
package com.elrorio;

public class TaggedValue extends AbstractEvent
{
	private String tag;
	
	public TaggedValue(Object sender, String tagValue)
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
