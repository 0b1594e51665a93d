/*
 * Sends a DomainDescriptor in a StoreDomainMsg over a freshly opened session. The constructor
 * keeps a non-null descriptor, and execute registers the single StoreDomainMsg assembler before
 * sending. Nothing is awaited or stored from the session afterwards.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreDomainCommand extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = { new StoreDomainMsg.Assembler() };

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final DomainDescriptor domain;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public StoreDomainCommand(EventContext eventContext, DomainDescriptor domain) {
        super(eventContext);

        // Passed to Assert.notNull before it is stored, so a null descriptor is caught at
        // construction, not when execute sends.
        Assert.notNull(domain);
        this.domain = domain;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The descriptor is handed on as given, and with no reply awaited, execute returns once
        // sendMessage does.
        sendMessage(StoreDomainMsg.createOutgoing(session, domain));
    }
}
