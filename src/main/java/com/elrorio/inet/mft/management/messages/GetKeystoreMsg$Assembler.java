package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetKeystoreMsg$Assembler implements ManagerMsgAssembler {

    //region Fields
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
    //endregion

    public int getMessageType() {
        return 13;
    }

    public Class getMessageClass() {
        return GetKeystoreMsg.keystoreMsgClass == null ? (GetKeystoreMsg.keystoreMsgClass = GetKeystoreMsg.loadClass(strings[1])) : GetKeystoreMsg.keystoreMsgClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        Assert.areEqual(this.getMessageClass(), managerMsg.getClass(), strings[0]);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        return new GetKeystoreMsg(session, id);
    }

    // First step of decoding the obfuscated string literals
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '7';
        }
        return chars;
    }

    // Second step: XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 82;
                    continue;
                case 1:
                    chars[i] ^= 78;
                    continue;
                case 2:
                    chars[i] ^= 36;
                    continue;
                case 3:
                    chars[i] ^= 51;
                    continue;
                default:
                    chars[i] ^= 55;
            }
        }

        return new String(chars).intern();
    }

}
