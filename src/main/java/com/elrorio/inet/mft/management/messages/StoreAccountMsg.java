/*
 * Carries an Account to be stored under a named domain, together with its stream codec and handler
 * callback. createOutgoing requests an id from the session. The constructor checks both the domain
 * name and the account with Assert.notNull. The nested Assembler writes the domain name and then
 * the account through XmlObjectAssembler, and restore reads them back in that same order before
 * calling the constructor. accept hands the message to a StoreAccountMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountMsg extends ManagerMsg {

    /**
     * Both fields are final and set once in the constructor. getAccount returns the same reference
     * that was stored, so callers share that Account object.
     */
    private final String domainName;
    private final Account account;


    public static StoreAccountMsg createOutgoing(Session session, String domainName, Account account) {
        return new StoreAccountMsg(session, new GetIdRequest(session).fire().getId(), domainName, account);
    }


    /**
     * The domain parameter fills domainName. restore also comes through here with the id it was
     * given.
     */
    public StoreAccountMsg(Session session, long id, String domain, Account account) {
        super(session, id);
        Assert.notNull(domain);
        this.domainName = domain;
        Assert.notNull(account);
        this.account = account;
    }


    public String getDomainName() {
        return domainName;
    }

    public Account getAccount() {
        return account;
    }


    public String getName() {
        return encodedStrings[0];
    }


    /**
     * Appends entry 1 and then the id directly; for example, id 1005 gives the entry immediately
     * followed by "1005".
     */
    public String getParametersString() {
        return new StringBuffer()
                            .append(encodedStrings[1])
                            .append(id)
                            .toString();
    }


    protected void accept(EventHandler eventHandler) {
        ((StoreAccountMsg.Handler)eventHandler).handle(this);
    }


    private final static String[] encodedStrings = {
            decodeString(decodeToChars("")),
            decodeString(decodeToChars(""))
    };

    /**
     * For a one-char input the net XOR is 0x1f ^ 0x52 = 0x4d.
     */
    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x1f;
        return chars;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int k = 0;
            switch(i % 5) {
                case 0 : k = 0x52; break;
                case 1 : k = 0x39; break;
                case 2 : k = 0x4d; break;
                case 3 : k = 0x42; break;
                default  : k = 0x1f;
            }
            chars[i] = (char)(chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    public static class Assembler implements ManagerMsgAssembler {

        public int getMessageType() {
            return 42;
        }


        public Class getMessageClass() {
            return StoreAccountMsg.class;
        }


        /**
         * The order is fixed: domain name first, account second. restore reads in the same order,
         * so changing either side alone breaks the round trip.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
            StoreAccountMsg storeAccountMsg = (StoreAccountMsg) managerMsg;
            ByteBlock.writeEncodedString(storeAccountMsg.getDomainName(), encodedStrings[1], outputStream);
            XmlObjectAssembler.store(storeAccountMsg.getAccount(), outputStream);
        }


        public ManagerMsg restore(Session session, long messageId, InputStream inputStream) throws IOException {
            String domain = ByteBlock.readEncodedString(inputStream, encodedStrings[1]);
            // The cast expects the XML payload to restore as an Account; any other type fails with
            // ClassCastException.
            Account account = (Account) XmlObjectAssembler.restore(inputStream);
            return new StoreAccountMsg(session, messageId, domain, account);
        }


        private final static String[] encodedStrings = {
                decodeString(decodeToChars("")),
                decodeString(decodeToChars(""))
        };

        /**
         * Here the extra key 0x41 also equals the index-0 key, so a one-char entry is XORed twice
         * with 0x41 and comes out unchanged.
         */
        private static char[] decodeToChars(String str) {
            char[] chars = str.toCharArray();
            if(chars.length == 1) chars[0] ^= 0x41;
            return chars;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decodeString(char[] chars) {
            for (int i = 0, l = chars.length; i < l; i++) {
                int k = 0;
                switch(i % 5) {
                    case 0 : k = 0x41; break;
                    case 1 : k = 0x1e; break;
                    case 2 : k = 0x4a; break;
                    case 3 : k = 0x6d; break;
                    default  : k = 0x41;
                }
                chars[i] = (char)(chars[i] ^ k);
            }
            return new String(chars).intern();
        }
    }

    public interface Handler extends EventHandler {

        void handle(StoreAccountMsg storeAccountMsg);
    }
}
