/*
 * Models an outgoing request on a MimePart: it keeps a target URL, method, optional proxy,
 * credentials and two kinds of form data, and turns them into a request line, headers and a body.
 * The constructors, setUrl and setProxy recompute a host header through applyHostHeader, which
 * reads the URL as rewritten by resolveUrl when a proxy is set. buildRequestLine puts form entries
 * into the query for the stringTable[14] method, and buildBody escapes them into the body that
 * toBytes attaches for the stringTable[4] method. toBytes then adds body-length and proxy
 * credential headers before MimePart serializes the whole request.
 */
package com.elrorio.inet.chunked;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.MimePart;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Headers added through this class's addHeader and setHeader overloads have folding turned off;
 * the setters for URL, proxy, method and credentials lock on this object, while the getters read
 * fields without the lock.
 */
public class Request2 extends MimePart implements Serializable
{
    private static final byte CR = '\r';
    private static final byte LF = '\n';

    /**
     * Form values keyed by name; a second put with the same name replaces the value, and
     * putFormValue rebuilds header stringTable[3] from this table. Hashtable rejects null keys and
     * values.
     */
    private Hashtable formValues = new Hashtable();
    /**
     * Ordered form entries with duplicates allowed; this list, not formValues, feeds the query in
     * buildRequestLine and the body in buildBody.
     */
    private Vector formEntries = new Vector();
    /**
     * Upper-cased by the constructor and setMethod before storing; buildRequestLine, buildBody and
     * toBytes pick their path with exact equals checks against stringTable entries.
     */
    private String method = stringTable[14];
    /**
     * Kept exactly as passed to setUrl, even when it failed to parse; resolveUrl and
     * buildRequestLine parse it again each time.
     */
    private String url;
    private int retries;
    /**
     * When non-null, resolveUrl may rewrite the URL, buildRequestLine writes the full URL instead
     * of only path and query, and toBytes adds the credential header.
     */
    private String proxy;
    /**
     * username and password reach the request only through addAuthHeader, which toBytes calls only
     * when a proxy is set.
     */
    private String username;
    private String password;
    /**
     * Appended after stringTable[18] at the end of every request line built by buildRequestLine.
     */
    private String fragment = stringTable[22];
    /**
     * True selects the byteEscapes table in encodeParam; false hands values to URLEncoder.
     */
    private boolean encodeParams = true;
    /**
     * Filled by the static block, which runs after stringTable is initialized; encodeParam indexes
     * it with ASCII code points up to 0x7F and with computed UTF-8 byte values up to 0xFF.
     */
    static final String[] byteEscapes;

