/*
 * Asks the management server for the names of its available database drivers and keeps the list.
 * The task needs no input beyond the event context. execute clears the list, opens a session,
 * registers the request and reply assemblers, and sends the request. getDrivers stays null until
 * sendAndAwait returns a reply whose class matches the one resolved from classNameKey.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.util.event.EventContext;

public final class GetDbDriversTask extends ManagerTask {
	private static final ManagerMsgAssembler assemblers[] = {
		new GetDBDriversMsg.Assembler(),
		new DBDriversMsg.Assembler(),
	};

	private String driverNames[];

	public GetDbDriversTask(EventContext context) {
		super(context);
	}

	public String[] getDrivers() {
		return driverNames;
	}

	protected void execute() throws Exception {
		// Cleared before the connection attempt, so a failure leaves getDrivers returning null.
		driverNames = null;

		Session session = openConnection();
		registerAssemblers(session, assemblers);

		// dbDriversClass is loaded on the first run and reused afterwards; any other reply class
		// makes checkReply throw.
		DBDriversMsg reply = (DBDriversMsg)sendAndAwait(
			GetDBDriversMsg.createOutgoing(session), dbDriversClass == null ? (dbDriversClass = loadMsgClass(classNameKey)) : dbDriversClass
		);

		driverNames = reply.getDrivers();
	}

	static Class dbDriversClass;
static Class loadMsgClass(String name) {
	try { return Class.forName(name); }
	catch (ClassNotFoundException e) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); }
}
private static char[] toChars(String s) {char[] cc = s.toCharArray(); if ( cc.length == 1 ) { cc[ 0 ] ^= (char)65; } return cc; }
// Reverses the XOR obfuscation of the string constant.
private static String decodeChars(char[] cc) { for ( int i = 0; i < cc.length; i++ ) { int key; switch ( i % 5 ) { case 0: key = 18; break; case 1: key = 51; break; case 2: key = 92; break; case 3: key = 40; break; default: key = 65; break; } cc[ i ] ^= (char)key; } return new String(cc).intern(); }
private static final String classNameKey = decodeChars(toChars(""));
}
