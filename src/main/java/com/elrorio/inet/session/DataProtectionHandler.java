/*
 * Clears the session's account whenever a parameter event arrives. Then, only if the session's
 * connection is already an SSLSocketConnection, it stores the event's value under
 * protectionLevelOption and replies 331. On any other connection it replies 530 and stores
 * nothing. In both cases the event is marked handled, so no later handler acts on it. TLS setup,
 * the connect flow and the data connection logic all come from TlsUpgradeHandler.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.ParamEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.util.connection.SSLSocketConnection;

public class DataProtectionHandler extends TlsUpgradeHandler {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String protectionLevelOption = decodeString(decodeChars(""));

    public DataProtectionHandler(SslConfig config) {
        super(config);
    }

    public void visit(ParamEvent event) {
        Session session = event.getSession();
        clearAccount(session);
        if (session.getConnection() instanceof SSLSocketConnection) {
            session.setOption(protectionLevelOption, event.getValue());
            reportMessage(session, 331);
        } else {
            reportMessage(session, 530);
        }
        event.setHandled();
    }

    // XOR-decodes an obfuscated string literal with a five-value key cycle
    private static final String decodeString(char chars[])
    {
        int length = chars.length;
        char result[] = chars;
        for(int j = 0; length > j; j++)
        {
            char target[] = result;
            int index = j;
            char c = result[j];
            int key;
            switch(j % 5)
            {
            case 0:
                key = 12;
                break;

            case 1:
                key = 69;
                break;

            case 2:
                key = 21;
                break;

            case 3:
                key = 76;
                break;

            default:
                key = 25;
                break;
            }
            // Writes back into the caller's array, so the input is changed in place; e.g. index 7
            // gives 7 % 5 = 2 and key 21.
            target[index] = (char)(c ^ key);
        }

        // Interning makes equal results share one String instance.
        return (new String(result)).intern();
    }

    /**
     * A one-char input has its char XORed with 25 before decodeString runs; longer inputs pass
     * through unchanged.
     */
    private static final char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= 25;
        }
        return chars;
    }

}
