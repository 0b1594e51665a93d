/*
 * Sends a delete-report message naming a report of a domain. It opens a session, registers the
 * DeleteReportMsg assembler on it, and then sends.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class ConnectionJob extends ManagerTask {
    /**
     * One static array, shared by every instance of this task.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteReportMsg.Assembler() };

    private final String domainName;
    private final String reportName;

    public ConnectionJob(EventContext context, String domainName, String reportName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(reportName);
        this.reportName = reportName;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // The session that is opened is also passed to createOutgoing, which builds the message.
        sendMessage(DeleteReportMsg.createOutgoing(session, domainName, reportName));
    }
}
