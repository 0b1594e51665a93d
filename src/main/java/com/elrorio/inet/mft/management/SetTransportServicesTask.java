/*
 * Pushes a set of transport service descriptors and their configurations for one name to the
 * management server. The constructor requires all three values non-null; execute opens a session,
 * registers the only assembler this task needs and sends one SetTransportServicesMsg without
 * awaiting a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetTransportServicesTask extends ManagerTask {
    /**
     * Only the outgoing message's assembler is registered, because execute uses sendMessage and
     * reads no response.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new SetTransportServicesMsg.Assembler() };

    private final String name;
    private final ServiceDescriptor[] services;
    private final Configuration[] configurations;

    public SetTransportServicesTask(EventContext context,
                                    String name,
                                    ServiceDescriptor[] services,
                                    Configuration[] configurations) {
        super(context);

        Assert.notNull(name);
        this.name = name;

        Assert.notNull(services);
        // The arrays are kept by reference, so changes a caller makes to them before execute runs
        // are what gets sent.
        this.services = services;

        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    @Override
    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);

        sendMessage(
            SetTransportServicesMsg.createOutgoing(
                session, name, services, configurations));
    }
}
