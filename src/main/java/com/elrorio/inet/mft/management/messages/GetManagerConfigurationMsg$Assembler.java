package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {

    //region Fields
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
    //endregion

    public int getMessageType() {
        return 7;
    }

    public Class getMessageClass() {
        return GetManagerConfigurationMsg.managerConfigurationMsgClass == null ? (GetManagerConfigurationMsg.managerConfigurationMsgClass = GetManagerConfigurationMsg.loadClass(strings[0])) : GetManagerConfigurationMsg.managerConfigurationMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
        Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[1]);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        return new GetManagerConfigurationMsg(session, id);
    }

    // First step of decoding the obfuscated string literals
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'x';
        }
        return chars;
    }

    // Second step: XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 41;
                    continue;
                case 1:
                    chars[i] ^= 113;
                    continue;
                case 2:
                    chars[i] ^= 30;
                    continue;
                case 3:
                    chars[i] ^= 22;
                    continue;
                default:
                    chars[i] ^= 120;
            }
        }

        return new String(chars).intern();
    }

}
