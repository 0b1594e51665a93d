/*
 * Carries a domain name, an account name and a disable-account flag as a manager message.
 * createOutgoing gets a fresh id through a GetIdRequest before building the message, while the
 * public constructor takes the id directly, as restore does. The nested Assembler writes the two
 * names as encoded strings and then the flag, and reads them back in that same order. accept hands
 * the message to a KickUserMsg.Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KickUserMsg extends ManagerMsg {
    private final String domainName;
    private final String accountName;
    private final boolean disableAccount;

    public static KickUserMsg createOutgoing(Session session, String domainName, String accountName, boolean disableAccount) {  // factory method
        // Each call fires a new GetIdRequest on the session, so the id comes from the session and
        // not from the caller.
        long id = new GetIdRequest(session).fire().getId();

        return new KickUserMsg(session, id, domainName, accountName, disableAccount);
    }

    public KickUserMsg(Session session, long id, String domainName, String accountName, boolean disableAccount) {
        super(session, id);
        // Both names go through Assert.notNull; the flag is a primitive and needs no check.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(accountName);
        this.accountName = accountName;
        this.disableAccount = disableAccount;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean getDisableAccount() {
        return disableAccount;
    }

    public String getName() {
        return lookupStrings[0];
    }

    public String getParametersString() {
        // The id comes first, then the domain, account and flag, each preceded by its own table
        // entry in the order 2, 4, 1, 3. The boolean prints as true or false.
        return lookupStrings[2] + id + lookupStrings[4] + domainName + lookupStrings[1] +
               accountName + lookupStrings[3] + disableAccount;
    }

    protected void accept(EventHandler handler) {
        KickUserMsg.Handler h = (KickUserMsg.Handler) handler;

        h.handle(this);
    }

    public static class Assembler implements ManagerMsgAssembler {
        public int getMessageType() {
            // Type code 150 is what this assembler reports alongside the class from
            // getMessageClass.
            return 150;
        }

        public Class getMessageClass() {
            // Here lookupStrings means Assembler's own two-entry table, which hides the outer
            // five-entry one; entry 1 is the class name given to loadClass.
            if (kickUserMsgClass == null)
                kickUserMsgClass = loadClass(lookupStrings[1]);

            return kickUserMsgClass;
        }

        public void store(ManagerMsg msg, OutputStream out) throws IOException {
            KickUserMsg m = (KickUserMsg)msg;

            // Entry 0 of Assembler's table is passed as the encoding for both names, and restore
            // passes the same entry, so the bytes are read back the way they were written.
            ByteBlock.writeEncodedString(m.getDomainName(), lookupStrings[0], out);
            ByteBlock.writeEncodedString(m.getAccountName(), lookupStrings[0], out);
            BooleanValue.writeValue(m.getDisableAccount(), out);
        }

        public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
            String domainName = ByteBlock.readEncodedString(in, lookupStrings[0]);
            String accountName = ByteBlock.readEncodedString(in, lookupStrings[0]);
            // Reads follow store's order exactly: domain, account, then the flag. Any change to
            // one method must be made in the other.
            boolean disableAccount = BooleanValue.readValue(in);

            return new KickUserMsg(session, id, domainName, accountName, disableAccount);
        }

        private static char[] toXorKeyChars(String str) {
            char[] key = str.toCharArray();
            if (key.length == 1)
                key[0] ^= 65;
            return key;
        }

        // Decodes an embedded string with a rotating XOR key
        private static String decryptString(char[] banner) {
            char[] e = banner;
            int length = banner.length;

            for(int i = 0; length > i; ++i) {
                char c = e[i];

                byte key;
                switch(i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = '\u001e';
                    break;
                case 2:
                    key = '\u001a';
                    break;
                case 3:
                    key = 'p';
                    break;
                default:
                    key = 'A';
                }

                e[i] = (char)(c ^ key);
            }

            return (new String(e)).intern();
        }

        /**
         * Class initialization runs these two calls once, before getMessageClass, store or restore
         * can first read the table.
         */
        private static final String[] lookupStrings = new String[] {
                decryptString(toXorKeyChars("")),
                decryptString(toXorKeyChars(""))};
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    static Class kickUserMsgClass;
    /**
     * getName reads entry 0, and getParametersString reads entries 1 to 4; no other outer method
     * uses this table.
     */
    private static final String[] lookupStrings = new String[] {
            decryptString(toXorKeyChars("")),
            decryptString(toXorKeyChars("")),
            decryptString(toXorKeyChars("")),
            decryptString(toXorKeyChars("")),
            decryptString(toXorKeyChars(""))};

    private static char[] toXorKeyChars(String str) {
        char[] key = str.toCharArray();
        // Only a one-character string is altered, by XOR with 26; all others pass through
        // unchanged.
        if (key.length == 1)
            key[0] ^= 26;
        return key;
    }

    // Decodes an embedded string with a rotating XOR key
    private static String decryptString(char[] banner) {
        char[] e = banner;
        int length = banner.length;

        for(int i = 0; length > i; ++i) {
            char c = e[i];

            byte key;
            // For i = 9, 9 % 5 is 4, which falls through to the default key 26; each other
            // remainder has its own case.
            switch(i % 5) {
            case 0:
                key = 29;
                break;
            case 1:
                key = '}';
                break;
            case 2:
                key = 'y';
                break;
            case 3:
                key = ',';
                break;
            default:
                key = 26;
            }

            e[i] = (char)(c ^ key);
        }

        // The result is interned, so repeated equal values share one String instance.
        return (new String(e)).intern();
    }

    public interface Handler extends EventHandler {

        void handle(KickUserMsg kickUserMsg);
    }
}
