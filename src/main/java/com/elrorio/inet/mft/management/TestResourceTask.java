/*
 * Asks the management server to test a resource descriptor. The outcome is known only through
 * ManagerTask's error state. execute registers the single outgoing assembler on a fresh session,
 * then sends through sendMessage. An ErrorMsg reply becomes an exception text built from its code
 * and message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public final class TestResourceTask extends ManagerTask {
	private static final ManagerMsgAssembler assemblers[] = new ManagerMsgAssembler[] {
		new TestResourceMsg.Assembler(),
	};

	private final ResourceDescriptor resource;

	public TestResourceTask(EventContext context, ResourceDescriptor resource) {
		super(context);
		Assert.notNull(resource);
		this.resource = resource;
	}

	/**
	 * Nothing is read back from the reply; a reply that is null or of another class fails the run.
	 */
	protected void execute() throws Exception {
		Session session = openConnection();
		registerAssemblers(session, assemblers);
		sendMessage(TestResourceMsg.createOutgoing(session, resource));
	}
}
