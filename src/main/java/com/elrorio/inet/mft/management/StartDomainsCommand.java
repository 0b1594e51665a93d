/*
 * Sends a start-domains message over a freshly opened session after registering the
 * StartDomainsMsg assembler on it. It uses sendMessage, so no reply is awaited or stored.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.util.event.EventContext;

public final class StartDomainsCommand extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = { new StartDomainsMsg.Assembler() };

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public StartDomainsCommand(EventContext eventContext) {
        super(eventContext);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // No reply class is registered or awaited, so a normal return from execute shows only that
        // sendMessage returned.
        sendMessage(StartDomainsMsg.createOutgoing(session));
    }
}
