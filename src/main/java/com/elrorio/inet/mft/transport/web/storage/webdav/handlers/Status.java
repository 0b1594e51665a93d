/*
 * Fills one static table of code-to-phrase pairs when the class is loaded and only reads it
 * afterwards. The class cannot be instantiated, and its lookup is static.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import java.util.HashMap;
import java.util.Map;

/**
 * Reason phrases of the HTTP and WebDAV status codes, for the status lines of a multistatus response.
 */
class Status {

    /**
     * Keyed by boxed Integer codes and written only during class initialisation, through put.
     */
    private static final Map texts = new HashMap();

    static {
        put(100, "Continue");
        put(101, "Switching Protocols");
        put(102, "Processing");
        put(200, "OK");
        put(201, "Created");
        put(202, "Accepted");
        put(203, "Non-Authoritative Information");
        put(204, "No Content");
        put(205, "Reset Content");
        put(206, "Partial Content");
        put(207, "Multi-Status");
        put(300, "Multiple Choices");
        put(301, "Moved Permanently");
        put(302, "Found");
        put(303, "See Other");
        put(304, "Not Modified");
        put(305, "Use Proxy");
        put(307, "Temporary Redirect");
        put(400, "Bad Request");
        put(401, "Unauthorized");
        put(402, "Payment Required");
        put(403, "Forbidden");
        put(404, "Not Found");
        put(405, "Method Not Allowed");
        put(406, "Not Acceptable");
        put(407, "Proxy Authentication Required");
        put(408, "Request Timeout");
        put(409, "Conflict");
        put(410, "Gone");
        put(411, "Length Required");
        put(412, "Precondition Failed");
        put(413, "Request Entity Too Large");
        put(414, "Request-URI Too Long");
        put(415, "Unsupported Media Type");
        put(416, "Requested Range Not Satisfiable");
        put(417, "Expectation Failed");
        put(422, "Unprocessable Entity");
        put(423, "Locked");
        put(424, "Failed Dependency");
        put(500, "Internal Server Error");
        put(501, "Not Implemented");
        put(502, "Bad Gateway");
        put(503, "Service Unavailable");
        put(504, "Gateway Timeout");
        put(505, "HTTP Version Not Supported");
        put(507, "Insufficient Storage");
    }

    /**
     * Not meant to be instantiated; every member used is static.
     */
    private Status() {
    }

    /**
     * Returns the reason phrase of a status code, or an empty string for an unknown code.
     */
    public static String getStatusText(int status) {
        // The int is boxed to match the keys. Example: 207 gives "Multi-Status", while 306 or 418,
        // which are not in the table, give an empty string.
        String text = (String) texts.get(new Integer(status));
        return text != null ? text : "";
    }

    /**
     * Boxes the code so that lookups made with new Integer find it by equals.
     */
    private static void put(int status, String text) {
        texts.put(new Integer(status), text);
    }
}
