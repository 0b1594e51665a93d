/*
 * Answers list and refresh requests from the web storage interface by rendering the list view. On
 * a session event it stores and binds two message classes, ListMsg and RefreshMsg, to this same
 * instance, each under its own table key. Each ListMsg is then answered by creating the list view
 * from the message, rendering it to the request and response, and marking the message handled.
 * Class names and keys come from a static string table built at class load by prepare and decode.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.http.messages.ListMsg;

public class ListMessageHandler extends AbstractMessageHandler implements ListMsg.Handler {

    /**
     * Registration order follows the calls: ListMsg first, then RefreshMsg. Each class is stored
     * as an option and then bound to this handler.
     */
    public void handle(SourceEvent event) {
        Session session = event.getSource();

        session.setOption(STRINGS[1], class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg != null ? class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg : (class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg = class$(STRINGS[2])));
        session.bind(class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg != null ? class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg : (class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg = class$(STRINGS[2])), this);

        // RefreshMsg is not imported, so it is resolved only by the class name held in the table.
        session.setOption(STRINGS[0], class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg != null ? class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg : (class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg = class$(STRINGS[3])));
        session.bind(class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg != null ? class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg : (class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg = class$(STRINGS[3])), this);
    }

    /**
     * No checks are made: the list view is rendered unconditionally and the message is always
     * marked handled.
     */
    public void handle(ListMsg listMsg) {
        createListView(STRINGS[4], listMsg).render(listMsg.getRequest(), listMsg.getResponse());
        listMsg.setHandled();
    }

    /**
     * Loads a class by name. A missing class surfaces as NoClassDefFoundError carrying the
     * ClassNotFoundException as its cause.
     */
    static Class class$(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static caches for the two message classes, each filled on first use during registration.
     */
    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$ListMsg;

    static Class class$com$elrorio$inet$mft$transport$web$storage$http$messages$RefreshMsg;

    private static final String[] STRINGS = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    /**
     * A one-character string has its character XORed with 0x47 before decoding. Longer or shorter
     * strings pass through unchanged.
     */
    private static char[] prepare(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table
    private static String decode(char[] chars) {
        int length = chars.length;

        // The five keys repeat by index: index 3 uses 77, index 8 uses 77 again. The decoded text
        // is interned before being returned.
        for (int j = 0; length > j; j++) {
            char c = chars[j];
            int key;
            switch (j % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[j] = (char) (c ^ key);
        }

        return new String(chars).intern();
    }
}
