/*
 * Tells the management server to start the domain with the given non-null name. execute opens a
 * session, registers the outgoing assembler and sends one StartDomainMsg; no reply is awaited, so
 * a normal return only means sendMessage threw no exception.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StartDomainTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new StartDomainMsg.Assembler() };

    private final String name;

    public StartDomainTask(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    @Override
    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);

        sendMessage(StartDomainMsg.createOutgoing(session, name));
    }
}
