/*
 * Answers a switch-UI message with a redirect. The redirect target and parameter names come from
 * the messageStrings table, and its values come from the request's authentication token plus two
 * fixed table entries. handle(SourceEvent) must run first to store the message class as a session
 * option and bind this handler. After rendering, guardFlag may be advanced depending on
 * Event.eventToggle.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.util.event.Event;

public class SwitchUiMessageHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    private static final String[] messageStrings;
    static Class switchUiMsgClass;

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    private static char[] prepareChars(char[] array) {
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 0x27);
        }
        return array;
    }



    static {
        // Nine entries. Entry 0 serves both as the option key and as a redirect value, entry 7 is
        // the redirect target, and entry 8 is the class name for loadClass. The rest are redirect
        // parameter names or values.
        final String[] arrs = new String[9];
        arrs[0] = decodeString(prepareChars("".toCharArray()));
        arrs[1] = decodeString(prepareChars("".toCharArray()));
        arrs[2] = decodeString(prepareChars("".toCharArray()));
        arrs[3] = decodeString(prepareChars("".toCharArray()));
        arrs[4] = decodeString(prepareChars("".toCharArray()));
        arrs[5] = decodeString(prepareChars("".toCharArray()));
        arrs[6] = decodeString(prepareChars("".toCharArray()));
        arrs[7] = decodeString(prepareChars("".toCharArray()));
        arrs[8] = decodeString(prepareChars("".toCharArray()));
        messageStrings = arrs;

    }

    private static String decodeString(char[] arr) {
        // XORs characters in place by index modulo 5 and interns the string.
        for (int i = 0, len = arr.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    arr[i] = (char) (arr[i] ^ (byte) 41);
                    break;
                case 1:
                    arr[i] = (char) (arr[i] ^ (byte) 81);
                    break;
                case 2:
                    arr[i] = (char) (arr[i] ^ (byte) 120);
                    break;
                case 3:
                    arr[i] = (char) (arr[i] ^ (byte) 24);
                    break;
                case 4:
                    arr[i] = (char) (arr[i] ^ (byte) 39);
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
		// The lazily loaded class is cached in switchUiMsgClass and reused for the bind call.
		session.setOption(messageStrings[0],
			(switchUiMsgClass == null) ? (switchUiMsgClass = loadClass(messageStrings[8])) : switchUiMsgClass);
		session.bind((switchUiMsgClass == null) ? (switchUiMsgClass = loadClass(messageStrings[8])) : switchUiMsgClass, this);
	}

	/**
	 * @inheritDoc
	 */
	public void handle(SwitchUiMsg msg) {
		int guard = guardFlag;
		// The token is used without a null test, so this handler expects an authenticated request
		// context.
		AuthToken token = msg.getRequestContext().getAuthentication();
		View view = new RedirectView(messageStrings[7]);
		// Domain, username and password from the token become redirect objects under entries 6, 2
		// and 5.
		view.addObject(messageStrings[6], token.getDomain());
		view.addObject(messageStrings[2], token.getUsername());
		view.addObject(messageStrings[5], token.getPassword());
		view.addObject(messageStrings[3], messageStrings[0]);
		view.addObject(messageStrings[1], messageStrings[4]);
		view.render(msg.getRequest(), msg.getResponse());
		msg.setHandled();
		// guardFlag was read into guard before rendering; only when Event.eventToggle is set is it
		// replaced by that value plus one.
		if (Event.eventToggle) {
			guardFlag = guard + 1;
		}
	}

    
    

    /**
     * Loads a class by name, turning ClassNotFoundException into a NoClassDefFoundError thrown via
     * rethrow.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw rethrow(new NoClassDefFoundError().initCause(e));
        }
    }


}
