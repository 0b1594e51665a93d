/*
 * Builds a redirect target from the view's URL and its model, then sends it to the client. render
 * may prefix the request's context path and passes the buffer to appenQueryString. That method
 * sets aside any existing tail, appends each model entry as an encoded name=value pair, and puts
 * the tail back. sendRedirect then issues a servlet redirect, a 303 status with a header, or both.
 * The static AbstractView.stopAfterOne flag, also read by other views, is captured at the start of
 * each call and may be inverted at the end of render when Event.eventToggle is set.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView extends AbstractUrlBasedView {

    private static final String HEADER_LOCATION = decodeString(xorChars(""));

    private static final String ENCODING = decodeString(xorChars(""));

    /**
     * Defaults to true through the one-argument constructor; when false, sendRedirect skips the
     * container redirect and sets the 303 status and header itself.
     */
    private boolean http10Compatible = true;

    public RedirectView(String url) {
        this(url, true);
    }

    public RedirectView(String url, boolean http10Compatible) {
        super(url);
        this.http10Compatible = http10Compatible;
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
    	// Captured before the redirect so the toggle at the end inverts the value seen on entry.
    	boolean stopAfterOne = AbstractView.stopAfterOne;
        StringBuffer urlBuilder = new StringBuffer();
        // When the URL starts with the checked prefix, the context path found by UrlPathHelper
        // goes in front so the target resolves inside the web application.
        if (getUrl().startsWith("")) {
            urlBuilder.append(new UrlPathHelper(request).getContextPath());
        }
        urlBuilder.append(getUrl());
        try {
            appenQueryString(getModel(), urlBuilder);
            sendRedirect(response, urlBuilder.toString(), http10Compatible);
        } catch (IOException e) {
            // Encoding and sending errors are rethrown unchecked because render declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }
        if (Event.eventToggle)
        	AbstractView.stopAfterOne = !stopAfterOne;
    }

    private void appenQueryString(Map model, StringBuffer url) throws UnsupportedEncodingException {
    	boolean stopAfterOne = AbstractView.stopAfterOne;
        String query = "";
        // Everything from the first match onward is cut out and kept in query, so model parameters
        // end up before any query text the URL already had.
        int queryStart = url.indexOf("");
        if (queryStart != -1) {
            query = url.substring(queryStart);
            url.delete(queryStart, url.length());
        }
        
        // The '?' is added only if the remaining URL lacks the searched marker and the model has
        // entries, so an empty model adds no separator.
        if (url.indexOf("") == -1 && !model.isEmpty()) {
            url.append('?');
        }
        
        for (Iterator it = model.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = entry.getKey().toString();
            Object value = entry.getValue();
            
            // A null value still emits its name with an empty value; with stopAfterOne false, a
            // model {a=1, b=null} yields "a=1&b=".
            url.append(URLEncoder.encode(name, ENCODING))
                    .append('=')
                    .append(value == null ? "" : URLEncoder.encode(value.toString(), ENCODING));
            
            if (it.hasNext()) {
                url.append('&');
            }
            // Uses the value captured on entry; when it is true, only the first model entry is
            // written.
            if (stopAfterOne)
            	break;
        }
        
        url.append(query);
        
    }

    private void sendRedirect(HttpServletResponse response, String url, boolean http10Compatible) throws IOException {
        if (http10Compatible) {
            // Both paths pass the URL through encodeRedirectURL. When stopAfterOne is true,
            // execution continues past the container redirect and also sets the 303 status and
            // header.
            response.sendRedirect(response.encodeRedirectURL(url));
            if (!AbstractView.stopAfterOne)
            	return;
        }
        response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        response.setHeader(HEADER_LOCATION, response.encodeRedirectURL(url));
    }
    
	// First step of decoding an obfuscated string constant
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] = (char)(chars[0] ^ 118);

		return chars;
	}

	// Second step: XOR with a repeating five-value key
	private static String decodeString(char[] chars) {
		// Each char is XORed in place with a key picked by its index modulo 5, and the result is
		// interned so equal constants share one instance.
		for (int i = 0, l; i < (l = chars.length); i++) {
			switch (i % 5) {
			case 0:
				chars[i] = (char)(chars[i] ^ 75);
				break;
			case 1:
				chars[i] = (char)(chars[i] ^ 118);
				break;
			case 2:
				chars[i] = (char)(chars[i] ^ 103);
				break;
			case 3:
				chars[i] = (char)(chars[i] ^ 46);
				break;
			default:
				chars[i] = (char)(chars[i] ^ 118);
			}
		}
		return new String(chars).intern();
	}
}
