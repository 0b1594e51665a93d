package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccessRulesMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return TYPE;
    }

    public Class getMessageClass() {
        return AccessRulesMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        IPAccessRule rules[] = ((AccessRulesMsg) msg).getRules();
        XmlObjectAssembler.store(rules, stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        IPAccessRule rules[] = (IPAccessRule[]) XmlObjectAssembler.restore(stream);
        return new AccessRulesMsg(session, id, rules);
    }

    private static final int TYPE = 91;
}
