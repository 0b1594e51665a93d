package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBDriversMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 19;
    }

    public Class getMessageClass() {
        return DBDriversMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        String drivers[] = ((DBDriversMsg) msg).getDrivers();
        XmlObjectAssembler.store(drivers, stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        String drivers[] = (String[]) XmlObjectAssembler.restore(stream);
        return new DBDriversMsg(session, id, drivers);
    }
}
