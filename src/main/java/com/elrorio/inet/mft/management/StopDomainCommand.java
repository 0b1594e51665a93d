/*
 * Sends a stop message for one named domain over a freshly opened session. The constructor keeps a
 * non-null domain name, and execute registers the StopDomainMsg assembler before sending. Nothing
 * is awaited afterwards.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StopDomainCommand extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = { new StopDomainMsg.Assembler() };

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String domainName;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public StopDomainCommand(EventContext eventContext, String domainName) {
        super(eventContext);

        // Checked with Assert.notNull before it is stored, so a null name is caught at
        // construction rather than when the message is built.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // This is a one-way send: no reply class is registered or awaited, so execute returns once
        // sendMessage does.
        sendMessage(StopDomainMsg.createOutgoing(session, domainName));
    }
}
