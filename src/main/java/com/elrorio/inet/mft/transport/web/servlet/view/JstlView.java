/*
 * Internal resource view whose stored URL is wrapped in a fixed prefix and suffix when read, and
 * which puts the request's domain resources in place as the JSTL localization context before
 * dispatching.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {

    private static final String[] strings = new String[]{
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public JstlView(String url) {
        super(url);
    }

    @Override
	public String getUrl() {
        // Built on each call, and InternalResourceView.render reads the URL through this method,
        // so dispatch uses the wrapped form while setUrl validates only the bare value.
        return new StringBuffer().append(strings[0]).append(super.getUrl()).append(strings[1]).toString();
    }

    @Override
	public void render(HttpServletRequest request, HttpServletResponse response) {
        // Must run before super.render so the localization context is on the request when the page
        // is dispatched.
        setDomainMessages(request);
        super.render(request, response);
    }

    private void setDomainMessages(HttpServletRequest request) {
        TaggedProperties messages = createRequestContext(request).getDomainResources();
        // Missing domain resources fall back to an empty TaggedProperties, so a localization
        // context is always set.
        if (messages == null) {
            messages = new TaggedProperties();
        }
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, messages));
    }


    static private char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 and interns the result.
     */
    static private String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= i % 5 == 0 ? 0x4 : i % 5 == 1 ? 0x1f : i % 5 == 2 ? 0x37 : i % 5 == 3 ? 0x3e : 0x39;
        }
        return new String(chars).intern();
    }
}
