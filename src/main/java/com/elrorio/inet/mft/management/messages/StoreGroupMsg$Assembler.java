package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreGroupMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = new String[2];
    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
    }

    public int getMessageType() {
        return 52;
    }

    public Class getMessageClass() {
        return StoreGroupMsg.storeGroupMsgClass == null
                ? (StoreGroupMsg.storeGroupMsgClass = StoreGroupMsg.classForName(strings[0]))
                : StoreGroupMsg.storeGroupMsgClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        var storeGroupMsg = (StoreGroupMsg) message;
        ByteBlock.writeEncodedString(storeGroupMsg.getDomainName(), strings[1], out);
        XmlObjectAssembler.store(storeGroupMsg.getGroup(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        var domainName = ByteBlock.readEncodedString(in, strings[1]);
        var group = (Group) XmlObjectAssembler.restore(in);
        return new StoreGroupMsg(session, id, domainName, group);
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        if (x.length == 1)
            x[0] ^= 72;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] str = x;
        int len = str.length;
        for (int index = 0; len > index; index++) {
            str[index] = (char) (str[index] ^ ((index % 5 == 0)
                    ? 10
                    : (index % 5 == 1)
                    ? 82
                    : (index % 5 == 2)
                    ? 60
                    : (index % 5 == 3)
                    ? 18
                    : 72));
        }
        return new String(str).intern();
    }
}
