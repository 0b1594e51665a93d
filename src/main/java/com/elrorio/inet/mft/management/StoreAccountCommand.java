/*
 * Stores an account under a name by sending a StoreAccountMsg over a freshly opened session. The
 * constructor keeps the non-null name and account. execute registers the single StoreAccountMsg
 * assembler, then sends the message without waiting for any reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreAccountCommand extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = { new StoreAccountMsg.Assembler() };

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String accountName;
    private final Account account;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public StoreAccountCommand(EventContext eventContext, String accountName, Account account) {
        super(eventContext);

        // Each argument is passed to Assert.notNull before it is stored, so a null name or account
        // is caught when the command is built, not at execute.
        Assert.notNull(accountName);
        this.accountName = accountName;

        Assert.notNull(account);
        this.account = account;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // Both stored values go into one outgoing message; with no reply awaited, a normal return
        // shows only that sendMessage returned.
        sendMessage(StoreAccountMsg.createOutgoing(session, accountName, account));
    }
}
