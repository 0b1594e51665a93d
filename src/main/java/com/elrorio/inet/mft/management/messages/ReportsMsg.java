/*
 * Wraps an array of Report objects in a manager message bound to a session and an id, and passes
 * itself to the nested Handler when an event handler visits it. The nested Assembler writes only
 * the report array through XmlObjectAssembler. It rebuilds the message from a stream using the
 * session and id that the caller supplies. The display strings and the Assembler's class name are
 * computed from static literals through toKeyedChars and then asSpecificString when each class
 * initialises, so they are fixed before any instance exists.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReportsMsg extends ManagerMsg {

	/**
	 * Filled during static initialisation: index 1 is what getName returns and index 0 is the
	 * prefix that getParametersString puts before the id.
	 */
	private static final String[] decodedStrings = new String[] { asSpecificString(toKeyedChars("")), asSpecificString(toKeyedChars("")) };
	private final Report[] reports;

	public ReportsMsg(Session session, long id, Report[] reports) {

		super(session, id);

		// Only the reference is kept, not a copy, so later writes into the caller's array also
		// change what getReports and the Assembler see.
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

		// Appends the id as a decimal long after the prefix, so an id of 42 gives the prefix
		// followed by the characters 42.
		return new StringBuffer().append(decodedStrings[0]).append(id).toString();
	}

	/**
	 * The handler must implement ReportsMsg.Handler; any other EventHandler makes the cast throw
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {

		((ReportsMsg.Handler) handler).handle(this);
	}

	static Class loadClass(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an Error that keeps the original exception as
			// its cause, so getMessageClass declares no checked exception.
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
			// The key repeats every five characters: index 0 and index 5 both use 116, and index 7
			// uses 113 because 7 % 5 is 2.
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

	public static class Assembler implements ManagerMsgAssembler
	{
		static Class cachedClass;
		public int getMessageType() {
			return 101;
		}

		public Class getMessageClass() {
			// Resolved on the first call and kept in a static field, so every Assembler instance
			// shares one lookup.
			if (cachedClass == null) cachedClass = ReportsMsg.loadClass(messageClassName);
			return this.cachedClass;
		}

		public void store(ManagerMsg msg,
				OutputStream output) throws IOException {
			ReportsMsg reportsMsg = (ReportsMsg) msg;
			// Session and id are not written here, which is why restore receives them as
			// parameters.
			XmlObjectAssembler.store(reportsMsg.getReports(), output);

		}

		public ManagerMsg restore(
				Session session, long id, InputStream input) throws IOException {
			// Expects the stream to hold what store wrote; a result that is not a Report array
			// makes the cast throw ClassCastException.
			Report[] reports =
					(Report[]) XmlObjectAssembler.restore(input);
			return new ReportsMsg(session, id, reports);
		}

		private static final String messageClassName = asSpecificString(toKeyedChars(""));

		// Masks the first character of a string shorter than two characters.
		private static char[] toKeyedChars(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x1e;
			}
			return chars;
		}

		// Restores a string masked with this class's repeating key.
		private static String asSpecificString(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 21;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 30;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}

	public interface Handler extends EventHandler {

	    void handle(ReportsMsg reportsMsg);
	}
}
