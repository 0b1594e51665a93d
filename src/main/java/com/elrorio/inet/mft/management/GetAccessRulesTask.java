/*
 * Fetches the IP access rules of one named owner from the management server and keeps them for the
 * caller. execute clears the previous result, opens a session through openConnection, registers
 * the request and reply assemblers on it, then blocks in sendAndAwait until a reply passes the
 * class check. getRules returns null before a run and after a failed one, because the field is
 * cleared first and only set once the reply is accepted.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetAccessRulesTask extends ManagerTask {
	/**
	 * Shared by every instance of this task; the request assembler encodes the outgoing message
	 * and the reply assembler lets the session decode the answer.
	 */
	private static final ManagerMsgAssembler assemblers[] = {
		new GetAccessRulesMsg.Assembler(),
		new AccessRulesMsg.Assembler(),
	};

	private final String ownerName;

	private IPAccessRule rules[];

	public GetAccessRulesTask(EventContext context, String ownerName) {
		super(context);
		Assert.notNull(ownerName);
		this.ownerName = ownerName;
	}

	public IPAccessRule[] getRules() {
		return rules;
	}

	protected void execute() throws Exception {
		// Cleared first so a run that throws leaves no rules from an earlier run.
		rules = null;

		Session session = openConnection();
		registerAssemblers(session, assemblers);

		// The expected reply class is loaded once from classNameKey and cached in
		// accessRulesClass; checkReply compares the reply's class to it exactly.
		AccessRulesMsg reply = (AccessRulesMsg) sendAndAwait(
			GetAccessRulesMsg.createOutgoing(session, ownerName), accessRulesClass == null ? (accessRulesClass = loadMsgClass(classNameKey)) : accessRulesClass
		);
		rules = reply.getRules();
	}

	/**
	 * Filled on first use by execute and reused after that.
	 */
	static Class accessRulesClass;
static Class loadMsgClass(String name) {
	try { return Class.forName(name); }
	catch (ClassNotFoundException e) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); }
}
private static char[] toChars(String s) {char[] cc = s.toCharArray(); if ( cc.length == 1 ) { cc[ 0 ] ^= (char)84; } return cc; }
// Reverses the XOR obfuscation of the string constant.
private static String decodeChars(char[] cc) { for ( int i = 0; i < cc.length; i++ ) { int key; switch ( i % 5 ) { case 0: key = 43; break; case 1: key = 74; break; case 2: key = 113; break; case 3: key = 15; break; default: key = 84; break; } cc[ i ] ^= (char)key; } return new String(cc).intern(); }
private static final String classNameKey = decodeChars(toChars(""));
}
