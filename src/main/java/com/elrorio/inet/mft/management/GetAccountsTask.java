/*
 * Fetches the accounts of one named owner, with their quota map, from the management server.
 * execute resets both results, opens a session, registers the request and reply assemblers, and
 * waits in sendAndAwait for a reply of the expected class. Both getters return null until a run
 * succeeds. The two fields are set only after checkReply has accepted the reply, and they are set
 * one after the other from the same reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.AccountsMsg;
import com.elrorio.inet.mft.management.messages.GetAccountsMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Map;

public final class GetAccountsTask extends ManagerTask {
	/**
	 * Shared by every instance; registered on each new session before the request is sent.
	 */
	private static final ManagerMsgAssembler assemblers[] = {
		new GetAccountsMsg.Assembler(),
		new AccountsMsg.Assembler(),
	};

	private final String ownerName;

	private Account accounts[];
	/**
	 * Holds whatever map the reply carries; its keys and values are defined by AccountsMsg.
	 */
	private Map quotas;

	public GetAccountsTask(EventContext context, String ownerName) {
		super(context);
		Assert.notNull(ownerName);
		this.ownerName = ownerName;
	}

	public Account[] getAccounts() {
		return accounts;
	}

	public Map getQuotas() {
		return quotas;
	}

	protected void execute() throws Exception {
		// Both results are cleared together, so a failed run never mixes new accounts with old
		// quotas.
		accounts = null;
		quotas = null;

		Session session = openConnection();
		registerAssemblers(session, assemblers);

		// The reply class comes from classNameKey on the first run and is cached in accountsClass
		// for later runs.
		AccountsMsg reply = (AccountsMsg)sendAndAwait(
			GetAccountsMsg.createOutgoing(session, ownerName), accountsClass == null ? (accountsClass = loadMsgClass(classNameKey)) : accountsClass
		);

		accounts = reply.getAccounts();
		quotas = reply.getQuotas();
	}

	static Class accountsClass;
static Class loadMsgClass(String name) {
	try { return Class.forName(name); }
	catch (ClassNotFoundException e) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); }
}
private static char[] toChars(String s) {char[] cc = s.toCharArray(); if ( cc.length == 1 ) { cc[ 0 ] ^= (char)2; } return cc; }
// Reverses the XOR obfuscation of the string constant.
private static String decodeChars(char[] cc) { for ( int i = 0; i < cc.length; i++ ) { int key; switch ( i % 5 ) { case 0: key = 60; break; case 1: key = 99; break; case 2: key = 33; break; case 3: key = 20; break; default: key = 2; break; } cc[ i ] ^= (char)key; } return new String(cc).intern(); }
private static final String classNameKey = decodeChars(toChars(""));
}
