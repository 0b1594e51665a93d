/*
 * Sends a manager configuration and a server name to the management server in one message. execute
 * follows the common sequence: open a session, register the outgoing assembler, and call
 * sendMessage. The run fails if the reply is an ErrorMsg or has any class other than the default
 * expected one.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SyncServerStateTask extends ManagerTask {
	private static final ManagerMsgAssembler assemblers[] = {
		new SyncServerStateMsg.Assembler(),
	};

	/**
	 * Both fields are checked for null at construction and sent unchanged in the message.
	 */
	private final ManagerConfiguration configuration;
	private final String serverName;

	public SyncServerStateTask(EventContext context, ManagerConfiguration configuration, String serverName) {
		super(context);
		Assert.notNull(configuration);
		this.configuration = configuration;
		Assert.notNull(serverName);
		this.serverName = serverName;
	}

	protected void execute() throws Exception {
		Session session = openConnection();
		registerAssemblers(session, assemblers);
		sendMessage(SyncServerStateMsg.createOutgoing(session, configuration, serverName));
	}
}
