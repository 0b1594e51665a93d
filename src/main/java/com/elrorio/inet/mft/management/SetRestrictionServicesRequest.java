/*
 * A management task that sends a domain's array of restriction service descriptors to the server
 * in one SetRestrictionServicesMsg, over a newly opened session.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetRestrictionServicesRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetRestrictionServicesMsg.Assembler() };

    private final String domainName;
    private final ServiceDescriptor[] descriptors;

    public SetRestrictionServicesRequest(EventContext context, String domainName, ServiceDescriptor[] descriptors) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptors);
        // The descriptors array is kept by reference, not copied. Changes the caller makes to it
        // before execute runs are seen by createOutgoing.
        this.descriptors = descriptors;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetRestrictionServicesMsg.createOutgoing(session, domainName, descriptors));
    }
}
