/*
 * Carries a string value to show on the console and dispatches to a ResponseHandler.
 * CommandOption.printResponse writes that value to standard output. The name and the parameter
 * prefix are constants decoded at class load by position-keyed XOR. print wraps the message in a
 * HandledCommand bound to the event's connection.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledCommand;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ResponseMessage extends HandledEvent {

    private final String value;
    
    /**
     * Index 1 is the event name and index 0 the prefix placed before the value.
     */
    private static final String[] strings = new String[] {
	decodeString(decodeChars("")), 
	decodeString(decodeChars("")), 
    };

    public ResponseMessage(Session session, String value) {
        super(session);
        // The value is checked before storage, so getValue only returns a value that passed
        // Assert.isValidString.
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The prefix is joined directly to the value, with no separator.
        return strings[0] + value;
    }

    public void print() {
        try {
            // A HandleException raised while iterating is caught and dropped, so print reports no
            // failure to its caller.
            new HandledCommand(getConnection(), this).iterateAndAssert();
        } catch (HandleException e) {
        }
    }

    /**
     * Only a ResponseHandler is accepted; other handler types throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResponseHandler) handler).handleResponse(this);
    }

    //CHECKSTYLE:OFF
    // Prepares an obfuscated string constant; a single character gets an extra XOR.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // This equals the default key, so a single character receives two XORs.
            chars[0] ^=17;
        }
        return chars;
    }
    
    // Reverses the XOR obfuscation with a five-character rotating key.
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; length > i; i++) {
            int key;
            // The key cycles with a period of five; index 10 reuses the first key.
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] ^= key;
        }
        
        // Interning makes equal decoded constants share one pooled instance.
        return new String(chars).intern();
    }
    //CHECKSTYLE:ON
}
