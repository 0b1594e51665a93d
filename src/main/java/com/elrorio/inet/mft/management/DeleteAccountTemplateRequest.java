/*
 * Sends a delete-account-template message for a named template of a domain. The
 * DeleteAccountTemplateMsg assembler is registered on a freshly opened session before the message
 * is sent.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteAccountTemplateMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteAccountTemplateRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new DeleteAccountTemplateMsg.Assembler() };

    private final String domainName;
    private final String templateName;

    public DeleteAccountTemplateRequest(EventContext context, String domainName, String templateName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Both names are checked for null at construction, so execute can use them without further
        // checks.
        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        // Any failure in opening, registering or sending leaves execute as an exception.
        sendMessage(DeleteAccountTemplateMsg.createOutgoing(session, domainName, templateName));
    }
}
