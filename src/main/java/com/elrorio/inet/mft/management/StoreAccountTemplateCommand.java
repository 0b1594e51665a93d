/*
 * Stores an account template under a name by sending a StoreAccountTemplateMsg over a freshly
 * opened session. The constructor keeps a non-null template name and template. execute registers
 * the single StoreAccountTemplateMsg assembler and sends the message without awaiting or keeping
 * any reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreAccountTemplateMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreAccountTemplateCommand extends ManagerTask {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final ManagerMsgAssembler[] assemblers = { new StoreAccountTemplateMsg.Assembler() };

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String templateName;
    private final AccountTemplate accountTemplate;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public StoreAccountTemplateCommand(EventContext eventContext, String templateName, AccountTemplate accountTemplate) {
        super(eventContext);

        // Both arguments are checked with Assert.notNull before assignment, so a null is caught at
        // construction rather than when execute builds the message.
        Assert.notNull(templateName);
        this.templateName = templateName;

        Assert.notNull(accountTemplate);
        this.accountTemplate = accountTemplate;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // This is a one-way send, so no reply class is looked up or cached, unlike the query tasks
        // in this package.
        sendMessage(StoreAccountTemplateMsg.createOutgoing(session, templateName, accountTemplate));
    }
}
