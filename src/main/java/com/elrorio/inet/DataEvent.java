/*
 * Session event that carries a raw byte payload and is dispatched to SessionEventHandler2 through
 * handleSessionEvent. The two-argument constructor takes a fresh id from nextId for the session
 * and then delegates to the full constructor. Name and parameter text come from three static
 * strings that are filled when the class loads, and the payload is rendered through
 * HexFormat.formatData.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataEvent extends Message2 {

	public DataEvent(Session connection, long connectionId, byte[] data) {
		super(connection, connectionId);
		// The payload is stored as given, and getData returns this same array rather than a copy.
		Assert.notNull(data);
		this.data = data;
	}

	public DataEvent(Session connection, byte[] data) {
		this(connection, nextId(connection), data);
	}

	public byte[] getData() {
		return data;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		// Parts go in this order: strings[1], the inherited id, strings[2], then the hex form of
		// the payload.
		return new StringBuffer().append(strings[1]).append(id).append(strings[2]).append(HexFormat.formatData(data)).toString();
	}

	protected void accept(EventHandler handler) {
		((SessionEventHandler2) handler).handleSessionEvent(this);
	}

	private final byte[] data;

	private static final String[] strings = new String[3];

	static {
		String tmp[] = strings;
		tmp[0] = decode(prepare(""));
		tmp[1] = decode(prepare(""));
		tmp[2] = decode(prepare(""));
	}

	/**
	 * A one-character input is XOR-flipped with a fixed value first; inputs of other lengths are
	 * unchanged.
	 */
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x28;
		}
		return cs;
	}

	// reverses the XOR masking applied to the string constants
	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 117;
				break;
			case 1:
				key = 71;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 38;
				break;
			default:
				key = 40;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
