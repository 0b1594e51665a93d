package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class StopDomainsMsg extends ManagerMsg {

    public static StopDomainsMsg createOutgoing(Session session) {
        return new StopDomainsMsg(session, new GetIdRequest(session).fire().getId());
    }

    public StopDomainsMsg(Session session, long id) {
        super(session, id);
    }


    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        return new StringBuffer()
                                .append(encodedStrings[0])
                                .append(id).toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((StopDomainsMsg$Handler) eventHandler).handle(this);
    }

    private final static String[] encodedStrings = {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x26;
        return chars;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k = 0;
            switch (i % 5) {
                case 0:
                    k = 0x4b;
                    break;
                case 1:
                    k = 0xd;
                    break;
                case 2:
                    k = 0x4b;
                    break;
                case 3:
                    k = 0x27;
                    break;
                default:
                    k = 0x26;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }
}
