/*
 * Base for the management tasks. Each subclass's execute opens a session with openConnection,
 * registers its message assemblers, and sends one request through sendAndAwait or sendMessage.
 * onStart clears error and onError stores the failure, so isSuccess and getError describe the
 * latest run. User-facing error text is looked up as string resources through the event context,
 * using the keys in messageKeys.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class ManagerTask extends AbstractTask {
	/**
	 * Resource keys: index 0 is the text for a failed connection and a missing reply, index 1 for
	 * an unexpected reply, and index 2 is the class name used by sendMessage.
	 */
	private static final String[] messageKeys = new String[] {
		/* 0 */ decodeChars(toChars("")),
		/* 1 */ decodeChars(toChars("")),
		/* 2 */ decodeChars(toChars("")),
	};

	protected final EventContext context;
	protected Throwable error;

	protected ManagerTask(EventContext context) {
		Assert.notNull(context);
		this.context = context;
	}

	public EventContext getContext() {
		return context;
	}

	public Throwable getError() {
		return error;
	}

	public boolean isSuccess() {
		return null == error;
	}

	protected void onStart() {
		error = null;
	}

	protected void onError(Throwable error) {
		this.error = error;
	}

	/**
	 * Dispatches a SessionEvent to obtain the session; a HandleException from the dispatch is
	 * rethrown as an IOException carrying the text of messageKeys[0].
	 */
	protected Session openConnection() throws Exception {
		try {
			return new SessionEvent(context).dispatch().getSession();
		} catch(HandleException e) {
			throw new IOException(new StringResource(context, messageKeys[0]).toString());
		}
	}

	/**
	 * Each assembler is stored twice, under its numeric message type and under its message class,
	 * so the session can find it from either key.
	 */
	protected void registerAssemblers(Session session, ManagerMsgAssembler assemblers[]) throws Exception {
		for (int i = 0; i < assemblers.length; i++) {
			ManagerMsgAssembler assembler = assemblers[i];
			session.setOption(new Integer(assembler.getMessageType()), assembler);
			session.setOption(assembler.getMessageClass(), assembler);
		}
	}

	static Class cachedClass;

	/**
	 * Expects a reply of the class named by messageKeys[2], loaded on the first call and cached in
	 * cachedClass. Tasks that read nothing back from the reply use this.
	 */
	protected ManagerMsg sendMessage(final ManagerMsg msg) throws Exception {
		return sendAndAwait(msg, cachedClass == null ? (cachedClass = loadClass(messageKeys[2])) : cachedClass);
	}

	/**
	 * The session's lock is held from send through receipt and check, so two tasks sharing one
	 * session cannot interleave their requests and replies. The reply is the handler returned
	 * after HandlerEvent fires.
	 */
	protected ManagerMsg sendAndAwait(final ManagerMsg msg, final Class replyClass) throws Exception {
		ManagerMsg reply;

		Session session = msg.getSession();
		synchronized(session) {
			msg.send();
			reply = (ManagerMsg) new HandlerEvent(session).fire().getHandler();
			checkReply(reply, replyClass);
		}
		return reply;
	}

	/**
	 * A null reply fails with the messageKeys[0] text. An exact class match passes, and a subclass
	 * of replyClass does not. An ErrorMsg becomes an exception whose text is the resource for its
	 * code, formatted with its message. Any other reply fails with the messageKeys[1] text.
	 */
	protected void checkReply(ManagerMsg reply, Class replyClass) throws Exception {
		if (reply == null) {
			throw new Exception(new StringResource(context, messageKeys[0]).toString());
		}
		if(reply.getClass()==replyClass) return;

		if(reply instanceof ErrorMsg) {
			ErrorMsg errorMsg = (ErrorMsg)reply;
			String text = new StringResource(context, errorMsg.getCode())
				.toString(errorMsg.getMessage());
			throw new Exception(text);
		}


		throw new Exception(new StringResource(context, messageKeys[1]).toString());
	}

	static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); }
	}

private static char[] toChars(String s) {char[] cc = s.toCharArray(); if ( cc.length == 1 ) { cc[ 0 ] ^= (char)25; } return cc; }
// Reverses the XOR obfuscation of the string constants.
private static String decodeChars(char[] cc) { for ( int i = 0; i < cc.length; i++ ) { int key; switch ( i % 5 ) { case 0: key = 69; break; case 1: key = 82; break; case 2: key = 2; break; case 3: key = 108; break; default: key = 25; break; } cc[ i ] ^= (char)key; } return new String(cc).intern(); }
}
