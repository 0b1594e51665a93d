package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetGroupsMsg$Assembler implements ManagerMsgAssembler {
    @Override
    public int getMessageType() {
        return 50;
    }

    @Override
    public Class getMessageClass() {
        if (GetGroupsMsg.messageClass == null) {
            GetGroupsMsg.messageClass = GetGroupsMsg.loadClass(strings[1]);
            return GetGroupsMsg.messageClass;
        }
        return GetGroupsMsg.messageClass;
    }

    @Override
    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        ByteBlock.writeEncodedString(((GetGroupsMsg)managerMsg).getDomainName(), strings[0], outputStream);
    }

    @Override
    public ManagerMsg restore(Session session, long l, InputStream inputStream) throws IOException {
        String string = ByteBlock.readEncodedString(inputStream, strings[0]);
        return new GetGroupsMsg(session, l, string);
    }

    private static char[] toCharBuffer(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] ^= 0xD;
        }
        return cArray;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cArray) {
        for (int i = 0; i < cArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 13;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        return new String(cArray).intern();
    }

    private static final String[] strings = {decode(toCharBuffer("")), decode(toCharBuffer(""))};
}
