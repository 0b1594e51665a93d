/*
 * Answers a prepare-upload message by rendering one of two views: a preparing view when the
 * request context carries an authentication token, an error view otherwise. The session is not
 * consulted here. handle(SourceEvent) must run first so that the message class is stored as a
 * session option and bound to this handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadPreparingView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.PrepareUploadMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

public class PrepareUploadMessageHandler extends AbstractMessageHandler implements PrepareUploadMsg.Handler {

	
	private static final String[] messageStrings;
	static Class prepareUploadMsgClass;
	

    /**
     * Lets a checked Throwable escape undeclared; the RuntimeException return type allows throw
     * rethrow(...) at call sites.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    private static char[] prepareChars(char[] array) {
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 0x60);
        }
        return array;
    }



    static {
        // Entry 0 is the class name given to loadClass, and entry 1 is the session option key.
        final String[] arrs = new String[2];
        arrs[0] = decodeString(prepareChars("".toCharArray()));
        arrs[1] = decodeString(prepareChars("".toCharArray()));
        
        messageStrings = arrs;

    }

    private static String decodeString(char[] arr) {
        // XORs each character in place with a key picked by index modulo 5, then interns the
        // result.
        for (int i = 0, len = arr.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    arr[i] = (char) (arr[i] ^ (byte) 93);
                    break;
                case 1:
                    arr[i] = (char) (arr[i] ^ (byte) 56);
                    break;
                case 2:
                    arr[i] = (char) (arr[i] ^ (byte) 90);
                    break;
                case 3:
                    arr[i] = (char) (arr[i] ^ (byte) 69);
                    break;
                case 4:
                    arr[i] = (char) (arr[i] ^ (byte) 96);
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
		// The class field is filled on first use and reused afterwards, both for the option value
		// and for the binding.
		session.setOption(messageStrings[1],
			(prepareUploadMsgClass == null) ? (prepareUploadMsgClass = loadClass(messageStrings[0])) : prepareUploadMsgClass);
		session.bind((prepareUploadMsgClass == null) ? (prepareUploadMsgClass = loadClass(messageStrings[0])) : prepareUploadMsgClass, this);
	}

	/**
	 * @inheritDoc
	 */
	public void handle(PrepareUploadMsg msg) {
		RequestContext context = msg.getRequestContext();
		View view;
		// The only test is whether a token exists; nothing about the token's content is checked.
		if(isAuthenticated(context)) {
			view = new UploadPreparingView();
		} else {
			view = new UploadErrorView();
		}
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
	}

	private boolean isAuthenticated(RequestContext context) {
		// A null token is the sole unauthenticated case.
		AuthToken token = context.getAuthentication();
		return token != null;
	}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw rethrow(new NoClassDefFoundError().initCause(e));
        }
    }


}
