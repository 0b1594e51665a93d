package com.elrorio;

public class TaggedValue extends AbstractEvent
{
	private String tag;
	
	public TaggedValue(Object obj, String s)
	{
		super(obj);
		tag = s;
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
