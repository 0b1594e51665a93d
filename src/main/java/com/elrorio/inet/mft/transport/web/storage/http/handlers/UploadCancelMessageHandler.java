/*
 * Handles an upload-cancel message by marking the request's upload progress token as cancelled, if
 * one exists, and then rendering a list view. handle(SourceEvent) must be called first so that the
 * message class is loaded, stored as a session option and bound to this handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

public class UploadCancelMessageHandler extends AbstractMessageHandler implements UploadCancelMsg.Handler {

    static Class uploadCancelMsgClass;
	private static final String[] messageStrings;

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    private static char[] prepareChars(char[] array) {
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 0x3f);
        }
        return array;
    }



    static {
        // Entry 0 is the class name for loadClass, entry 1 is the option key, and entry 2 is
        // passed to createListView.
        final String[] arrs = new String[3];
        arrs[0] = decodeString(prepareChars("".toCharArray()));
        arrs[1] = decodeString(prepareChars("".toCharArray()));
        arrs[2] = decodeString(prepareChars("".toCharArray()));
        messageStrings = arrs;

    }

    private static String decodeString(char[] arr) {
        // Cyclic five-key XOR over the characters, done in place, then interned.
        for (int i = 0, len = arr.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    arr[i] = (char) (arr[i] ^ (byte) 61);
                    break;
                case 1:
                    arr[i] = (char) (arr[i] ^ (byte) 28);
                    break;
                case 2:
                    arr[i] = (char) (arr[i] ^ (byte) 108);
                    break;
                case 3:
                    arr[i] = (char) (arr[i] ^ (byte) 123);
                    break;
                case 4:
                    arr[i] = (char) (arr[i] ^ (byte) 63);
                    break;
            }

        }
        return new String(arr).intern();
    }
    
	/**
	 * @inheritDoc
	 */
	public void handle(SourceEvent source) {
		Session session = source.getSource();
		session.setOption(messageStrings[1],
			(uploadCancelMsgClass == null) ? (uploadCancelMsgClass = loadClass(messageStrings[0])) : uploadCancelMsgClass);
		session.bind((uploadCancelMsgClass == null) ? (uploadCancelMsgClass = loadClass(messageStrings[0])) : uploadCancelMsgClass, this);
	}

	/**
	 * @inheritDoc
	 */
	public void handle(UploadCancelMsg msg) {
		// With no progress token for this request nothing is cancelled, and the list view is still
		// rendered.
		UploadProgressToken token = UploadProgressToken.getToken(msg.getRequestContext());
		if (token != null) {
			token.setCanceled();
		}
		// Rendering and setHandled run whether or not a token was found.
		createListView(messageStrings[2], msg).render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

    /**
     * Class.forName, wrapping a ClassNotFoundException in a NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw rethrow(new NoClassDefFoundError().initCause(e));
        }
    }


}
