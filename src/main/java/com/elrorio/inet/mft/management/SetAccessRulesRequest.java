/*
 * A management task that sends a domain's list of IP access rules to the server in one
 * SetAccessRulesMsg, over a session opened when the task runs.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetAccessRulesRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetAccessRulesMsg.Assembler() };

    private final String domainName;
    private final IPAccessRule[] rules;

    public SetAccessRulesRequest(EventContext context, String domainName, IPAccessRule[] rules) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        // Only the array reference is kept; it is not copied. Changes the caller makes to the
        // array before execute runs therefore reach createOutgoing.
        this.rules = rules;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetAccessRulesMsg.createOutgoing(session, domainName, rules));
    }
}
