package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final String templateName;
    static Class class$com$elrorio$inet$mft$management$messages$DeleteAccountTemplateMsg;

    public DeleteAccountTemplateMsg(Session session, long id, String domainName, String templateName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    public static DeleteAccountTemplateMsg createOutgoing(Session session, String domainName, String templateName) {
        return new DeleteAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, templateName);
    }

    public String getDomainName() {
        return domainName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[2]).append(id).append(strings[1]).append(domainName).append(strings[0]).append(templateName).toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((DeleteAccountTemplateMsg$Handler) eventhandler).handle(this);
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
            ac[0] ^= 81;
        }
        return ac;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char ac[]) {
        for(int j = 0; j < ac.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 81;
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
