/*
 * Builds the plain-text body of a sharing e-mail: the configured preBody, an optional message
 * block, then each file's block from EmailFileDescriptorFormat followed by a newline. strings[0]
 * acts as the separator and strings[1] as the heading before the message. After building the body,
 * if Event.eventToggle is set, it writes the inverse of the abortLoops value read at the start
 * back into EmailFileDescriptor.abortLoops. In this way, this class and EmailFileDescriptorFormat
 * change each other's shared flags.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

public class EmailFormat {

    private final String serverName;
    private final int serverPort;
    private final String contextPath;
    private final String preBody;
    private static final String[] strings = {
		decrypt(toXorChars("")),
		decrypt(toXorChars(""))};

    /**
     * Requires a valid server name and a non-null context path and preBody; an empty preBody is
     * accepted.
     */
    public EmailFormat(String serverName, int serverPort, String contextPath, String preBody) {
        Assert.isValidString(serverName);
        this.serverName = serverName;
        this.serverPort = serverPort;
        Assert.notNull(contextPath);
        this.contextPath = contextPath;
        Assert.notNull(preBody);
        this.preBody = preBody;
    }

    public String format(String message, EmailFileDescriptor[] files, Domain domain) {
    	boolean abortLoops = EmailFileDescriptor.abortLoops;
        StringBuffer sb = new StringBuffer(preBody);
        sb.append(strings[0]);

        // The message and its heading are added only when the message passes
        // StringTools.isValidString.
        if (StringTools.isValidString(message)) {
            sb.append(strings[1]).append(strings[0]);
            sb.append(message).append(strings[0]);
        }

        // A single formatter is built per call from this instance's server settings and reused for
        // every file.
        EmailFileDescriptorFormat fileFormat = new EmailFileDescriptorFormat(serverName, serverPort, contextPath);
        for (int i = 0; i < files.length; i++) {
			sb.append(fileFormat.format(files[i], domain));
			// Each file block already ends in a newline, so this extra one leaves a blank line
			// between files.
			sb.append("\n");
			if(abortLoops){
				break;
			}
		}

        String str = sb.toString();
        // Uses the flag value read at the start, so any change made to it during formatting is
        // overwritten with the inverse of that earlier value.
        if(Event.eventToggle){
        	EmailFileDescriptor.abortLoops = !abortLoops;
        }
        return str;
    }
    private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			chars[0] = (char)(chars[0] ^ (int)'7');
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-character XOR key.
	private static String decrypt(char[] chars){
		// The key character is chosen by i % 5, so index 7 uses the same key as index 2.
		for (int i = 0, len = chars.length; i < len; i++)
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ (int) '\022');
				break;
			case 1:
				chars[i] = (char) (chars[i] ^ (int) '\032');
				break;
			case 2:
				chars[i] = (char) (chars[i] ^ (int) '\034');
				break;
			case 3:
				chars[i] = (char) (chars[i] ^ (int) 'g');
				break;
			default:
				chars[i] = (char) (chars[i] ^ (int) '7');
				break;
			}
		return new String(chars).intern();
	}
}
