package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class GetGroupsMsg extends ManagerMsg {

    public static GetGroupsMsg createOutgoing(Session session, String string) {
        return new GetGroupsMsg(session, new GetIdRequest(session).fire().getId(), string);
    }


    public GetGroupsMsg(Session session, long l, String string) {
        super(session, l);
        Assert.notNull(string);
        this.domainName = string;
    }

    public String getDomainName() {
        return this.domainName;
    }

    public String getName() {
        return strings[0];
    }


    public String getParametersString() {
        return new StringBuffer().append(strings[1]).append(id).toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((GetGroupsMsg$Handler) eventHandler).handle(this);
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharBuffer(String string) {
        char[] cArray = string.toCharArray();
        if (cArray.length == 1) {
            cArray[0] ^= 0x32;
        }
        return cArray;
    }

    // XORs each character with a key chosen by its position
    private static String decode(char[] cArray) {
        for (int i = 0; i < cArray.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 50;
                    break;
            }
            cArray[i] = (char) (cArray[i] ^ key);
        }
        return new String(cArray).intern();
    }

    static Class messageClass;
    private static final String[] strings;

    static {
        String elements[] = new String[2];
        elements[0] = decode(toCharBuffer(""));
        elements[1] = decode(toCharBuffer(""));
        strings = elements;
    }

    private final String domainName;

}
