package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Asks the management server to test the datastore service described by the given descriptor.
 * Success or failure is reported only through ManagerTask's error state. execute sends one message
 * and relies on checkReply to turn an ErrorMsg into an exception.
 */
public final class TestDatastoreServiceTask extends ManagerTask {
	private static final ManagerMsgAssembler assemblers[] = {
		new TestDatastoreServiceMsg.Assembler(),
	};

	private final ServiceDescriptor service;

	public TestDatastoreServiceTask(EventContext context, ServiceDescriptor service) {
		super(context);
		Assert.notNull(service);
		this.service = service;
	}

	/**
	 * No result is stored; isSuccess and getError on the base class carry the outcome.
	 */
	protected void execute() throws Exception {
		Session session = openConnection();
		registerAssemblers(session, assemblers);
		sendMessage(TestDatastoreServiceMsg.createOutgoing(session, service));
	}
}
