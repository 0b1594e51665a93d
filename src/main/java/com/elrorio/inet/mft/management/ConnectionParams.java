/*
 * Sends a delete-monitor message naming a monitor of a domain. It opens a session, registers the
 * DeleteMonitorMsg assembler, and then sends the message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class ConnectionParams extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteMonitorMsg.Assembler() };

    private final String domainName;
    private final String monitorName;

    public ConnectionParams(EventContext context, String domainName, String monitorName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // A null monitor name fails here, at construction, and not later when execute runs.
        Assert.notNull(monitorName);
        this.monitorName = monitorName;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        // Registration has to come after openConnection, because it needs that session.
        registerAssemblers(session, assemblers);
        sendMessage(DeleteMonitorMsg.createOutgoing(session, domainName, monitorName));
    }
}
