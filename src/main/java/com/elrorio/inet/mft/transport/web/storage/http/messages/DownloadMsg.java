/*
 * Represents a download request whose path may come from either the base message or the request
 * URL. getPath prefers the base-class value. Only when that is null does it derive a path from the
 * URL through UrlPathHelper, URL-decoding it and keeping the text after the last occurrence of a
 * marker string. The helper is built per message from the servlet request in the constructor.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {
    /**
     * This field is null until super(...) has returned and the constructor assigns it.
     */
    private UrlPathHelper pathHelper;

    /**
     * Built once at class load: index 0 is the charset name for decoding, index 1 the message
     * name, index 2 the parameter prefix.
     */
    private static final String[] labels = {decodeChars(seedChars("")),
              decodeChars(seedChars("")),
              decodeChars(seedChars(""))};

    public DownloadMsg(RequestContext context, ResponseContext response) {
        super(context, response);
        pathHelper = new UrlPathHelper(context.getRequest());
    }

    public String getName() {
        return labels[1];
    }

    public String getPath() {
        String path = super.getPath();
        // The URL lookup runs again on every call when the base path is null; nothing is cached.
        return (path != null)?path:lookupPath();
    }

    public String getParametersString() {        
        return new StringBuffer(labels[2])
                        .append(getPath())
                        .toString();
    }

    protected void accept(EventHandler handler) {
        ((DownloadMsg.Handler)handler).handle(this);
    }

    private String lookupPath() {
        String path = null;
        try {            
            path = pathHelper.lookupPathForRequest();
            // labels[0] is passed to URLDecoder.decode as the charset name; an unknown name raises
            // UnsupportedEncodingException, which is handled below.
            path = URLDecoder.decode(path, labels[0]);            
            // If the marker is absent, lastIndexOf gives -1, the start index becomes 0 and the
            // whole decoded path is kept.
            path = path.substring(path.lastIndexOf("") + 1);
        } catch (UnsupportedEncodingException e) {
            // A failed decode makes getPath return null instead of throwing.
            path = null;
        }

        return path;
    }

    private static char[] seedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // XOR each character with a key chosen by its position
    private static String decodeChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (i % 5 == 0) ? 37 :
                    (i % 5 == 1) ? 72 :
                            (i % 5 == 2) ? 99 :
                                    (i % 5 == 3) ? 5 :
                                            102;
        }
        return new String(chars).intern();      
    }

    public interface Handler extends EventHandler {
        void handle(DownloadMsg msg);
    }
}
