package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 9;
    }

    public Class getMessageClass() {
        return SetManagerConfigurationMsg.class;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        SetManagerConfigurationMsg setManagerConfigurationMsg = (SetManagerConfigurationMsg) message;
        XmlObjectAssembler.store(setManagerConfigurationMsg.getConfiguration(), os);
    }

    public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
        ManagerConfiguration configuration = (ManagerConfiguration) XmlObjectAssembler.restore(is);
        return new SetManagerConfigurationMsg(session, id, configuration);
    }
}
