/*
 * Holds a domain name and a template name as a ManagerMsg on a Session. createOutgoing obtains the
 * message id by firing a GetIdRequest, whereas the nested Assembler rebuilds a message from a
 * stream under an id passed in by its caller, reading the two names in the order store wrote them.
 * accept hands the message to a Handler, and the display methods read labels from a string table
 * built at class initialisation.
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

public class DeleteAccountTemplateMsg extends ManagerMsg {

    private final String domainName;
    private final String templateName;
    /**
     * Lazily filled by Assembler.getMessageClass; null before its first call.
     */
    static Class class$com$elrorio$inet$mft$management$messages$DeleteAccountTemplateMsg;

    /**
     * Neither name may be null; Assembler.restore passes its decoded names through here, so the
     * same check covers incoming data.
     */
    public DeleteAccountTemplateMsg(Session session, long id, String domainName, String templateName) {
        super(session, id);

        Assert.notNull(domainName);
        this.domainName = domainName;

        Assert.notNull(templateName);
        this.templateName = templateName;
    }

    /**
     * The id comes from the GetIdRequest fired on the session, so this call depends on that
     * request completing before the message exists.
     */
    public static DeleteAccountTemplateMsg createOutgoing(Session session, String domainName, String templateName) {
        return new DeleteAccountTemplateMsg(session, new GetIdRequest(session).fire().getId(), domainName, templateName);
    }

    public String getDomainName() {
        return domainName;
    }

    public String getTemplateName() {
        return templateName;
    }

    /**
     * Uses entry 3 of the outer table; entries 0 to 2 are the labels in getParametersString.
     */
    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        // Order is strings[2], id, strings[1], domain, strings[0], template; for id 12, domain "x"
        // and template "t" that gives strings[2] + "12" + strings[1] + "x" + strings[0] + "t".
        return new StringBuffer().append(strings[2]).append(id).append(strings[1]).append(domainName).append(strings[0]).append(templateName).toString();
    }

    /**
     * Throws ClassCastException if the handler does not implement
     * DeleteAccountTemplateMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((DeleteAccountTemplateMsg.Handler) handler).handle(this);
    }

    static Class class$(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is altered here, XORed with 81; decodeString then XORs it again
     * with 74.
     */
    private static char[] stringToChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) {
            ac[0] ^= 81;
        }
        return ac;
    }

    // XOR-decodes an entry of the obfuscated string table
    private static String decodeString(char ac[]) {
        // Keys repeat every five characters: index 0 and 5 use 74, index 3 uses 123 and index 9
        // uses 81.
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

    /**
     * Reads and writes through its own strings table, which shadows the outer one inside this
     * class.
     */
    public static class Assembler
        implements ManagerMsgAssembler {

        /**
         * Code 45 for this message kind, while the other assemblers in this package return 43, 33
         * and 53.
         */
        public int getMessageType() {
            return 45;
        }

        public Class getMessageClass() {
            // Resolves the class from Assembler.strings[1] once and caches it in the outer static
            // field for later calls.
            return DeleteAccountTemplateMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountTemplateMsg != null ? DeleteAccountTemplateMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountTemplateMsg : (DeleteAccountTemplateMsg.class$com$elrorio$inet$mft$management$messages$DeleteAccountTemplateMsg = DeleteAccountTemplateMsg.class$(strings[1]));
        }

        /**
         * Domain is written before template, both with Assembler.strings[0]; restore depends on
         * this exact order.
         */
        public void store(ManagerMsg managerMsg, OutputStream outputStream)
            throws IOException {
            DeleteAccountTemplateMsg deleteMsg = (DeleteAccountTemplateMsg)managerMsg;
            ByteBlock.writeEncodedString(deleteMsg.getDomainName(), strings[0], outputStream);
            ByteBlock.writeEncodedString(deleteMsg.getTemplateName(), strings[0], outputStream);
        }

        /**
         * Reads domain then template with the same argument store used, then builds under the
         * supplied messageId rather than a new id.
         */
        public ManagerMsg restore(Session session, long messageId, InputStream inputStream)
            throws IOException {
            String domain = ByteBlock.readEncodedString(inputStream, strings[0]);
            String template = ByteBlock.readEncodedString(inputStream, strings[0]);
            return new DeleteAccountTemplateMsg(session, messageId, domain, template);
        }

        private static char[] stringToChars(String s) {
            char ac[] = s.toCharArray();
            if(ac.length == 1) {
                ac[0] ^= 106;
            }
            return ac;
        }

        // XOR-decodes an entry of the obfuscated string table
        private static String decodeString(char ac[]) {
            // Index 6 wraps to 6 % 5 = 1 and key 95.
            for(int j = 0; j < ac.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 7;
                        break;
                    case 1:
                        key = 95;
                        break;
                    case 2:
                        key = 37;
                        break;
                    case 3:
                        key = 13;
                        break;
                    default:
                        key = 106;
                        break;
                }
                ac[j] ^= key;
            }

            return (new String(ac)).intern();
        }

        public Assembler() {
        }

        /**
         * Entry 0 goes to every stream read and write, entry 1 names the class.
         */
        private static final String strings[] = {
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
        };

    }

    /**
     * Implemented by receivers that accept dispatches this message to.
     */
    public interface Handler extends EventHandler {

        void handle(DeleteAccountTemplateMsg deleteAccountTemplateMsg);
    }
}
