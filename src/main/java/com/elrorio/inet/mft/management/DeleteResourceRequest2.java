/*
 * A management task that deletes one named resource of a named domain. When run, it opens a
 * session with the server and sends it a single DeleteResourceMsg built from the two names given
 * at construction.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteResourceRequest2 extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteResourceMsg.Assembler() };

    private final String domainName;
    private final String resourceName;

    public DeleteResourceRequest2(EventContext context, String domainName, String resourceName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    /**
     * The session that openConnection returns is passed to both registerAssemblers and
     * createOutgoing, so it must be opened first. The assembler is registered on that session
     * before the message goes out.
     */
    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(DeleteResourceMsg.createOutgoing(session, domainName, resourceName));
    }
}
