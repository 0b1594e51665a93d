/*
 * Exits the application, by menu or Alt+X, after a confirmation dialog. On confirmation it fetches
 * the current Session through a SessionEvent, sends a quit message, closes the session and then
 * terminates the JVM with status 0. An Exception while notifying the server is ignored so quitting
 * still goes ahead. Declining the dialog does nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class QuitAction extends ContextAction {
	public static final String name = decode(prepareChars(""));
    private static final String tooltip;

    public static final String confirmTitle;
    public static final String confirmMessage = decode(prepareChars(""));

    static {
    	// These two are set here, while name and confirmMessage are set in their declarations; all
    	// four exist before any constructor runs.
    	tooltip = decode(prepareChars(""));
    	confirmTitle = decode(prepareChars(""));
    }

    public QuitAction(EventContext ec) {
        super(ec, name, tooltip);
        setAccelerator(KeyEvent.VK_X, KeyEvent.ALT_MASK);
    }

    public void actionPerformed(ActionEvent ignored) {
        if (!confirmQuit()) {
            return;
        }
        try {
            Session session = new SessionEvent(context).dispatch().getSession();
            // The quit message goes out over the session, so it is sent before the session is
            // closed.
            QuitMsg.createOutgoing(session).send();
            session.close();
        } catch (Exception e) {
	        //ignored
        }
        // Reached whether or not the session steps succeeded, as long as only an Exception was
        // thrown.
        System.exit(0);
    }

    private boolean confirmQuit() {
        Confirmation confirmation = new Confirmation(
            context, confirmTitle, confirmMessage
        );

        return confirmation.show();
    }
    
    private static char[] prepareChars(String key) {
    	// A one-character input is XORed with 78 first; other lengths pass through.
    	char[] chars = key.toCharArray();
    	if(chars.length == 1) {
    		chars[0] = (char) (chars[0] ^ 78);
    	}
    	return chars;
    }
    
    // Reverses the XOR masking applied to string constants.
    private static String decode(char[] chars) {
    	char C = 79;
    	// Keys cycle by index modulo 5: 30, 33, 122, 118, 78.
    	for(int i = 0, length = chars.length; i < length; i++) {
    		switch(i % 5) {
    		case 0:
    			C = 30;
    			break;

    		case 1:
    			C = 33;
    			break;

    		case 2:
    			C = 122;
    			break;

    		case 3:
    			C = 118;
    			break;

    		default:
    			C = 78;
    		}
    		chars[i] = (char) (chars[i] ^ C);
    	}
    	return new String(chars).intern();
    }
}
