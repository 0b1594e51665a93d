/*
 * Carries a source and a text message; getMessage returns exactly what the constructor received,
 * null included.
 */
package com.elrorio;

import java.util.EventObject;

public class MessageEvent extends EventObject
{
	String message = null;

	public MessageEvent(Object source, String sMsg)
	{
		super(source);
		this.message = sMsg;
	}

	public String getMessage() { return message; }
}
