/*
 * Sends a resource descriptor to the management server under the given name. execute opens a
 * session, registers the single outgoing assembler, and sends through sendMessage. Only the class
 * check on the reply decides success, since nothing is read back from it.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public final class StoreResourceTask extends ManagerTask {
	/**
	 * Built with an explicit array creation; the content is the same kind of one-element table as
	 * in the sibling tasks.
	 */
	private static final ManagerMsgAssembler assemblers[] = new ManagerMsgAssembler[] {
		new StoreResourceMsg.Assembler(),
	};

	private final String resourceName;
	private final ResourceDescriptor resource;

	public StoreResourceTask(EventContext context, String resourceName, ResourceDescriptor resource) {
		super(context);
		Assert.notNull(resourceName);
		this.resourceName = resourceName;
		Assert.notNull(resource);
		this.resource = resource;
	}

	protected void execute() throws Exception {
		Session session = openConnection();
		registerAssemblers(session, assemblers);
		sendMessage(StoreResourceMsg.createOutgoing(session, resourceName, resource));
	}
}
