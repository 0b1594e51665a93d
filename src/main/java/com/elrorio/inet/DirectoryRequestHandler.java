/*
 * Processes keyed commands on a session. It announces the connection first, then either handles a
 * KeyedRequest or replies with the default response list. For a KeyedRequest, extra key text leads
 * straight to group responses. Otherwise an error event is dispatched and authentication picks
 * between handleAuthentication, which gets the second string as the directory, and runCommand with
 * code 11. Any exception in that path falls back to the group responses, and the request is marked
 * handled on every exit.
 */
package com.elrorio.inet;

/**
 * Handles session events, authenticating keyed requests.
 */
public class DirectoryRequestHandler extends AbstractSessionHandler2 {

    private static final String[] defaultResponses = {
            decode(toChars(""))
    };

    private static final String decodedString = decode(toChars(""));

    public DirectoryRequestHandler(String key) {
        super(key);
    }

    /**
     * Handles a session event triggered by this handler's associated connection.
     *
     * @param event the session event triggered by this handler's associated connection
     */
    public void handleEvent(KeyedCommand event) {
        Session connection = event.getConnection();
        // announce runs before the type check, so both branches see it.
        announce(connection);

        if (event instanceof KeyedRequest) {
            KeyedRequest fileRequest = (KeyedRequest) event;
            handleFileRequest(fileRequest);
        } else {
            // Any command that is not a KeyedRequest gets only the one-entry default list.
            sendNames(connection, defaultResponses, false);
        }

        event.setHandled();
    }

    private void handleFileRequest(KeyedRequest fileRequest) {
        Session connection = fileRequest.getConnection();
        String username = fileRequest.getFirstString();
        String key = fileRequest.getKeyText();

        try {
            // When extra key text is present, no error event is dispatched and authenticate is
            // never called.
            if (fileRequest.getExtraKeyText() != null) {
                handleGroups(connection, username, defaultResponses);
            } else {
                // The event is built from the username and the key and dispatched before
                // authenticate runs. It therefore fires on each attempt that reaches this branch,
                // not only on failures.
                SessionErrorEvent sessionErrorEvent = new SessionErrorEvent(connection, username, key);
                sessionErrorEvent.dispatch();

                if (authenticate(connection, username, key, null)) {
                    // The second string is read only after authentication succeeds.
                    String directory = fileRequest.getSecondString();
                    handleAuthentication(connection, username, directory);
                } else {
                    // Failed authentication sends code 11 with the decoded message, and no
                    // directory is used.
                    runCommand(connection, 11, decodedString);
                }
            }
        } catch (Exception e) {
            // An exception from dispatch, authenticate or the follow-up calls ends with the same
            // group responses as the extra-key branch.
            handleGroups(connection, username, defaultResponses);
        } finally {
            // Runs even when the catch block itself throws, so the request never stays unhandled.
            fileRequest.setHandled();
        }

    }

    // String constants are stored XOR-masked and unmasked on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 7 here, before decode applies 124 at index 0.
            chars[0] ^= 7;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 3 gives key 14, and index 8 also gives 14 because 8 % 5 = 3.
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
