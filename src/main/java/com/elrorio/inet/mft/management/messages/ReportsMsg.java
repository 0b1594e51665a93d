package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReportsMsg extends ManagerMsg {

	private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
	private final Report[] reports;

	public ReportsMsg(Session session, long id, Report[] reports) {

		super(session, id);

		Assert.notNull(reports);

		this.reports = reports;
	}

	public Report[] getReports() {

		return reports;
	}

	public String getName() {

		return decodedStrings[1];
	}

	public String getParametersString() {

		return new StringBuffer().append(decodedStrings[0]).append(id).toString();
	}

	protected void accept(EventHandler handler) {

		((ReportsMsg$Handler) handler).handle(this);
	}

	static Class loadClass(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	// Masks the first character of a string shorter than two characters.
	private static char[] toKeyedChars(String text) {

		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4c;
		}
		return chars;
	}

	// Restores a string masked with this class's repeating key.
	private static String asSpecificString(char[] chars) {

		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 116;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 113;
				break;
			case 3:
				key = 95;
				break;
			default:
				key = 76;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
