/*
 * Console command that ignores any text after the command word and creates a NoParameterCommand.
 * Four constants are decoded at class load. Index 2 is the label, index 1 the description, and
 * index 0 the name of the expected event class. Index 3 is the message used when toParameterString
 * receives an event of another class. The expected class is looked up lazily and cached in a
 * static field.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.util.Assert;

public final class NoParameterOption implements ConsoleCommand {

	/**
	 * Starts null and holds the resolved class after the first getValueType call.
	 */
	static Class valueType;
	private static final String[] strings = new String[] {
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
		decodeString(decodeChars("")), 
	};


	public NoParameterOption() {
	}

	public String getLabel() {
		return strings[2];
	}

	public String getDescription() {
		return strings[1];
	} 

	public Class getValueType() {
		// The class is resolved only on the first call; the cached class is returned after that.
		return valueType == null ? (valueType = classForName(strings[0])) : valueType; 
	}

	//CHECKSTYLE:OFF
	// Prepares an obfuscated string constant; a single character gets an extra XOR.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// This matches the default key, so a single character ends up XOR-ed twice.
			chars[0] ^=99;
		}
		return chars;
	}
	static Class classForName(String s) {
		try {
			try {
				return Class.forName(s);
			} catch (ClassNotFoundException e) {
				// A missing class becomes a NoClassDefFoundError with the original exception
				// attached as its cause.
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
    // Reverses the XOR obfuscation with a five-character rotating key.
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; length > i; i++) {
            int key;
            // Each index takes its key from i % 5, for example index 6 from the second case.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] ^= key;
        }
        
        return new String(chars).intern();
    }
    //CHECKSTYLE:ON
	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is inferred as RuntimeException by the caller, so the checked throwable passes the
		// compiler; erasure means it is thrown as is.
		throw (T) t;
	}
	
	public String toParameterString(HandledEvent event) {
		// The event's exact runtime class must equal the resolved type, so a subclass does not
		// match.
		Assert.areEqual(getValueType(), event.getClass(), strings[3]);

		// There is no parameter to encode, so nothing is returned beyond the check.
		return "";
	}

	public HandledEvent create(Session session, String parameters) {
		// The parameters are discarded; the event depends only on the session.
		return new NoParameterCommand(session);
	}
}
