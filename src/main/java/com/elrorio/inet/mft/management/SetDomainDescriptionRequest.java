/*
 * A management task that sets a domain's description. It sends one SetDomainParametersMsg built
 * from the domain name and description, over a session opened when the task runs.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetDomainDescriptionRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetDomainParametersMsg.Assembler() };

    private final String domainName;
    private final String description;

    public SetDomainDescriptionRequest(EventContext context, String domainName, String description) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // The description goes through the same Assert.notNull check as the domain name before it
        // is stored.
        Assert.notNull(description);
        this.description = description;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetDomainParametersMsg.createOutgoing(session, domainName, description));
    }
}
