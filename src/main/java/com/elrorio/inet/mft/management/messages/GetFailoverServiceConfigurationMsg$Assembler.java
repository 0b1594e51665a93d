package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
    @Override
    public int getMessageType() {
        return 26;
    }

    @Override
    public Class getMessageClass() {
        if (GetFailoverServiceConfigurationMsg.messageClass == null) {
            GetFailoverServiceConfigurationMsg.messageClass = GetFailoverServiceConfigurationMsg.loadClass(strings[0]);
            return GetFailoverServiceConfigurationMsg.messageClass;
        }
        return GetFailoverServiceConfigurationMsg.messageClass;
    }

    @Override
    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        Assert.areEqual(this.getMessageClass(), managerMsg.getClass(), strings[1]);
    }

    @Override
    public ManagerMsg restore(Session session, long l, InputStream inputStream) throws IOException {
        return new GetFailoverServiceConfigurationMsg(session, l);
    }

    private static char[] toCharBuffer(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] ^= 0x10;
        }
        return cArray;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cArray) {
        for (int i = 0; i < cArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 16;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        return new String(cArray).intern();
    }

    private static final String[] strings = {decode(toCharBuffer("")), decode(toCharBuffer(""))};
}
