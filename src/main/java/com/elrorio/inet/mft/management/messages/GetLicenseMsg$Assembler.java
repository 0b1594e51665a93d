package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLicenseMsg$Assembler implements ManagerMsgAssembler {

    //region Fields
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
    //endregion

    public int getMessageType() {
        return 16;
    }

    public Class getMessageClass() {
        return GetLicenseMsg.licenseMsgClass == null ? (GetLicenseMsg.licenseMsgClass = GetLicenseMsg.loadClass(strings[1])) : GetLicenseMsg.licenseMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
        Assert.areEqual(this.getMessageClass(), msg.getClass(), strings[0]);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        return new GetLicenseMsg(session, id);
    }

    // First step of decoding the obfuscated string literals
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u0017';
        }
        return chars;
    }

    // Second step: XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 117;
                    continue;
                case 1:
                    chars[i] ^= 113;
                    continue;
                case 2:
                    chars[i] ^= 39;
                    continue;
                case 3:
                    chars[i] ^= 122;
                    continue;
                default:
                    chars[i] ^= 23;
            }
        }

        return new String(chars).intern();
    }

}
