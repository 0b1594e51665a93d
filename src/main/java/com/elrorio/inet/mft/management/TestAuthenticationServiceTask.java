/*
 * Asks the management server to test an authentication service with the given credentials. The
 * result is reported only through success or failure. execute sends one message through
 * sendMessage, so an ErrorMsg reply becomes an exception with its localized text. The user name
 * must pass Assert.isValidString, while the password is only checked for null.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * This class is not final, unlike its sibling tasks.
 */
public class TestAuthenticationServiceTask extends ManagerTask {
	private static final ManagerMsgAssembler assemblers[] = {
		new TestAuthenticationServiceMsg.Assembler(),
	};

	private final ServiceDescriptor service;
	private final String userName;
	private final String password;

	public TestAuthenticationServiceTask(EventContext context, ServiceDescriptor service, String userName, String password) {
		super(context);
		Assert.notNull(service);
		this.service = service;
		Assert.isValidString(userName);
		this.userName = userName;
		Assert.notNull(password);
		this.password = password;
	}

	protected void execute() throws Exception {
		Session session = openConnection();
		registerAssemblers(session, assemblers);
		sendMessage(TestAuthenticationServiceMsg.createOutgoing(session, service, userName, password));
	}
}
