/*
 * Carries a domain name and an account name as a ManagerMsg bound to a Session. createOutgoing
 * fires a GetIdRequest for a fresh id and builds the message, while the nested Assembler writes
 * both names to a stream and restore reads them back in the same order under an id the caller
 * supplies. Receipt reaches a Handler through accept, and getName and getParametersString take
 * their text from a static string table built when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountMsg extends ManagerMsg {

    private final String domainName;
    private final String accountName;
    /**
     * Class cache that Assembler.getMessageClass fills on its first call; it stays null until
     * then.
     */
    static Class class$com$elrorio$inet$mft$management$messages$DeleteAccountMsg;

    /**
     * Each call fires one GetIdRequest and uses the id it returns; messages read from a stream get
     * their id through Assembler.restore instead.
     */
    public static DeleteAccountMsg createOutgoing(Session session, String domainName, String accountName) {
        return new DeleteAccountMsg(session, new GetIdRequest(session).fire()
                .getId(), domainName, accountName);
    }

    /**
     * Both names must be non-null for outgoing and restored messages alike, because restore also
     * builds through this constructor.
     */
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

    /**
     * Interleaves table labels with the fields in a fixed order: for id 7, domain "d" and account
     * "a" the result is strings[3] + "7" + strings[2] + "d" + strings[1] + "a", with the long
     * appended in decimal.
     */
    public String getParametersString() {
        return new StringBuffer().append(strings[3]).append(id).append(strings[2]).append(domainName).append(strings[1]).append(accountName).toString();
    }

    /**
     * The handler must implement DeleteAccountMsg.Handler; any other EventHandler makes this cast
     * throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteAccountMsg.Handler) handler).handle(this);
    }

    /**
     * Loads a class by name and rethrows a missing class as NoClassDefFoundError, keeping the
     * ClassNotFoundException as its cause.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input is XORed here with 93 and then with 119 at position 0 in decodeString;
     * longer inputs pass through unchanged.
     */
    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 93;
        }
        return ac;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char ac[]) {
        // The key cycles with the index modulo 5: index 7 gives 7 % 5 = 2 and key 38, while
        // indices 3 and 4 both use 93.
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

    /**
     * Entry 0 serves getName and entries 1 to 3 serve getParametersString.
     */
    private static final String strings[] = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * Has its own strings table, so every strings reference inside it reads Assembler.strings and
     * not the outer table.
     */
    public static class Assembler
        implements ManagerMsgAssembler {

        public int getMessageType() {
            return 43;
        }

        /**
         * The first call resolves the class named by Assembler.strings[0] and stores it in the
         * outer cache; later calls return the cached Class.
         */
        public Class getMessageClass() {
            return DeleteAccountMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountMsg != null ? DeleteAccountMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountMsg : (DeleteAccountMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountMsg = DeleteAccountMsg.class$(strings[0]));
        }

        /**
         * Writes the domain first and the account second, each with Assembler.strings[1] as the
         * middle argument; restore must match this order and argument or the names come back
         * swapped.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream)
            throws IOException {
            DeleteAccountMsg deleteMsg = (DeleteAccountMsg)managerMsg;
            ByteBlock.writeEncodedString(deleteMsg.getDomainName(), strings[1], outputStream);
            ByteBlock.writeEncodedString(deleteMsg.getAccountName(), strings[1], outputStream);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream inputStream)
            throws IOException {
            String domain = ByteBlock.readEncodedString(inputStream, strings[1]);
            String account = ByteBlock.readEncodedString(inputStream, strings[1]);
            return new DeleteAccountMsg(session, messageId, domain, account);
        }

        private static char[] stringToChars(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) {
                ac[0] ^= 118;
            }
            return ac;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decodeString(char ac[]) {
            // Index 5 wraps back to key 55, and index 2 uses 33.
            for(int j = 0; j < ac.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 55;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 33;
                        break;
                    case 3:
                        key = 83;
                        break;
                    default:
                        key = 118;
                        break;
                }
                ac[j] ^= key;
            }

            return (new String(ac)).intern();
        }

        public Assembler() {
        }

        /**
         * Entry 0 names the class for getMessageClass; entry 1 goes to every read and write.
         */
        private static final String strings[] = {
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
        };

    }

    /**
     * Callback that accept invokes with the received message.
     */
    public interface Handler extends EventHandler {

        void handle(DeleteAccountMsg deleteAccountMsg);
    }
}
