/*
 * A management task that sends an EmailServiceConfiguration together with a Properties object to
 * the server. When run, it opens a session, registers the SetEmailServiceConfigurationMsg
 * assembler, and sends one message.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public final class SetEmailServiceConfigurationRequest extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetEmailServiceConfigurationMsg.Assembler() };

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    public SetEmailServiceConfigurationRequest(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        // Properties is mutable and only its reference is stored. Entries the caller adds or
        // removes before execute runs are what createOutgoing receives.
        this.properties = properties;
    }

    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SetEmailServiceConfigurationMsg.createOutgoing(session, configuration, properties));
    }
}
