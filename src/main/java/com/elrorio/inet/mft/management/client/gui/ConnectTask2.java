/*
 * Wraps a connection attempt to a host for a given administrator as a task whose title is resolved
 * through StringResource. Callers use runAndCheck, which starts the task and then asserts success,
 * so a failed connection surfaces as a Throwable thrown from assertSuccess.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ConnectionParams;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ConnectTask2 extends TaskBase {
    private static final String title;
    static {
    	title = xorToString(xorChars(""));
    }

    public ConnectTask2(EventContext ec, String host, String administrator) {
        super(
            ec,
            new StringResource(ec, title).toString(),
            new ConnectionParams(ec, host, administrator)
        );
    }

    public void runAndCheck() throws Throwable {
        super.start();
        super.assertSuccess();
    }
    
    /**
     * A one-character input is XORed with 4 first, the same value xorToString uses as its default
     * key; longer arrays are left as they are.
     */
    private static char[] xorChars(String key) {
    	char[] chars = key.toCharArray();
    	if(chars.length == 1) {
    		chars[0] = (char) (chars[0] ^ 4);
    	}
    	return chars;
    }
    
    // Reverses the XOR masking applied to string constants.
    private static String xorToString(char[] chars) {
    	char C = 79;
    	// Keys cycle every five characters by index: 58, 61, 7, 84, 4.
    	for(int i = 0, length = chars.length; i < length; i++) {
    		switch(i % 5) {
    		case 0:
    			C = 58;
    			break;

    		case 1:
    			C = 61;
    			break;

    		case 2:
    			C = 7;
    			break;

    		case 3:
    			C = 84;
    			break;

    		default:
    			C = 4;
    		}
    		chars[i] = (char) (chars[i] ^ C);
    	}
    	return new String(chars).intern();
    }
}
