/*
 * Carries an AccountTemplate to be stored under a named domain, together with its stream codec and
 * handler callback. createOutgoing draws an id from a GetIdRequest on the session, and the
 * constructor checks the domain name and the template with Assert.notNull. The nested Assembler
 * writes the domain name and then the template via XmlObjectAssembler, and restore reads them in
 * the same order. The outer class and the Assembler each hold a private two-entry string table
 * decoded at class initialization with different XOR keys, and the Assembler's table shadows the
 * outer one.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final AccountTemplate template;

    /**
     * Each call fires one GetIdRequest. restore reuses the constructor directly with an id it is
     * given.
     */
    public static StoreAccountTemplateMsg createOutgoing(Session session, String domainName, AccountTemplate template) {
        return new StoreAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, template);
    }

    public StoreAccountTemplateMsg(Session session, long id, String domainName, AccountTemplate template) {
        super(session, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(template);
        this.template = template;
    }

    public String getDomainName() {
        return domainName;
    }

    public AccountTemplate getTemplate() {
        return template;
    }

    /**
     * The name comes from entry 1, and the parameters string is entry 0 plus the id; for example,
     * id 3 yields the entry followed by "3".
     */
    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        return new StringBuffer()
                               .append(encodedStrings[0])
                               .append(id)
                               .toString();
    }

    protected void accept(EventHandler eventHandler) {
        ((StoreAccountTemplateMsg.Handler) eventHandler).handle(this);
    }


    private final static String[] encodedStrings = {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    /**
     * For a one-char input the net XOR is 0x17 ^ 0x52 = 0x45.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x17;
        return chars;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k = 0;
            switch(i % 5) {
                case 0 : k = 0x52; break;
                case 1 : k = 0x6; break;
                case 2 : k = 0x1e; break;
                case 3 : k = 0x55; break;
                default  : k = 0x17;
            }
            chars[i] = (char)(chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 44;
        }


        public Class getMessageClass() {
            return StoreAccountTemplateMsg.class;
        }


        /**
         * Uses table entry 0 for the domain string, whereas StoreAccountMsg's assembler uses entry
         * 1. restore also uses entry 0 here, and the two must stay matched.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            StoreAccountTemplateMsg storeTemplateMsg = (StoreAccountTemplateMsg) managerMsg;
            ByteBlock.writeEncodedString(storeTemplateMsg.getDomainName(), encodedStrings[0], outputStream);
            XmlObjectAssembler.store(storeTemplateMsg.getTemplate(), outputStream);
        }


        public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
            String domain = ByteBlock.readEncodedString(inputStream, encodedStrings[0]);
            // The template is read only after the domain string, mirroring store. A payload that
            // is not an AccountTemplate fails on this cast.
            AccountTemplate template = (AccountTemplate) XmlObjectAssembler.restore(inputStream);
            return new StoreAccountTemplateMsg(session, id, domain, template);
        }

        private final static String[] encodedStrings = {
                decodeString(decodeToChars("")),
                decodeString(decodeToChars(""))
        };

        private static char[] decodeToChars(String str) {
            char[] chars = str.toCharArray();
            if(chars.length == 1) chars[0] ^= 0x47;
            return chars;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decodeString(char[] chars) {
            // The key for index i is chosen by i % 5; for example, index 6 gives 1 and key 0x3a.
            // None of these five keys matches the outer class's, so the two tables decode
            // independently.
            for (int i = 0, l = chars.length; i < l; i++) {
                int k = 0;
                switch(i % 5) {
                    case 0 : k = 0x72; break;
                    case 1 : k = 0x3a; break;
                    case 2 : k = 0x68; break;
                    case 3 : k = 0x45; break;
                    default  : k = 0x47;
                }
                chars[i] = (char)(chars[i] ^ k);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Any handler passed to accept must implement this interface, or the cast there fails.
     */
    public interface Handler extends EventHandler {

        void handle(StoreAccountTemplateMsg storeAccountTemplateMsg);
    }
}
