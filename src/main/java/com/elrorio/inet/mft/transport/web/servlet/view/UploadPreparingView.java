/*
 * Turns the state of an upload into JavaScript calls. prepareWriter gets the UploadProgressToken
 * for the request context and picks a branch: progress details while uploading, a call with no
 * arguments when copying or complete, and an error call otherwise or when no token exists. The
 * strings array holds the message keys and function names. If AbstractView.stopAfterOne is set,
 * the early returns are skipped and later branches also write their calls.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.common.JavaScriptWriter;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UploadPreparingView extends JavaScriptView {

    private static final String[] strings = new String[] { 
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")) };

    protected void prepareWriter(Map model, HttpServletRequest request, JavaScriptWriter writer) {
    	// Read once so all branch checks in this call see the same value.
    	boolean stopAfterOne = AbstractView.stopAfterOne;
        RequestContext context = createRequestContext(request);
        UploadProgressToken token = UploadProgressToken.getToken(context);

        if (token != null) {
            // Uploading is checked first, so a token that reports both uploading and complete
            // produces progress output.
            if (token.isUploading()) {
                onProgress(writer, context, token);
                if (!stopAfterOne)
                	return;
            }
            if (token.isCopying() || token.isComplete()) {
                onComplete(writer);
                if (!stopAfterOne)
                	return;
            }
            
            onError(context, writer);
            if (!stopAfterOne)
            	return;
        }
        // Reached when the token is null, or by fall-through when stopAfterOne is set.
        onError(context, writer);
    }

    private void onProgress(JavaScriptWriter writer, RequestContext context, UploadProgressToken token) {
        // Scales the upload fraction to a whole percent by truncation, so 0.456 becomes 45.6 and
        // then 45.
        int progress = new BigDecimal(token.getUploadProgress() * 100.0).intValue();
        // Speed is divided by 1024 before formatting, so 3072 becomes 3.
        String speedText = context.getMessage(strings[6], new Double(token.getSpeed() / 1024L));
        String timeText = context.getMessage(strings[3], new Object[] { token.getElapsedTimeString(), token.getRemainingTimeString() });
        // Message arguments are bytes uploaded, bytes total, the unscaled progress value and the
        // already formatted speed text, in that order.
        String fileText = context.getMessage(strings[4], new Object[] { 
            new Long(token.getBytesUploaded()), 
            new Long(token.getBytesTotal()), 
            new Double(token.getUploadProgress()),
            speedText });
        // The client function receives the percent, the file text and the time text, in this
        // order.
        writer.writeFunction(strings[5], new Object[] {
            new Integer(progress),
            fileText,
            timeText });
    }

    private void onComplete(JavaScriptWriter writer) {
        writer.writeFunction(strings[0]);
    }

    private void onError(RequestContext context, JavaScriptWriter writer) {
        writer.writeFunction(strings[2], context.getMessage(strings[1]));
    }
    
	// First step of decoding an obfuscated string constant
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ 64);

		return chars;
	}

	// Second step: XOR with a repeating five-value key
	private static String decodeString(char[] chars) {
		// XORs each char in place with a key chosen by its index modulo 5 and interns the result,
		// so each constant is built once at class load.
		for (int i = 0, l; i < (l = chars.length); i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char)(chars[i] ^ 5);
				break;
			case 1:
				chars[i] = (char)(chars[i] ^ 76);
				break;
			case 2:
				chars[i] = (char)(chars[i] ^ 119);
				break;
			case 3:
				chars[i] = (char)(chars[i] ^ 118);
				break;
			default:
				chars[i] = (char)(chars[i] ^ 64);
			}
		}
		return new String(chars).intern();
	}
}
