/*
 * Carries an account count from a bound handler back to whoever fires it. fire() runs the
 * handlers, and accept casts each handler to AccountCountHandler and asks it for the count. The
 * handler answers through setCount, which checks the value and marks the event handled, and
 * assertHandled then checks that this happened.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class AccountCountEvent extends Event {


	private int count;
	private final static String assertMessage = decode(toChars(""));


	public AccountCountEvent(EventContext context) {
		super(context);
	}

	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		// A negative count fails here before the field or the handled flag changes.
		Assert.greaterOrEqual(count, 0L, assertMessage);
		this.count = count;
		setHandled();
	}


	public AccountCountEvent fire() throws HandleException {
		iterateHandlers();
		assertHandled();
		return this;
	}


	/**
	 * A handler bound to this event type that is not an AccountCountHandler fails with a
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((AccountCountHandler) handler).onGetAccountCount(this);
	}


	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		// Only a one-character input gets this extra XOR before decode runs.
		if (chars.length == 1) {
			chars[0] ^= 0xa;
		}
		return chars;
	}


	// Decodes a masked string constant.
	private static String decode(char[] chars) {
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles with the position modulo 5, so the sixth character uses the same key
			// as the first.
			switch (index % 5) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 10;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}


}
