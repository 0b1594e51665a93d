/*
 * A management task that sets the log configuration of one service in a domain. When run, it opens
 * a session, registers the SetLogServiceMsg assembler, and sends one message carrying the domain
 * name, the descriptor and the log configuration.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class ServiceLogTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetLogServiceMsg.Assembler() };

    private final String domainName;
    private final ServiceDescriptor descriptor;
    private final LogConfiguration configuration;

    public ServiceLogTask(EventContext context, String domainName, ServiceDescriptor descriptor, LogConfiguration configuration) {
        // Each of the three arguments goes through Assert.notNull just before it is stored, in
        // parameter order. They are held in final fields for execute.
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    protected void execute() throws Exception {
        // registerAssemblers and createOutgoing both need the session from openConnection, and the
        // assembler is registered before sendMessage is called.
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetLogServiceMsg.createOutgoing(session, domainName, descriptor, configuration));
    }
}
