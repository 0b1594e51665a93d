/*
 * A transfer task that sends one AuthenticationRequest, built from the connection's user name, the
 * host, KEYWORD and an empty byte array, to the destination. It then reads the reply and passes it
 * to checkResponse. clone goes through the copy constructor, which relies on
 * AbstractTransferTask's copy constructor, so each copy is a fresh ExecuteCommand.
 */
package com.elrorio.inet;

/**
 * Transfer task sending a keyword request and checking the response.
 */
public class ExecuteCommand extends AbstractTransferTask {
    /**
     * Computed once when the class initialises and shared by every request this class builds.
     */
    public static final String KEYWORD = String.valueOf(decodeString(toXorChars(""))).intern();

    public ExecuteCommand() {
        super();
    }

    public ExecuteCommand(ExecuteCommand src) {
        super(src);
    }

    /**
     * Returns a new instance made by the copy constructor instead of calling Object.clone.
     */
    public Object clone() {
        return new ExecuteCommand(this);
    }

    protected void execute() throws Exception {
        AbstractMessage request = createRequest();

        destination.send(request);
        // The response is read only after the send returns, and checkResponse decides whether the
        // exchange succeeded.
        checkResponse(readResponse());
    }

    private AbstractMessage createRequest() {
        // A new empty byte array is passed as the request body each time.
        return new AuthenticationRequest(connection.getUserName(), host, KEYWORD, new byte[0]);
    }
    private static char[] toXorChars(String value) {
        char key[] = value.toCharArray();
        if (key.length == 1) {
            key[0] ^= 88;
        }
        return key;
    }
    // Decodes an obfuscated string constant.
    private static String decodeString(char[] keyChars) {
        // Each character is XORed with a constant chosen by its index modulo 5, and the result is
        // interned.
        for (int i = 0, keysLen; i < (keysLen = keyChars.length); i++) {
            switch (i % 5) {
                case 0: {
                    keyChars[i] ^= 35;
                    break;
                }
                case 1: {
                    keyChars[i] ^= 38;
                    break;
                }
                case 2: {
                    keyChars[i] ^= 7;
                    break;
                }
                case 3: {
                    keyChars[i] ^= 104;
                    break;
                }
                default: {
                    keyChars[i] ^= 88;
                    break;
                }
            }
        }
        return String.valueOf(keyChars).intern();
    }
}
