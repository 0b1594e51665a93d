/*
 * A management task that opens a session and sends one SetPasswordServiceMsg. The message is built
 * from a domain name and a service descriptor, both fixed at construction and never reassigned.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class RemoveAccountTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetPasswordServiceMsg.Assembler() };

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public RemoveAccountTask(EventContext context, String domainName, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    protected void execute() throws Exception {
        // The order is forced by data flow: the session from openConnection feeds
        // registerAssemblers and createOutgoing. The message reaches sendMessage only after its
        // assembler has been registered on that session.
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetPasswordServiceMsg.createOutgoing(session, domainName, descriptor));
    }
}
