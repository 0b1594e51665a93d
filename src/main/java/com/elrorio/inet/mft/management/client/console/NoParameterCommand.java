/*
 * Event with no arguments, routed to ListCommandsHandler.handleListCommands, which lists the
 * console commands. Its name is a constant fixed when the class loads, and its parameters string
 * is always empty.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.event.EventHandler;

public final class NoParameterCommand extends HandledEvent {

    public NoParameterCommand(Session session) {
        super(session);
    }

    public String getName() {
        return commandName;
    }

    /**
     * Empty because this command takes no parameters.
     */
    public String getParametersString() {
        return "";
    }

    /**
     * Any handler this event is dispatched to must implement ListCommandsHandler, or the cast
     * throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ListCommandsHandler) handler).handleListCommands(this);
    }

    /**
     * Set once when the class loads, so getName always returns the same interned instance.
     */
    private static final String commandName = decodeString(decodeChars(""));

    /**
     * Only a one-character array gets this extra XOR with 89. With the index-0 key 100 after it,
     * the net key is 100 ^ 89 = 61.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 89;
        }
        return chars;
    }

    // Decodes a string constant stored in XOR-scrambled form.
    private static String decodeString(char[] chars) {
        // Works in place, with keys chosen by index modulo 5: 100, 59, 7, 28 and 89.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 100;
                    break;
                }
                case 1: {
                    key = 59;
                    break;
                }
                case 2: {
                    key = 7;
                    break;
                }
                case 3: {
                    key = 28;
                    break;
                }
                default: {
                    key = 89;
                    break;
                }
            }
            chars[i] = (char) (aChar ^ key);
        }
        return new String(chars).intern();
    }
}
