package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteAccountMsg extends ManagerMsg {

    private final String domainName;
    private final String accountName;
    static Class class$com$elrorio$inet$mft$management$messages$DeleteAccountMsg;

    public static DeleteAccountMsg createOutgoing(Session session, String domainName, String accountName) {
        return new DeleteAccountMsg(session, new GetIdRequest(session).fire()
                .getId(), domainName, accountName);
    }

    public DeleteAccountMsg(Session session, long id, String domainName, String accountName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(accountName);
        this.accountName = accountName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[3]).append(id).append(strings[2]).append(domainName).append(strings[1]).append(accountName).toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((DeleteAccountMsg$Handler) eventhandler).handle(this);
    }

    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 93;
        }
        return ac;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char ac[]) {
        for(int j = 0; j < ac.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 93;
                    break;
            }
            ac[j] ^= key;
        }

        return (new String(ac)).intern();
    }

    private static final String strings[] = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };
}
