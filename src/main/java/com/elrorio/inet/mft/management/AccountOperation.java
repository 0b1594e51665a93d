/*
 * Opens a session, registers the KickUserMsg assembler on it, and sends one kick-user message for
 * an account of a domain. The disableAccount flag is passed along in that message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class AccountOperation extends ManagerTask {
    /**
     * Static, so every instance shares this one array of assemblers.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new KickUserMsg.Assembler() };

    private final String domainName;
    private final String accountName;
    private final boolean disableAccount;

    public AccountOperation(EventContext context, String domainName, String accountName, boolean disableAccount) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // Assemblers are registered before the message is sent, so the session already has them
        // when the message goes out.
        sendMessage(KickUserMsg.createOutgoing(session, domainName, accountName, disableAccount));
    }
}
