/*
 * Sends a syslog service descriptor for a given name to the management server without waiting for
 * any reply. execute opens a session, registers the one outgoing assembler and passes the message
 * to sendMessage.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.util.event.EventContext;

public final class SetSyslogServiceTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetSyslogServiceMsg.Assembler() };

    private final String name;
    private final ServiceDescriptor service;

    public SetSyslogServiceTask(EventContext context,
                                String name,
                                ServiceDescriptor service) {
        super(context);
        // Neither argument is checked for null here, so nulls reach createOutgoing as given.
        this.name = name;
        this.service = service;
    }

    @Override
    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);

        sendMessage(SetSyslogServiceMsg.createOutgoing(session, name, service));
    }
}
