/*
 * Wraps a single domain name in a ManagerMsg tied to a Session. createOutgoing fires a
 * GetIdRequest for the id, while the nested Assembler serialises the one name and restore rebuilds
 * the message under a caller-supplied id. accept passes the message to a Handler, and getName and
 * getParametersString use labels from a string table built once when the class loads.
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

public class DeleteDomainMsg extends ManagerMsg {

    private final String domainName;
    static Class class$com$elrorio$inet$mft$management$messages$DeleteDomainMsg;

    /**
     * The id is whatever the fired GetIdRequest returns; no id is passed in.
     */
    public static DeleteDomainMsg createOutgoing(Session session, String domainName) {
        return new DeleteDomainMsg(session, new GetIdRequest(session).fire()
                .getId(), domainName);
    }

    /**
     * The domain name must be non-null, including names decoded by Assembler.restore.
     */
    public DeleteDomainMsg(Session session, long id, String domainName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Yields strings[1] + id + strings[2] + domain; for id 3 and domain "d" that is strings[1]
        // + "3" + strings[2] + "d".
        return new StringBuffer().append(strings[1]).append(id).append(strings[2]).append(domainName).toString();
    }

    /**
     * Any handler that is not a DeleteDomainMsg.Handler fails the cast with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DeleteDomainMsg.Handler) handler).handle(this);
    }

    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input is XORed with 108 here and with 1 in decodeString.
     */
    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 108;
        }
        return ac;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char ac[]) {
        // Position 4 and every fifth position after it use 108; index 8 gives 8 % 5 = 3 and key
        // 88.
        for(int j = 0; j < ac.length; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 108;
                    break;
            }
            ac[j] ^= key;
        }

        return (new String(ac)).intern();
    }

    /**
     * Entry 0 is the name returned by getName; entries 1 and 2 label the id and the domain.
     */
    private static final String strings[] = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    public static class Assembler
        implements ManagerMsgAssembler {

        /**
         * Type code 33 distinguishes this assembler from the 43, 45 and 53 returned by the other
         * assemblers in this package.
         */
        public int getMessageType() {
            return 33;
        }

        public Class getMessageClass() {
            // Looks up the class named by Assembler.strings[1] on the first call only, then
            // returns the value cached in the outer field.
            return DeleteDomainMsg.class$com$elrorio$inet$mft$management$messages$DeleteDomainMsg != null ? DeleteDomainMsg.class$com$elrorio$inet$mft$management$messages$DeleteDomainMsg : (DeleteDomainMsg.class$com$elrorio$inet$mft$management$messages$DeleteDomainMsg = DeleteDomainMsg.class$(strings[1]));
        }

        public void store(ManagerMsg managerMsg, OutputStream outputStream)
            throws IOException {
            // Writes the one field with Assembler.strings[0]; restore must use the same argument
            // to read it back.
            ByteBlock.writeEncodedString(((DeleteDomainMsg)managerMsg).getDomainName(), strings[0], outputStream);
        }

        public ManagerMsg restore(Session session, long messageId, InputStream inputStream)
            throws IOException {
            // Exactly one string is read, matching store; the caller's messageId becomes the id.
            String domain = ByteBlock.readEncodedString(inputStream, strings[0]);
            return new DeleteDomainMsg(session, messageId, domain);
        }

        private static char[] stringToChars(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) {
                ac[0] ^= 76;
            }
            return ac;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decodeString(char ac[]) {
            // For example, index 4 uses 76 and index 5 restarts at 57.
            for(int j = 0; j < ac.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 110;
                        break;
                    default:
                        key = 76;
                        break;
                }
                ac[j] ^= key;
            }

            return (new String(ac)).intern();
        }

        public Assembler() {
        }

        /**
         * Entry 0 goes to the stream read and write, entry 1 names the class.
         */
        private static final String strings[] = {
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
        };

    }

    /**
     * Receiver type that accept casts to before calling handle.
     */
    public interface Handler extends EventHandler {

        void handle(DeleteDomainMsg deleteDomainMsg);
    }
}
