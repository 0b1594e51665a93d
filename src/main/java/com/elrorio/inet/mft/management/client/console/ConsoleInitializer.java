/*
 * Registers itself with an EventContext as the handler for a class that is resolved by name. When
 * that request arrives, it creates a ConsoleEventHandler2 on the same context. The class name is a
 * constant rebuilt at load time by position-keyed XOR. classForName turns a missing class into an
 * unchecked NoClassDefFoundError that carries the original cause.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;

public class ConsoleInitializer implements com.elrorio.util.application.InitApplicationRequest.Handler {

    private final EventContext context;
    
	/**
	 * Shared by all instances; resolved on the first construction and reused after that.
	 */
	static Class requestClass;

    private static final String className = decodeString(decodeChars(""));
	
    public ConsoleInitializer(EventContext context) {
        // Checked first because the binding below goes through this context.
        Assert.notNull(context);
        this.context = context;
        // The class is resolved only while the cache is null, then stored for later constructions.
        this.context.bind(requestClass == null ? (requestClass = classForName(className)) : requestClass, this);
    }

    public void handle(InitApplicationRequest request) {

        // The created handler is not stored in any field here.
        new ConsoleEventHandler2(context);
    }
	
	static Class classForName(String s) {
		try {
			try {
				return Class.forName(s);
			} catch (ClassNotFoundException e) {
				// NoClassDefFoundError takes no cause in its constructor, so initCause attaches
				// the lookup failure.
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
    //CHECKSTYLE:OFF
    // Prepares an obfuscated string constant; a single character gets an extra XOR.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // This matches the default key, so a single character gets two XORs once decodeString
            // applies the index-0 key.
            chars[0] ^=108;
        }
        return chars;
    }
    
    // Reverses the XOR obfuscation with a five-character rotating key.
    private static String decodeString(char[] chars) {
        // The key repeats every five characters; index 9 uses the default key, like index 4.
        for (int i = 0, length = chars.length; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
    //CHECKSTYLE:ON

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler asks for no throws
		// clause. Erasure leaves the original throwable thrown unchanged. The RuntimeException
		// return type lets callers write throw sneakyThrow(t).
		throw (T) t;
	}
}
