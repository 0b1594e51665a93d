/*
 * Sends a stop message for all domains over a freshly opened session, after registering only the
 * StopDomainsMsg assembler on it. The command takes no arguments and does not wait for a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.util.event.EventContext;

public final class StopDomainsCommand extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = { new StopDomainsMsg.Assembler() };

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public StopDomainsCommand(EventContext eventContext) {
        super(eventContext);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // Only the outgoing message type is registered, so sendMessage is used and nothing is read
        // back from the session.
        sendMessage(StopDomainsMsg.createOutgoing(session));
    }
}
