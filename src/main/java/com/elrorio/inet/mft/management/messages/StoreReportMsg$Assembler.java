package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreReportMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = new String[2];
    static {
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
    }

    public int getMessageType() {
        return 102;
    }

    public Class getMessageClass() {
        return StoreReportMsg.storeReportMsgClass == null
                ? (StoreReportMsg.storeReportMsgClass = StoreReportMsg.classForName(strings[1]))
                : StoreReportMsg.storeReportMsgClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        var StoreReportMsg = (StoreReportMsg) message;
        ByteBlock.writeEncodedString(StoreReportMsg.getDomainName(), strings[0], out);
        XmlObjectAssembler.store(StoreReportMsg.getReport(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        var domainName = ByteBlock.readEncodedString(in, strings[0]);
        var report = (Report) XmlObjectAssembler.restore(in);
        return new StoreReportMsg(session, id, domainName, report);
    }

    private static char[] decodeChars(String s) {
        char[] x = s.toCharArray();
        if (x.length == 1)
            x[0] ^= 33;
        return x;
    }

    private static String decodeString(char[] x) {
        char[] str = x;
        int len = str.length;
        for (int index = 0; len > index; index++) {
            str[index] = (char) (str[index] ^ ((index % 5 == 0)
                    ? 13
                    : (index % 5 == 1)
                    ? 53
                    : (index % 5 == 2)
                    ? 112
                    : (index % 5 == 3)
                    ? 75
                    : 33));
        }
        return new String(str).intern();
    }
}
