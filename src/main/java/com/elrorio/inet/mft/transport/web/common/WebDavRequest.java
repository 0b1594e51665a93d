/*
 * Reads domain, login and password from the request's authorization header once, inside the
 * constructor, and keeps them in final fields for Handler instances to read. Later changes to the
 * header are therefore never seen. fire calls iterateHandlers, which hands each handler to accept,
 * then calls assertHandled and returns this event, so callers can chain the getters. A handler
 * marks the event as done through setHandled.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Event carrying the WebDAV credentials parsed from the request's authorization header.
 */
public class WebDavRequest extends Event {

    private static final String AUTHORIZATION_HEADER = decodeString(toCharKey(""));

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final String domain;
    private final String login;
    private final String password;

    public WebDavRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        boolean flag = WebMsg.constructionFlag;
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(response);
        this.response = response;
        // parseCredentials returns a three-element array on every path, so these indexed reads
        // stay in bounds. Any element may be null.
        final String[] credentials = parseCredentials();
        domain = credentials[0];
        login = credentials[1];
        password = credentials[2];
        if (flag) {
            Event.stateFlag = !Event.stateFlag;
        }
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public void setHandled() {
        super.setHandled();
    }

    public WebDavRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Each registered handler is cast to Handler. A handler of any other type raises
     * ClassCastException here.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    // Returns {domain, login, password}; a "login@domain" login is split into its parts.
    private String[] parseCredentials() {
        // With no header, all three credentials are null.
        final String authorizationHeader = request.getHeader(AUTHORIZATION_HEADER);
        if (authorizationHeader == null) {
            return new String[]{null, null, null};
        }
        // The encoded payload is everything after the first space. With no space, indexOf gives -1
        // and the whole header is used.
        final String credentials = authorizationHeader.substring(authorizationHeader.indexOf(" ") + 1);
        // The payload is Base64-decoded first, then passed through StringTools.decode with
        // decodeKey.
        final String decoded = StringTools.decode(Base64Format.parseData(credentials), decodeKey);
        // The number of parts after the split chooses which of the layouts below applies.
        final String[] parts = decoded.split("");
        final int partsNumber = parts.length;
        // In the decoded text the three parts come as login, password, domain. They are reordered
        // into the {domain, login, password} result.
        if (partsNumber == 3) {
            return new String[]{parts[2], parts[0], parts[1]};
        } else if (partsNumber == 2) {
            // The last '@' splits the login. For example, "bob@corp" gives domain "corp" and login
            // "bob", and "a@b@c" gives domain "c" and login "a@b". With no '@', or a trailing one
            // as in "bob@", the login is kept whole and the domain is null.
            final int emailSeparatorIndex = parts[0].lastIndexOf('@');
            return emailSeparatorIndex >= 0 && emailSeparatorIndex < parts[0].length() - 1 ?
                    new String[] {parts[0].substring(emailSeparatorIndex + 1), parts[0].substring(0, emailSeparatorIndex), parts[1]} :
                    new String[] {null, parts[0], parts[1]};
        } else {
            // For any other count, only the first part is kept, as the login, with an empty
            // password and a null domain.
            return new String[]{null, parts[0], ""};
        }
    }

    private static final String decodeKey = decodeString(toCharKey(""));

    /**
     * A one-character key is XORed with 125 before decodeString runs.
     */
    private static char[] toCharKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 125;
        }

        return chars;
    }

    // Decodes an obfuscated string with a repeating five-character XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            chars[i] ^= ")vr@}".charAt(i % 5);
        }

        return (new String(chars)).intern();
    }

    /**
     * Abstract handler class.
     */
    public interface Handler extends EventHandler {
        /**
         * Handle <code>WebDavRequest</code> event.
         *
         * @param event <code>WebDavRequest</code> object.
         */
        public abstract void handle(WebDavRequest event);
    }
}
