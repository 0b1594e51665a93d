/*
 * Retrieves the default configurations from the management server. It follows the same sequence as
 * the other fetch tasks. execute clears configurations, opens a session, registers the request and
 * reply assemblers, then blocks until sendAndAwait returns a reply that passes the class check.
 * getConfigurations returns the array from that reply, or null if no run has succeeded yet.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.util.event.EventContext;

public final class GetDefaultConfigurationsTask extends ManagerTask {
	/**
	 * The request assembler and the matching reply assembler; the session needs both registered
	 * before the request is sent.
	 */
	private static final ManagerMsgAssembler assemblers[] = {
		new GetDefaultConfigurationsMsg.Assembler(),
		new DefaultConfigurationsMsg.Assembler(),
	};

	private Configuration configurations[];

	public GetDefaultConfigurationsTask(EventContext context) {
		super(context);
	}

	public Configuration[] getConfigurations() {
		return configurations;
	}

	protected void execute() throws Exception {
		// Reset up front so an exception from the connection or the reply check leaves the result
		// null.
		configurations = null;

		Session session = openConnection();
		registerAssemblers(session, assemblers);

		// configurationsClass is resolved from classNameKey on first use; the reply must have
		// exactly that class.
		DefaultConfigurationsMsg reply = (DefaultConfigurationsMsg)sendAndAwait(
			GetDefaultConfigurationsMsg.createOutgoing(session), configurationsClass == null ? (configurationsClass = loadMsgClass(classNameKey)) : configurationsClass
		);
		configurations = reply.getConfigurations();
	}

	static Class configurationsClass;
static Class loadMsgClass(String name) {
	try { return Class.forName(name); }
	catch (ClassNotFoundException e) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); }
}
private static char[] toChars(String s) {char[] cc = s.toCharArray(); if ( cc.length == 1 ) { cc[ 0 ] ^= (char)42; } return cc; }
// Reverses the XOR obfuscation of the string constant.
private static String decodeChars(char[] cc) { for ( int i = 0; i < cc.length; i++ ) { int key; switch ( i % 5 ) { case 0: key = 1; break; case 1: key = 67; break; case 2: key = 52; break; case 3: key = 27; break; default: key = 42; break; } cc[ i ] ^= (char)key; } return new String(cc).intern(); }
private static final String classNameKey = decodeChars(toChars(""));
}
