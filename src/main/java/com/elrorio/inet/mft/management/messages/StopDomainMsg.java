package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StopDomainMsg extends ManagerMsg {

    private final String domainName;

    public static StopDomainMsg createOutgoing(Session session, String domainName) {
        return new StopDomainMsg(session, new GetIdRequest(session).fire().getId(), domainName);
    }

    public StopDomainMsg(Session session, long id, String domainName) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        return new StringBuffer()
                             .append(encodedStrings[1])
                             .append(id)
                             .toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((StopDomainMsg$Handler) eventHandler).handle(this);
    }


    private final static String[] encodedStrings = {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x24;
        return chars;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k = 0;
            switch(i % 5) {
                case 0 : k = 0x48; break;
                case 1 : k = 0x68; break;
                case 2 : k = 0x12; break;
                case 3 : k = 0x79; break;
                default  : k = 0x24;
            }
            chars[i] = (char)(chars[i] ^ k);
        }
        return new String(chars).intern();
    }
}
