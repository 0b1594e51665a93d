package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreMonitorMsg$Assembler implements ManagerMsgAssembler {
    private static final String[] strings = new String[2];
    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
    }

    public int getMessageType() {
        return 140;
    }

    public Class getMessageClass() {
        return StoreMonitorMsg.storeMonitorMsgClass == null
                ? (StoreMonitorMsg.storeMonitorMsgClass = StoreMonitorMsg.classForName(strings[1]))
                : StoreMonitorMsg.storeMonitorMsgClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        var storeMonitorMsg = (StoreMonitorMsg) message;
        ByteBlock.writeEncodedString(storeMonitorMsg.getDomainName(), strings[0], out);
        XmlObjectAssembler.store(storeMonitorMsg.getMonitor(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        var domainName = ByteBlock.readEncodedString(in, strings[0]);
        var monitor = (DirectoryMonitor) XmlObjectAssembler.restore(in);
        return new StoreMonitorMsg(session, id, domainName, monitor);
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        if (x.length == 1)
            x[0] ^= 22;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] str = x;
        int len = str.length;
        for (int index = 0; len > index; index++) {
            str[index] = (char) (str[index] ^ ((index % 5 == 0)
                    ? 85
                    : (index % 5 == 1)
                    ? 35
                    : (index % 5 == 2)
                    ? 108
                    : (index % 5 == 3)
                    ? 53
                    : 22));
        }
        return new String(str).intern();
    }
}
