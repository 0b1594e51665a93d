package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultConfigurationsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 22;
    }

    public Class getMessageClass() {
        return DefaultConfigurationsMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        Configuration configurations[] = ((DefaultConfigurationsMsg) msg).getConfigurations();
        XmlObjectAssembler.store(configurations, stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        Configuration configurations[] = (Configuration[]) XmlObjectAssembler.restore(stream);
        return new DefaultConfigurationsMsg(session, id, configurations);
    }
}
