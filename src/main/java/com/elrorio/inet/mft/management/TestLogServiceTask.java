/*
 * Asks the management server to test a log service from its descriptor. execute opens a session,
 * registers the outgoing assembler, and sends one message through sendMessage. A failing test
 * surfaces as an exception from checkReply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class TestLogServiceTask extends ManagerTask {
	private static final ManagerMsgAssembler assemblers[] = {
		new TestLogServiceMsg.Assembler(),
	};

	private final ServiceDescriptor service;

	public TestLogServiceTask(EventContext context, ServiceDescriptor service) {
		super(context);
		Assert.notNull(service);
		this.service = service;
	}

	/**
	 * The run succeeds only if the reply has the default expected class.
	 */
	protected void execute() throws Exception {
		Session session = openConnection();
		registerAssemblers(session, assemblers);
		sendMessage(TestLogServiceMsg.createOutgoing(session, service));
	}
}
