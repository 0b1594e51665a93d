package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreDomainMsg$Assembler implements ManagerMsgAssembler {
    private static final String strings = decodeString(decodeChars(""));

    public int getMessageType() {
        return 32;
    }

    public Class getMessageClass() {
        return StoreDomainMsg.storeDomainMsgClass == null
                ? (StoreDomainMsg.storeDomainMsgClass = StoreDomainMsg.classForName(strings))
                : StoreDomainMsg.storeDomainMsgClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        XmlObjectAssembler.store(((StoreDomainMsg) message).getDescriptor(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        var descriptor = (DomainDescriptor) XmlObjectAssembler.restore(in);
        return new StoreDomainMsg(session, id, descriptor);
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        if (x.length == 1)
            x[0] ^= 50;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] str = x;
        int len = str.length;
        for (int index = 0; len > index; index++) {
            str[index] = (char) (str[index] ^ ((index % 5 == 0)
                    ? 92
                    : (index % 5 == 1)
                    ? 72
                    : (index % 5 == 2)
                    ? 81
                    : (index % 5 == 3)
                    ? 117
                    : 50));
        }
        return new String(str).intern();
    }
}
