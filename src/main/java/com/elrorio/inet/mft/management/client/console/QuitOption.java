/*
 * Console command that ignores any parameter text and produces a QuitEvent. Four constants are
 * decoded at class load. Index 1 is the label, index 0 the description, and index 3 the name of
 * the event class it expects. Index 2 is the message for a mismatched event in toParameterString.
 * getValueType resolves that class by name on its first call and caches it statically for all
 * instances. A failed lookup turns into an unchecked NoClassDefFoundError.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.Assert;

public final class QuitOption implements ConsoleCommand {
    
    /**
     * Null until the first getValueType call stores the resolved class.
     */
    static Class valueType;
    private static final String[] strings = new String[] {
	decodeString(decodeChars("")),
	decodeString(decodeChars("")), 
	decodeString(decodeChars("")), 
	decodeString(decodeChars("")), 
    };
    
    public QuitOption() {
    } 
    
    public String getLabel() {
        return strings[1];
    }

    public String getDescription() {
        return strings[0];
    } 

    public Class getValueType() {
        // Lazy lookup: Class.forName runs only while the cache is empty.
        return valueType == null ? (valueType = classForName(strings[3])) : valueType; 
    }

    public String toParameterString( HandledEvent event) {
        // An exact class comparison, so an event of a subclass fails the check.
        Assert.areEqual(getValueType(), event.getClass(), strings[2]);

        // No parameter needs to be encoded, so only the check matters.
        return "";
    }

    public HandledEvent create(Session session, String parameters) {
        // Any parameters are ignored; each call creates a new QuitEvent.
        return new QuitEvent(session);
    }
    //CHECKSTYLE:OFF
    // Reverses the XOR obfuscation with a five-character rotating key.
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; length > i; i++) {
            int key;
            // For index 12, i % 5 is 2, so the third key applies.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] ^= key;
        }
        
        return new String(chars).intern();
    }
    
    // Prepares an obfuscated string constant; a single character gets an extra XOR.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // This is the same value as the default key, so a single character is XOR-ed twice
            // overall.
            chars[0] ^=126;
        }
        return chars;
    }
    static Class classForName(String s) {
		try {
			try {
				return Class.forName(s);
			} catch (ClassNotFoundException e) {
				// initCause keeps the original failure as the cause of the thrown error.
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
    //CHECKSTYLE:ON
	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Erasure makes the cast a no-op, so the throwable is rethrown unchanged without a throws
		// clause at the call site.
		throw (T) t;
	}
}
