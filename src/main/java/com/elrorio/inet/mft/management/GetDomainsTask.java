/*
 * Fetches the list of domain descriptors from the management server. execute opens a session,
 * registers the request and reply assemblers, sends a request with no arguments and waits for a
 * DomainsMsg; getDescriptors returns what that reply carried.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.util.event.EventContext;

public final class GetDomainsTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new GetDomainsMsg.Assembler(),
        new DomainsMsg.Assembler() };

    private DomainDescriptor[] descriptors;

    public GetDomainsTask(EventContext context) {
        super(context);
    }

    public DomainDescriptor[] getDescriptors() {
        return descriptors;
    }

    @Override
    protected void execute() throws Exception {
        // Reset before connecting, so a failed run leaves getDescriptors returning null rather
        // than stale descriptors.
        descriptors = null;

        Session session = openConnection();
        registerAssemblers(session, assemblers);

        DomainsMsg response = (DomainsMsg) sendAndAwait(
            GetDomainsMsg.createOutgoing(session), DomainsMsg.class);

        descriptors = response.getDescriptors();
    }
}
