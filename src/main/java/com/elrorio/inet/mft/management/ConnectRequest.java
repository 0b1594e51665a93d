/*
 * Sends a delete-account message for one account of a domain, over a session that openConnection
 * opens, after registering the DeleteAccountMsg assembler on it.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class ConnectRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteAccountMsg.Assembler() };

    private final String domainName;
    private final String accountName;

    public ConnectRequest(EventContext context, String domainName, String accountName) {
        super(context);
        // Both names must be non-null; there is no check for empty strings.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        // Runs after openConnection because the assemblers are registered on the session it
        // returns.
        registerAssemblers(session, assemblers);
        sendMessage(DeleteAccountMsg.createOutgoing(session, domainName, accountName));
    }
}
