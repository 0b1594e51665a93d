/*
 * Sends a delete-group message for a group of a domain. It opens a session, registers the
 * DeleteGroupMsg assembler on it, and sends the message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteGroupRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteGroupMsg.Assembler() };

    private final String domainName;
    private final String groupName;

    public DeleteGroupRequest(EventContext context, String domainName, String groupName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // A null group name fails at construction, before any connection is opened.
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The same session is used both to register the assemblers and to build this message.
        sendMessage(DeleteGroupMsg.createOutgoing(session, domainName, groupName));
    }
}
