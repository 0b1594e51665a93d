/*
 * Uploads a web configuration together with tagged properties and a block of raw content to the
 * management server. All three are checked non-null and kept in final fields; execute opens a
 * session, registers the single outgoing assembler and sends them in one SetWebConfigurationMsg
 * with no reply awaited.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

public final class SetWebConfigurationTask extends ManagerTask {
    private static final ManagerMsgAssembler[] assemblers = {
        new SetWebConfigurationMsg.Assembler() };

    private final WebConfiguration configuration;
    private final TaggedProperties[] properties;
    private final byte[] content;

    public SetWebConfigurationTask(EventContext context,
                                   WebConfiguration configuration,
                                   TaggedProperties[] properties,
                                   byte[] content) {
        super(context);

        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(properties);
        // Stored by reference without copying, so the array the caller passed is the one sent and
        // the one getProperties returns.
        this.properties = properties;

        Assert.notNull(content);
        this.content = content;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getProperties() {
        return properties;
    }

    /**
     * Returns the same byte array that execute sends; writing into it changes what is sent if
     * execute has not run yet.
     */
    public byte[] getContent() {
        return content;
    }

    @Override
    protected void execute() throws Exception {
        Session session = openConnection();
        registerAssemblers(session, assemblers);

        sendMessage(
            SetWebConfigurationMsg.createOutgoing(
                session, configuration, properties, content));
    }
}
