package com.elrorio.inet.chunked;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.util.URLParser;

import java.io.PrintStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides a client for opening HTTP and HTTPS connections.
 *
 * <dl>
 * <dt><b>Usage Notes</b></dt>
 * <dt><ul>
 * <dd>This is a cookie enabled client. The cookies are stored in memory only.
 * This client will save cookies by default - to disable, use the {@link
 * #setStoreCookies}
 * method.</dd>
 * <dd>HTTP 302 redirects are automatically followed. The new cookies from
 * any redirection are also stored in memory.</dd>
 * <dd>To execute a GET or POST request, simply specify the URL using the
 * {@link #get} and {@link #post} methods respectively.
 * <dd>All the response data is returned in a {@link Response} object.</dd>
 * </ul></dt>
 * </dl>
 *
 * @see Response
 */
public class HttpClient {

    private Hashtable cookies = new Hashtable();
    private RequestClient connection;
    private boolean storeCookies = true;
    private boolean debug = false;
    private PrintStream log = System.out;

    private static final String[] strings = {fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars(""))};

    /**
     * Constructs a client object to send and receive information with
     * an HTTP or HTTPS server.
     */
    public HttpClient() {
        this.connection = new RequestClient();
    }

    /**
     * Constructs a client object using the specified connection to an HTTP
     * server.
     *
     * @param client the client connection.
     */
    public HttpClient(RequestClient client) {
        this.connection = client;
    }

    /**
     * Posts the specified form data to the specified URL.
     *
     * @param url  the url.
     * @param post the name/value pairs of form data.
     * @return a Response object that contains the server's response
     * @throws com.elrorio.inet.chunked.ProtocolException
     *          if an error occurs whilst processing
     * @see Response#getAttachments
     */
    public Response post(String url, String post) throws ProtocolException {
        synchronized (this) {
            return execute(new Request2(url, post));
        }
    }

    /**
     * The Get method is a GET to the specified URL.
     *
     * @param urlStr the url.
     * @return a Response object that contains the server's response
     * @throws com.elrorio.inet.chunked.ProtocolException
     *          if an error occurs whilst processing
     * @see Response#getAttachments
     */
    public Response get(String urlStr) throws ProtocolException {
        synchronized (this) {
            logMessage(strings[4] + urlStr);
            return execute(new Request2(urlStr));
        }
    }

    /**
     * Executes the provided request on the client and returns an HTTP response.
     *
     * @param request the request to execute.
     * @return a response for the request.
     * @throws com.elrorio.inet.chunked.ProtocolException
     *          if an error occurs whilst processing
     */
    public Response execute(Request2 request) throws ProtocolException {
        synchronized (this) {
            String url = request.getUrl();
            // pick the connection type by the URL's prefix
            if (url.toLowerCase().startsWith(strings[16])) {
                if (!(connection instanceof com.elrorio.inet.ssl.SslTunnelConnection)) {
                    connection = new com.elrorio.inet.ssl.SslTunnelConnection();
                    connection.setLogEnabled(debug);
                }
            } else { // set up the normal plain text connection
                if (connection instanceof com.elrorio.inet.ssl.SslTunnelConnection) {
                    connection = new RequestClient();
                    connection.setLogEnabled(debug);
                }
            }
            applyCookies(request);
            // send the request, and give back the response
            Response response = connection.send(request);
            if (storeCookies) {
                try {
                    storeCookies(request, response);
                } catch (AccessDeniedException acee) {
                    throw new ProtocolException(acee.getMessage(), acee);
                }
            }

            while (response.getSize() == 302) {
                String location = response.getHeader(strings[5]).getQuotedValue();
                logMessage(strings[14] + location);
                // build the full redirect URL from the original URL's parts
                if (!location.toLowerCase().startsWith(strings[8]) && !location.toLowerCase().startsWith(strings[12])) {
                    try {
                        URLParser urlParser = new URLParser(url);
                        StringBuffer buf = new StringBuffer();
                        buf.append(urlParser.getProtocol());
                        buf.append(strings[17]);
                        buf.append(urlParser.getHost());
                        if (urlParser.getPort() != 80 && urlParser.getPort() != 443) {
                            buf.append("" + urlParser.getPort());
                        }
                        if (location.startsWith("")) {
                            buf.append(location);
                        } else {
                            buf.append(urlParser.getPath() + "" + location);
                        }
                        location = buf.toString();
                        logMessage(strings[10] + location);
                    } catch (MalformedURLException e) {
                        throw new ProtocolException(e.getMessage(), e);
                    }
                }
                logMessage(strings[7] + location);
                request = new Request2(location);
                applyCookies(request);
                try {
                    logMessage(strings[9] + response.getText());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    logMessage(strings[13]);
                    logMessage(new String(request.toBytes()));
                    logMessage(strings[15]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                response = connection.send(request);
                try {
                    logMessage(strings[11] + response.getText());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (storeCookies) {
                    try {
                        logMessage(strings[6] + request.getUrl());
                        storeCookies(request, response);
                    } catch (AccessDeniedException acee) {
                        throw new ProtocolException(acee.getMessage(), acee);
                    }
                }
            }
            return response;
        }
    }


    /**
     * Convenience method to apply stored cookies to a request for the URL
     * specified.
     * @param req  the request information.
     */
    private void applyCookies(Request2 req) {
        try {
            URLParser urlParser = new URLParser(req.getUrl());
            String domain = urlParser.getHost().toLowerCase();
            boolean secureRequest = req.getUrl().toLowerCase().startsWith(strings[16]);
            Vector v = getCookiesFor(domain);
            for (int i = 0; i < v.size(); i++) {
                Cookie c = (Cookie) v.elementAt(i);
                if (c.isSecure() && !secureRequest) {
                    continue;
                }
                req.putFormValue(c.getName3(), c.getValue2());
                logMessage(strings[0] + c.getName3() + "" + c.getValue2());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method is used to retrieve the cookies from the response
     * and store them along with the request that was sent.
     *
     * @param request the request document sent to the server to get
     *                the response.
     * @param resp    the response from the server
     * @throws AccessDeniedException if the cookies cannot be read
     */
    private void storeCookies(Request2 request, Response resp) throws AccessDeniedException {
        Enumeration e = resp.getAttachments();
        while (e.hasMoreElements()) {
            Cookie c = (Cookie) e.nextElement();    // cookies to be stored.
            // get the domain of the cookie, to be set
            logMessage(strings[1] + c.getName3() + "" + c.getValue2());
            String domain = c.getDomain();
            // if the cookie itself does not specify a domain,
            // use the domain from which the cookie was sent
            if (domain == null) {
                try {
                    URLParser urlParser = new URLParser(request.getUrl());
                    domain = urlParser.getHost();
                    logMessage(strings[2] + domain);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // a cookie may only be set for the sending host or a parent domain of it
                String host = null;
                try {
                    host = new URLParser(request.getUrl()).getHost();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!domainMatches(host, domain)) {
                    continue;
                }
            }
            // If cookies exist for this domain, replace them
            Vector v = getCookiesFor(domain);
            boolean match = false;
            for (int i = 0; i < v.size(); i++) {
                Cookie old = (Cookie) v.get(i);
                if (old.getName3().equals(c.getName3())) {
                    v.set(i, c);
                    match = true;
                }
            }
            // if there's no existing cookie that we are replacing
            if (!match) {
                v.add(c);
            }
            logMessage(strings[3] + domain + "" + v.size());
            cookies.put(domain, v);
        }
    }

    /**
     * Convenience method for getting any cookies that have been
     * stored for a specified domain. If there are no cookies for
     * the domain specified, a Vector with no elements is returned.
     *
     * @param domain the domain in which you're interested
     * @return a vector with any stored cookies for the specified domain,
     *         or an empty vector if no cookies are stored.
     */
    public Vector getCookiesFor(String domain) {
        Vector v = new Vector();
        synchronized (this) {
            for (Enumeration e = cookies.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                if (domainMatches(domain, key)) {
                    Vector p = (Vector) cookies.get(key);
                    for (int i = 0; i < p.size(); i++) {
                        v.addElement(p.get(i));
                    }
                }
            }
        }
        return v;
    }

    /**
     * Returns a boolean true if the client is saving any cookies it has
     * been sent.
     *
     * @return indication whether cookies are being saved.
     */
    public boolean getStoreCookies() {
        return storeCookies;
    }

    /**
     * Set the storeCookies flag to the boolean passed in. This
     * flag determines whether the client will make use of cookies.
     *
     * @param storeCookies a boolean true if cookies should be saved. This is
     *                     the default setting. Set to false to disable cookies.
     */
    public void setStoreCookies(boolean storeCookies) {
        this.storeCookies = storeCookies;
    }

    private static boolean domainMatches(String host, String domain) {
        if (host == null || domain == null) {
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.length() == 0) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    private void logMessage(String message) {
        if (debug) {
            log.println(message);
        }
    }

    /**
     * This method is used for trouble-shooting HTTP connections.
     * For debugging info on the request and response information,
     * turn debugging on.
     *
     * @param debug a boolean indication of whether debugging information
     *              should be output.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        connection.setLogEnabled(debug);
    }

    /**
     * This tells if the HTTP commands are being logged to the default output.
     *
     * @return an indication of logging status - true for logging output.
     */
    public boolean getDebug() {
        return debug;
    }

    /**
     * The printstream for logging can be set using this method.
     *
     * @param p the printstream.
     */
    public void setLog(PrintStream p) {
        log = p;
    }

    /**
     * The printstream for logging can be retrieved using this method.
     *
     * @return the printstream
     */
    public PrintStream getLog() {
        return log;
    }


    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x75);
        return chars;
    }

    // decodes an entry of the obfuscated string table
    private static String fromXorChars(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 7;
                    break;
                case 1:
                    xor = 29;
                    break;
                case 2:
                    xor = 37;
                    break;
                case 3:
                    xor = 106;
                    break;
                default:
                    xor = 0x75;
                    break;
            }
            str[i] = (char) (str[i] ^ xor);
        }
        return new String(str).intern();
    }
}
