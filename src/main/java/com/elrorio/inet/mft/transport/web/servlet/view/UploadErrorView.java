/*
 * Writes one JavaScript function call whose argument is a localized message. prepareWriter builds
 * a RequestContext from the request, resolves the message under the first constant, and calls the
 * function named by the second; the model is ignored.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadErrorView extends JavaScriptView {
    
    /**
     * Index 0 is used as a message key and index 1 as a function name; both are built once when
     * the class loads.
     */
    private static final String[] strings = new String[] { 
        decodeString(xorChars("")), 
        decodeString(xorChars("")) };

    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
        RequestContext context = createRequestContext(request);
        writer.writeFunction(strings[1], context.getMessage(strings[0]));
    }
    
	// First step of decoding an obfuscated string constant
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ 43);

		return chars;
	}

	// Second step: XOR with a repeating five-value key
	private static String decodeString(char[] chars) {
		// Transforms each char in place by XOR with a key chosen by index modulo 5, then interns
		// the resulting string.
		for (int i = 0, l; i < (l = chars.length); i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char)(chars[i] ^ 36);
				break;
			case 1:
				chars[i] = (char)(chars[i] ^ 126);
				break;
			case 2:
				chars[i] = (char)(chars[i] ^ 116);
				break;
			case 3:
				chars[i] = (char)(chars[i] ^ 111);
				break;
			default:
				chars[i] = (char)(chars[i] ^ 43);
			}
		}
		return new String(chars).intern();
	}
}
