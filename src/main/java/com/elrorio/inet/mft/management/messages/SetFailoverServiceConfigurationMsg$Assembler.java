package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 28;
    }

    public Class getMessageClass() {
        return SetFailoverServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream dataStream) throws IOException {
        XmlObjectAssembler.store(((SetFailoverServiceConfigurationMsg) (msg)).getConfiguration(), dataStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        FailoverServiceConfiguration configuration = ((FailoverServiceConfiguration) (XmlObjectAssembler.restore(stream)));
        return new SetFailoverServiceConfigurationMsg(session, id, configuration);
    }
}
