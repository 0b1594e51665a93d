/*
 * Sends a delete-domain message for a domain, over a newly opened session that has the
 * DeleteDomainMsg assembler registered on it.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteDomainRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteDomainMsg.Assembler() };

    private final String domainName;

    public DeleteDomainRequest(EventContext context, String domainName) {
        super(context);
        // A null domain name is refused here, before any session exists.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // This is the only message sent; it names the domain alone.
        sendMessage(DeleteDomainMsg.createOutgoing(session, domainName));
    }
}
