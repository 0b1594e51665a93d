package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.ByteBlock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteResourceMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {decodeString(toKeyedChars("")),
            decodeString(toKeyedChars(""))};

    public static final int MESSAGE_TYPE = 61;

    public int getMessageType() {
        return MESSAGE_TYPE;
    }
    public Class getMessageClass() {
        return DeleteResourceMsg.deleteResourceMsgClass == null
                ? (DeleteResourceMsg.deleteResourceMsgClass = DeleteResourceMsg.classForName(strings[1]))
                : DeleteResourceMsg.deleteResourceMsgClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        DeleteResourceMsg deleteMsg = (DeleteResourceMsg) message;
        ByteBlock.writeEncodedString(deleteMsg.getDomainName(), strings[0], out);
        ByteBlock.writeEncodedString(deleteMsg.getResourceName(), strings[0], out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException {
        String domainName = ByteBlock.readEncodedString(in, strings[0]);
        String resourceName = ByteBlock.readEncodedString(in, strings[0]);

        return new DeleteResourceMsg(session, id, domainName, resourceName);
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();

        final int KEY = 0x17;
        if (chars.length == 1) {
            chars[0] ^= (char) KEY;
        }

        return chars;
    }

    private static String decodeString(final char[] bs) {
        int i = 0;
        for (int n = bs.length; i < n; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 0x7c /* | */ ;
                    break;
                case 1:
                    xor = 0x18 ;
                    break;
                case 2:
                    xor = 0x5c /* \ */ ;
                    break;
                case 3:
                    xor = 0x3c /* < */ ;
                    break;
                default:
                    xor = 0x17;
                    break;
            }
            bs[i] ^= (char) xor;
        }
        return new String(bs).intern();
    }
}