    /**
     * Built once at class load through toKeyChars and decryptString; the rest of the class refers
     * to entries only by index, so inserting or reordering entries changes which header names,
     * values and request-line pieces each method uses. The instance fields method and fragment
     * also read from it, which works because static initialization finishes before any constructor
     * runs.
     */
    private static final String stringTable[] = {
      decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), 
      decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), 
      decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
      decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), 
      decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars(""))};

    static {
        // one escape sequence per byte value, used by encodeParam
        byteEscapes = new String[] {
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars(""))
        };
    }

    /**
     * Constructs a request for the specified URL using the default method.
     *
     * @param url the URL to request.
     * @throws ProtocolException if the URL is malformed or a header cannot be set.
     */
    public Request2(String url) throws
            ProtocolException {
        // Uses stringTable[14] as the method, the same value the method field starts with.
        this(url, stringTable[14]);
    }

    /**
     * Constructs a request for the specified URL and method.
     *
     * @param url the URL to request.
     * @param method the method type to use.
     * @throws ProtocolException if the URL is malformed or a header cannot be set.
     */
    public Request2(String url,
            String method) throws
            ProtocolException {
        // Upper-cased before anything else, so a null method throws NullPointerException here
        // before the URL is touched.
        this.method = method.toUpperCase();

        try {
            // setUrl stores the URL but swallows parsing and header errors, so the explicit
            // applyHostHeader call below is what lets a bad URL fail the constructor.
            setUrl(url);

            setHeader(stringTable[21], stringTable[20]);

            URLParser urlp = new URLParser(url);
            // Runs the host-header computation a second time, now with its exceptions propagating.
            applyHostHeader();
        }
        catch (MalformedURLException x){
            // Both checked failures are rethrown as ProtocolException with the cause kept, so
            // callers handle one exception type.
            throw new ProtocolException(x.getMessage(), x);
        }
        catch (AccessDeniedException x) {
            throw new ProtocolException(x.getMessage(), x);
        }
    }

    /**
     * Sets the proxy to use for this request.
     *
     * @param proxy the proxy to use.
     */
    public void setProxy(String proxy) {
        // Locked so the proxy change and the host-header rewrite it triggers happen as one step
        // with respect to the other synchronized setters.
        synchronized(this) {
            this.proxy = proxy;
            try {
                // The host header depends on resolveUrl, which depends on the proxy, so it is
                // rebuilt here; any failure is ignored and leaves the previous header in place.
                applyHostHeader();
            }
            catch(Exception e) {
            }
        }
    }

    /**
     * Gets the proxy to use for this request.
     *
     * @return the proxy.
     */
    public String getProxy() {
        return proxy;
    }

    /**
     * Gets the host of the proxy this request is sent through.
     *
     * @return the proxy host, or <code>null</code> if the request goes
     *         straight to the server of its URL.
     */
    public String getHost() {
        // Without a proxy no host is reported here; the target host then lives only in the URL.
        if(proxy == null) {
            return null;
        }
        String address = proxyAddress();
        int colon = address.lastIndexOf(':');
        return colon == -1 ? address : address.substring(0, colon);
    }

    /**
     * Gets the port of the proxy this request is sent through.
     *
     * @return the proxy port, 80 if the proxy names none, -1 if there is no proxy.
     */
    public int getPort() {
        // -1 marks the no-proxy case, distinct from the 80 used when the proxy names no port.
        if(proxy == null) {
            return -1;
        }
        String address = proxyAddress();
        int colon = address.lastIndexOf(':');
        // Example: "gw:3128" yields 3128; a non-numeric part after the last colon makes
        // Integer.parseInt throw NumberFormatException.
        return colon == -1 ? 80 : Integer.parseInt(address.substring(colon + 1));
    }

    /**
     * @return host and port of the proxy, without scheme or path.
     */
    private String proxyAddress() {
        String address = proxy;
        int scheme = address.indexOf("://");
        if(scheme != -1) {
            address = address.substring(scheme + 3);
        }
        int slash = address.indexOf('/');
        return slash == -1 ? address : address.substring(0, slash);
    }

    /**
     * Sets the number of retries.
     *
     * @param retries the number of retries.
     */
    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * Gets the number of retries.
     *
     * @return the number of retries.
     */
    public int getRetries() {
        return retries;
    }

    /**
     * Gets the username for this request.
     *
     * @return the username.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the credentials for this request.
     *
     * @param username the username to use.
     * @param password the password to use.
     */
    public void setCredentials(String username,
            String password) {
        // Both fields are written under one lock; they are read later by addAuthHeader when
        // toBytes runs with a proxy set.
        synchronized(this) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * Adds a name-value pair to this request.
     *
     *
     * @param name the name to use.
     * @param value the value to use.
     */
    public void putFormValue(String name,
            String value) {
        // Read once so the whole rebuild below takes one path.
        int flag = ProtocolException.debugFlag;
        // Stored before the header is rebuilt, so the header includes this pair; a null name or
        // value makes Hashtable throw NullPointerException here, outside the try below.
        formValues.put(name, value);

        try {
            MimeHeader formValuesHeader = new MimeHeader();
            formValuesHeader.setName(stringTable[3]);
            Enumeration keys = formValues.keys();
            StringBuffer headerValue = new StringBuffer();

            // The whole header is rebuilt from the table each time, so a replaced value leaves no
            // old pair behind; pair order follows Hashtable enumeration, which is not insertion
            // order.
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String ivalue = (String)formValues.get(key);
                headerValue.append(key).append("").append(ivalue);
                if(keys.hasMoreElements()) {
                    // The separator goes only between pairs, never after the last one.
                    headerValue.append(stringTable[2]);
                }

                // With debugFlag non-zero only the first pair is written.
                if(flag != 0) {
                    break;
                }
            }

            formValuesHeader.setValue(headerValue.toString());
            // Goes through this class's setHeader, which turns folding off before storing.
            setHeader(formValuesHeader);
        }
        catch (Exception x) {
            // Header errors are printed and swallowed; the value stays in formValues even when the
            // header was not updated.
            x.printStackTrace();
        }
    }

    /**
     * Adds the specified header to this request.
     *
     * @param header the header to add.
     */
    public void addHeader(MimeHeader header) {
        // Folding is switched off on the caller's own header object before MimePart stores it, so
        // the passed object is changed.
        header.setFolding(false);
        super.addHeader(header);
    }

    /**
     * Adds a name-value pair to the headers in this request.
     *
     * @param name the name to add.
     * @param value the value to add.
     * @throws AccessDeniedException if the header cannot be created.
     */
    public void addHeader(String name,
            String value) throws
            AccessDeniedException {
        MimeHeader header = new MimeHeader(name, value);
        header.setFolding(false);
        super.addHeader(header);
    }

    /**
     * Sets the header for this request.
     *
     *
     * @param header the header to set.
     */
    public void setHeader(MimeHeader header) {
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Sets the name-value pair for the headers on this object.
     *
     *
     * @param name the name to set.
     * @param value the value to set.
     * @throws AccessDeniedException if the header cannot be created.
     */
    public void setHeader(String name,
            String value) throws
            AccessDeniedException {
        MimeHeader header = new MimeHeader(name, value);
        header.setFolding(false);
        super.setHeader(header);
    }

    /**
     * Adds a form entry object to this request.
     *
     *
     * @param formEntry the FormEntry object to add.
     */
    public void addFormEntry(FormEntry formEntry) {
        // Appends at the end with no duplicate check; the order here is the order of parameters in
        // the query or body.
        formEntries.add(formEntry);
    }

    /**
     * Replaces the form entries with the same name, or adds the entry if there is none.
     *
     *
     * @param formEntry the FormEntry object to put.
     */
    public void putFormEntry(FormEntry formEntry) {
        int flag = ProtocolException.debugFlag;
        boolean found = false;

        String name = formEntry.getName();
        // Scans every entry and replaces each one whose name matches, so several duplicates all
        // become the same new object; every stored entry needs a non-null name or equals throws
        // NullPointerException. With debugFlag non-zero only the first entry is checked.
        for(int i = 0;i < formEntries.size();i++) {
            FormEntry fe = (FormEntry)formEntries.get(i);
            if(fe.getName().equals(name)) {
                formEntries.set(i, formEntry);
                found = true;
            }

            if(flag != 0) {
                break;
            }
        }

        // Appended only when no name matched. Example: entries a, b, a and putFormEntry(a') give
        // a', b, a'.
        if(found == false) {
            addFormEntry(formEntry);
        }
    }

    /**
     * Puts a form entry to this request.
     *
     *
     * @param name the name to use.
     * @param value the value to use.
     */
    public void putFormEntry(String name,
            String value) {
        // Unlike addFormEntry(String, String), this replaces same-named entries instead of adding
        // another.
        putFormEntry(new FormEntry(name, value));
    }

    /**
     * Adds a form entry to this request.
     *
     *
     * @param name the name to use.
     * @param value the value to use.
     */
    public void addFormEntry(String name,
            String value) {
        addFormEntry(new FormEntry(name, value));
    }

    /**
     * Clears all existing form entries from this request.
     */
    public void clearFormEntries() {
        formEntries.clear();
    }

    /**
     * Clears all existing form values from this request.
     */
    public void clearFormValues() {
        // Only the table is cleared; the stringTable[3] header last built by putFormValue stays
        // set until the next putFormValue call rebuilds it.
        formValues.clear();
    }

    /**
     * Gets a list of FormEntry objects for this request.
     *
     * @return the list.
     */
    public Enumeration getFormEntries() {
        // The Enumeration reads the live Vector rather than a copy, so changes made while
        // enumerating affect what it yields.
        return formEntries.elements();
    }

    /**
     * Sets a header holding the Base64 encoded username and password.
     *
     *
     * @param username the username to use.
     * @param password the password to use.
     * @throws ProtocolException if the header cannot be created.
     */
    public void setAuthHeader(String username,
            String password) throws
            ProtocolException {
        synchronized(this) {
            try {
                // Joined as username:password; a null username or password becomes the text "null"
                // through StringBuffer.append.
                String authInfo = new StringBuffer().append(username).
                        append(':').append(password).toString();
                Base64 base64 = new Base64();

                // getBytes() uses the platform default charset, so non-ASCII credentials can
                // encode differently across platforms; the value is stringTable[12] followed by
                // the Base64 text.
                MimeHeader mh = new MimeHeader(stringTable[13],
                        new StringBuffer().append(stringTable[12]).append(new String(
                        base64.encode(authInfo.getBytes()))).
                        toString());
                setHeader(mh);
            }
            catch (AccessDeniedException x) {
                throw new ProtocolException(x.getMessage(), x);
            }
        }
    }

    /**
     * Sets the value of the preset header for this object.
     *
     *
     * @param value the header value to use.
     * @throws ProtocolException if the header cannot be created.
     */
    public void setPresetHeader(String value) throws
            ProtocolException {
        try {
            MimeHeader mh = new MimeHeader(stringTable[11], value);
            setHeader(mh);
        }
        catch (AccessDeniedException x) {
            throw new ProtocolException(x.getMessage(), x);
        }
    }

    /**
     * Gets the value of the preset header for this object.
     *
     * @return the header value, or null if it is not set.
     */
    public String getPresetHeader() {
        // A missing header gives null rather than an empty string.
        MimeHeader mh = getHeader(stringTable[11]);
        if(mh == null) {
            return null;
        }
        else {
            return mh.getValue();
        }
    }

    /**
     * Sets the method for this request.
     *
     *
     * @param method the method to use.
     */
    public void setMethod(String method) {
        // A null method is ignored and the previous method kept.
        if(method != null) {
            synchronized(this) {
                this.method = method.toUpperCase();
            }
        }
    }

    /**
     * Gets the method for this request.
     *
     * @return the method.
     */
    public String getMethod() {
        return method;
    }

    /**
     * Stores the URL as given; both the parse check and the host-header update swallow their
     * exceptions, so an unparsable URL is still stored and the earlier host header remains.
     */
    public void setUrl(String url) {
        synchronized(this) {
            try {
                URLParser urlp = new URLParser(url);
                urlp.getQuery();
            }
            catch(Exception e) {
            }

            this.url = url;

            try {
                // Must run after the assignment above because applyHostHeader reads url through
                // resolveUrl.
                applyHostHeader();
            }
            catch(Exception e) {
            }
        }
    }

    public String getUrl() {
        return url;
    }

    /**
     * Resolves the URL used in the request based on proxy settings.
     *
     *
     * @return the resolved URL string.
     */
    private String resolveUrl() {
        // Without a proxy the URL is returned untouched.
        if(getProxy() != null) {
            URLParser urlp = null;
            try {
                urlp = new URLParser(url);
            }
            catch(Exception x) {
                x.printStackTrace();
            }

            // When the protocol matches stringTable[0], ignoring case, the first eight characters
            // of the parsed URL string are replaced by stringTable[1]; any other protocol keeps
            // the URL as given.
            if(urlp.getProtocol().equalsIgnoreCase(stringTable[0])) {
                return new StringBuffer().append(stringTable[1]).append(urlp.getURLString().substring(8)).toString();
            }
            else {
                return url;
            }
        }
        else {
            return url;
        }
    }

    private void applyHostHeader() throws
            MalformedURLException,
            AccessDeniedException {
        // Parses the proxy-adjusted URL, so with a proxy and a stringTable[0] URL the host and
        // port come from the rewritten form.
        URLParser urlp = new URLParser(resolveUrl());
        // A port other than 80 is written together with the host; port 80 gives the host alone.
        // With debugFlag zero the early return keeps the host-only line below from overwriting the
        // host-and-port value. Example: port 8080 gives the host followed by 8080.
        if(urlp.getPort() != 80) {
            setHeader(stringTable[19], new StringBuffer().append(urlp.getHost()).append("").append(urlp.getPort()).toString());
            if(ProtocolException.debugFlag == 0) {
                return;
            }
        }
        setHeader(stringTable[19], urlp.getHost());
    }

    protected String buildRequestLine() throws
            MalformedURLException {
        int flag = ProtocolException.debugFlag;

        StringBuffer sb = new StringBuffer();
        URLParser urlp;
        requestLine: {
            // For the stringTable[14] method the form entries go into the URL itself, starting
            // from the proxy-adjusted URL.
            if(getMethod().equals(stringTable[14])) {
                String urlstring = resolveUrl();
                StringBuffer value = new StringBuffer(urlstring);

                Enumeration fe = formEntries.elements();
                if(fe.hasMoreElements()) {
                    if(url.indexOf("") == -1) {
                        value.append("");
                        if(flag != 0) {
                            value.append("");
                        }
                    }
                    else {
                        value.append("");
                    }
                }

                while(fe.hasMoreElements()) {
                    FormEntry e = (FormEntry)fe.nextElement();
                    // Entries flagged isEncoded are copied as they are; all others pass through
                    // encodeParam. A null value leaves only the name and its joining text.
                    value.append(e.isEncoded()?e.getName():encodeParam(e.getName()));
                    value.append("");
                    if(e.getValue() != null) {
                        value.append(e.isEncoded()?e.getValue():encodeParam(e.getValue()));
                    }
                    if(fe.hasMoreElements()) {
                        value.append("");
                    }
                    if(flag != 0) {
                        break;
                    }
                }

                // The URL with its added query is parsed again so path and query can be split out
                // below.
                urlp = new URLParser(value.toString());
                sb.append(stringTable[17]);
                path: {
                    // Behind a proxy the whole URL string is sent; with debugFlag zero the labeled
                    // break skips the path-only form.
                    if(getProxy() != null) {
                        sb.append(urlp.getURLString());
                        if(flag == 0) {
                            break path;
                        }
                    }
                    if(!urlp.getPath().startsWith("")) {
                        sb.append("");
                    }
                    // Without a proxy only path and query go out, with the query appended only
                    // when URLParser found one.
                    sb.append(urlp.getPath());

                    String query = urlp.getQuery();
                    if(query != null) {
                        sb.append("");
                        sb.append(query);
                    }
                }
                if(flag == 0) {
                    break requestLine;
                }
            }
            // For the stringTable[4] method the raw url is used, not resolveUrl, and form entries
            // are left out because buildBody carries them in the body.
            if(getMethod().equals(stringTable[4])) {
                StringBuffer buffer = new StringBuffer(getUrl());
                urlp = new URLParser(buffer.toString());

                sb.append(stringTable[16]);
                // Same proxy rule as above: full URL behind a proxy, otherwise path and optional
                // query.
                if(getProxy() != null) {
                    sb.append(urlp.getURLString());
                    if(flag == 0) {
                        break requestLine;
                    }
                }
                if(!urlp.getPath().startsWith("")) {
                    sb.append("");
                }
                sb.append(urlp.getPath());

                String query = urlp.getQuery();
                if(query != null) {
                    sb.append("");
                    sb.append(query);
                }
            }
        }
        // Every layout, including a method that matched neither block and added nothing above,
        // ends with stringTable[18] and the fragment.
        sb.append(new StringBuffer().append(stringTable[18]).append(fragment).toString());
        return sb.toString();
    }

    /**
     * Serializes formEntries into one string, each name and non-null value through encodeParam;
     * unlike buildRequestLine, the isEncoded flag is not consulted. No entries gives an empty
     * string.
     */
    protected String buildBody() throws
            ProtocolException {
        int flag = ProtocolException.debugFlag;
        StringBuffer buffer = new StringBuffer();

        synchronized(this) {
            Enumeration fe;
            try {
                fe = formEntries.elements();
                if(fe.hasMoreElements()) {
                    if(method.equals(stringTable[14])) {
                        buffer.append("");
                    }

                    // A do-while fits because hasMoreElements already confirmed a first element;
                    // with debugFlag non-zero it stops after one entry.
                    do {
                        FormEntry e = (FormEntry)fe.nextElement();
                        buffer.append(encodeParam(e.getName()));
                        String value = e.getValue();
                        if(value != null) {
                            buffer.append("");
                            buffer.append(encodeParam(value));
                        }
                        if(fe.hasMoreElements()) {
                            buffer.append("");
                        }
                    }
                    while(fe.hasMoreElements() && flag == 0);
                }
            }
            catch(Exception e) {
                // Any failure is wrapped in ProtocolException; for example an entry with a null
                // name makes encodeParam throw NullPointerException, which arrives here.
                throw new ProtocolException(e.getMessage(), e);
            }
        }
        return buffer.toString();
    }

    /**
     * Uses header stringTable[15], distinct from the stringTable[13] header of setAuthHeader;
     * nothing is written when username is null, and a null password becomes the text "null".
     */
    private void addAuthHeader() throws
            AccessDeniedException {
        if(username != null) {
            String userInfo = new StringBuffer().append(username).append("").append(password).toString();
            Base64 base64 = new Base64();

            setHeader(stringTable[15],
                    new StringBuffer().append(stringTable[12]).append(new String(
                    base64.encode(userInfo.getBytes()))).
                    toString());
        }
    }

    public byte[] toBytes() throws
            AccessDeniedException {
        if(method.equals(stringTable[4])) {
            try {
                String body = buildBody();
                // An empty body is not set, so a request with no entries keeps whatever text the
                // part already had.
                if(body != null && body.length() > 0) {
                    setText(body);
                }

                // This first serialization only measures: the bytes after the separator are taken
                // as the body whose length goes into header stringTable[7].
                byte[] buf = super.toBytes();
                ByteBuffer bbuf = new ByteBuffer(buf);
                byte[] separator = new byte[] {
                };
                int i = bbuf.indexOf(separator);
                int offset = i + separator.length;
                ByteBuffer bb = bbuf.getBuffer(offset);

                // Headers already present are kept: stringTable[8] defaults to stringTable[5] only
                // when absent, and the length is computed only when its header is absent, so a
                // second toBytes call after changing entries keeps the earlier length.
                if(getHeader(stringTable[8]) == null) {
                    MimeHeader contenttype =
                            new MimeHeader(stringTable[8], stringTable[5]);
                    setHeader(contenttype);
                }

                if(getHeader(stringTable[7]) == null) {
                    MimeHeader contentlength =
                            new MimeHeader(stringTable[7], Integer.toString(bb.toByteArray().length));
                    setHeader(contentlength);
                }
            }
            catch(ProtocolException x) {
                // buildBody's ProtocolException is rethrown as AccessDeniedException to match this
                // method's declared exception, with the cause kept.
                throw new AccessDeniedException(x.getMessage(), x);
            }
        }

        // With a proxy, credentials from setCredentials are added and header stringTable[10] is
        // set; otherwise header stringTable[9] gets the same value stringTable[6]. With debugFlag
        // non-zero both headers are set behind a proxy.
        if(proxy != null) {
            addAuthHeader();
            setHeader(stringTable[10], stringTable[6]);
            if(ProtocolException.debugFlag != 0) {
                setHeader(stringTable[9], stringTable[6]);
            }
        }
        else {
            setHeader(stringTable[9], stringTable[6]);
        }

        // Second serialization, so every header added above appears in the returned bytes.
        return super.toBytes();
    }

    public String getFragment() {
        return fragment;
    }

    /**
     * Not checked; a null fragment is appended as the text "null" by StringBuffer.
     */
    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * Escapes one parameter char by char: ASCII letters, digits and -_.!~*'() pass through, space
     * becomes '+', and any other char is replaced by the byteEscapes entries for its UTF-8 bytes.
     * Each Java char is handled on its own, and a null value throws NullPointerException.
     */
    private String encodeParam(String value) {
        int flag = ProtocolException.debugFlag;
        if(!encodeParams) {
            // The one-argument URLEncoder.encode uses the platform default charset.
            return URLEncoder.encode(value);
        }

        StringBuffer out = new StringBuffer();
        int len = value.length();
        for(int i = 0;i < len;i++) {
            char ch = value.charAt(i);
            // Each labeled block handles one class of character; with debugFlag zero, break encode
            // stops at the first class that matched, so later checks only see chars that earlier
            // ones rejected.
            encode: {
                if('A' <= ch && ch <= 'Z') {
                    out.append(ch);
                    if(flag == 0) {
                        break encode;
                    }
                }
                if('a' <= ch && ch <= 'z') {
                    out.append(ch);
                    if(flag == 0) {
                        break encode;
                    }
                }
                if('0' <= ch && ch <= '9') {
                    out.append(ch);
                    if(flag == 0) {
                        break encode;
                    }
                }
                if(ch == ' ') {
                    out.append('+');
                    if(flag == 0) {
                        break encode;
                    }
                }
                if(ch == '-' || ch == '_' || ch == '.' || ch == '!' ||
                        ch == '~' || ch == '*' || ch == '\'' || ch == '(' || ch == ')') {
                    out.append(ch);
                    if(flag == 0) {
                        break encode;
                    }
                }
                // Remaining ASCII chars use their own code as the index; for example '&' (0x26)
                // takes entry 0x26.
                if(ch <= 0x007f) {
                    out.append(byteEscapes[(int)ch]);
                    if(flag == 0) {
                        break encode;
                    }
                }
                // Two-byte form for 0x80 to 0x7FF. Example: 0xE9 gives lead index 0xC0 | (0xE9 >>
                // 6) = 0xC3 and second index 0x80 | (0xE9 & 0x3F) = 0xA9.
                if(ch <= 0x07FF) {
                    out.append(byteEscapes[0xc0 | ch >> 6]);
                    out.append(byteEscapes[0x80 | ch & 0x3F]);
                    if(flag != 0) {
                        out.append(byteEscapes[0xe0 | ch >> 12]);
                        out.append(byteEscapes[0x80 | ch >> 6 & 0x3F]);
                        out.append(byteEscapes[0x80 | ch & 0x3F]);
                    }
                }
                else {
                    // Three-byte form for 0x800 and above, where >> binds tighter than &. Example:
                    // 0x20AC gives 0xE0 | 0x2 = 0xE2, then 0x80 | (0x82 & 0x3F) = 0x82, then 0x80
                    // | 0x2C = 0xAC.
                    out.append(byteEscapes[0xe0 | ch >> 12]);
                    out.append(byteEscapes[0x80 | ch >> 6 & 0x3F]);
                    out.append(byteEscapes[0x80 | ch & 0x3F]);
                }
            }

            // With debugFlag non-zero only the first character is encoded.
            if(flag != 0) {
                break;
            }
        }

        return out.toString();
    }

    public boolean isEncodeParams() {
        return encodeParams;
    }

    /**
     * Affects only later encodeParam calls; text already built keeps the encoding it was built
     * with.
     */
    public void setEncodeParams(boolean encodeParams) {
        this.encodeParams = encodeParams;
    }

    /**
     * Returns the string's chars in a new array; a one-character string has that char XORed with
     * 20 first, while longer or empty strings pass through unchanged.
     */
    private static char[] toKeyChars(String string) {
        char[] keychars = string.toCharArray();
        if(keychars.length == 1) {
            keychars[0] = (char)(keychars[0] ^ 20);
        }
        return keychars;
    }

    // XORs the characters with a repeating five-value key
    private static String decryptString(char[] keychars) {
        int len = keychars.length;
        for(int i = 0;i < len;i++) {
            int key;
            // Index 0 uses '6', 1 uses '_', 2 uses '@', 3 uses 'm', 4 uses char 20, then the cycle
            // repeats; for example index 7 uses '@' because 7 % 5 = 2.
            switch(i % 5) {
                case 0:
                    key = '6';
                    break;
                case 1:
                    key = '_';
                    break;
                case 2:
                    key = '@';
                    break;
                case 3:
                    key = 'm';
                    break;
                case 4:
                default:
                    key = '\024';
            }
            // Overwrites the array in place; toKeyChars supplies a fresh array for each call, so
            // no shared data changes.
            keychars[i] = (char)(keychars[i] ^ key);
        }
        // intern() makes equal results share one String instance.
        return new String(keychars).intern();
    }

}
