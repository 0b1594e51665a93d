/*
 * Assembles a new SessionContext2 holding one newly constructed instance of each of 22 request
 * handlers, every one bound under the same class key. The key is resolved by name through
 * loadClass on the first binding. It is then reused from cachedClass for the remaining bindings
 * and for later calls. createHandlers is synchronized, so concurrent callers do not race on that
 * lazy initialization within this class.
 */
package com.elrorio.inet;

/**
 * Builds a session context with the request handlers bound.
 */
public class FileUploadHandlerRegistry {

	/**
	 * Creates a session context populated with the request handlers.
	 * 
	 * @return  a session context populated with the handlers
	 */
	public synchronized static SessionContext2 createHandlers() {
		// Every call returns a separate context with freshly constructed handler instances.
		SessionContext2 result = new SessionContext2(2);
		// Only this first ternary can load the class; once it has run, cachedClass is set and each
		// following binding takes the cached branch.
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new ConnectionStartHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new ServerRequestHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new StartupEventHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileCopyHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileInfoCommandHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new DataHandler2());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileStatusHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new MakeDirectoryHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new StartupHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileUploadHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileRequestHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new RequestDispatcher2());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileListHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileListingHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileDeleteHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new RenameHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileDeleteHandler2());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileMoveHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new FileStatusCommandHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new ReplyHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new ExchangeHandler());
		result.bind(cachedClass == null ? (cachedClass = loadClass(lookupName)) 
				: cachedClass, new ProtocolCommands());
		return result;
	}
	
	/**
	 * Starts null and is set by the first createHandlers call, after which it is kept for the life
	 * of the class.
	 */
	static Class cachedClass;

	static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            // ClassNotFoundException becomes an unchecked NoClassDefFoundError with the original
            // as cause, which propagates out of createHandlers.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Single-character input gets this extra XOR before xorDecode runs.
			chars[0] = (char)(chars[0] ^ (char)'?');
		}
		return chars;
	}

	/**
	 * XOR with a mask chosen by index modulo 5, so index 5 goes back to mask 76; the result is
	 * interned.
	 */
	private static String xorDecode(char[] data) {
		for (int i = 0; i < data.length; i++) {
			int mask;
			switch (i % 5) {
				case 0 : mask = 76; break;
				case 1 : mask = 85; break;
				case 2 : mask = 45; break;
				case 3 : mask = 61; break;
				default : mask = 63;
			}
			
			data[i] = (char)(data[i] ^ (char)mask);
		}
		
		return new String(data).intern();
	}
	private static final String lookupName = xorDecode(toXorChars(""));
}
