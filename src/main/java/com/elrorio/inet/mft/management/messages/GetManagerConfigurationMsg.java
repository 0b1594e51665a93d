package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetManagerConfigurationMsg extends ManagerMsg {

    //region Fields
    static Class managerConfigurationMsgClass;
    private static final String[] strings = {decodeString(xorChars("")), decodeString(xorChars(""))};
    //endregion

    public static GetManagerConfigurationMsg createOutgoing(Session session) {
        return new GetManagerConfigurationMsg(session, new GetIdRequest(session).fire().getId());
    }

    public GetManagerConfigurationMsg(Session session, long id) {
        super(session, id);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return strings[1] + id;
    }

    protected void accept(EventHandler eventHandler) {
        ((GetManagerConfigurationMsg$Handler) eventHandler).handle(this);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding the obfuscated string literals
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u001c';
        }
        return chars;
    }

    // Second step: XOR each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int i = 0;
        for (int len = chars.length; i < len; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] ^= 69;
                    continue;
                case 1:
                    chars[i] ^= 80;
                    continue;
                case 2:
                    chars[i] ^= 95;
                    continue;
                case 3:
                    chars[i] ^= 51;
                    continue;
                default:
                    chars[i] ^= 28;
            }
        }

        return new String(chars).intern();
    }

}
