package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

/**
 * Crude URL parser. Not very robust.
 */
public 
class URLParser {
	String whole = null;
	String server = null;
	int port = -1;
	String path = null;
	String file = null;
	String authority = null;
	String protocol = null;
	String query = null;
	String reference = null;

    public static Properties protocols = new Properties();
    static {
        protocols.put(decrypt(charsOf("")), decrypt(charsOf("")));
        protocols.put(decrypt(charsOf("")), decrypt(charsOf("")));
        protocols.put(decrypt(charsOf("")), decrypt(charsOf("")));
        protocols.put(decrypt(charsOf("")), decrypt(charsOf("")));
    }

    /**
     * Creates a new URLParser for the specified String.
     *
     * @param   aURLString  the String for the URL.
     * @exception   MalformedURLException if an invalid URL was specified.
     */
    public URLParser (String aURLString) throws MalformedURLException {
        parse(aURLString);
    }

    /**
     * Parse the URL String for later inquiry.
     *
     * @param   URLString   the String for the URL.
     * @exception   MalformedURLException if an invalid URL was specified.
     */
    public void parse (String URLString) throws MalformedURLException {
        // initialize the url parts
        whole = null;
        server = null;
        port = -1;
        path = null;
        file = null;
        authority = null;
        protocol = null;
        query = null;
        reference = null;

        try {
            whole = new String(URLString);

            // extract the protocol first!!!
            String aURLString = new String(URLString);
            int index = aURLString.indexOf(encodedStrings[11]);
            if (index == -1) {
                throw new MalformedURLException(encodedStrings[10]);
            } else {
                protocol = aURLString.substring(0, index).toLowerCase();
                aURLString = aURLString.substring(index + 1);
            }

            // remove leading separators
            while (aURLString.startsWith("")) {
                aURLString = aURLString.substring(1);
            }
            boolean realPath = true;
            // now lets look for a path
            index = aURLString.indexOf("");
            String aString = new String(aURLString);
            if (index > 0) {
                aString = aURLString.substring(0, index);
                aURLString = aURLString.substring(index);
            } else {
                realPath = false;
            }
            // we have authority, server, and port info
            index = aString.lastIndexOf("");
            if (index > 0) {
                authority = aString.substring(0, index);
                aString = aString.substring(index + 1);
            }
            // now parse the server and port
            index = aString.indexOf(':');
            if (index > -1) {
                server = aString.substring(0, index);
                port = Integer.parseInt(aString.substring(index + 1));
            } else {
                server = aString;
                Object portString = protocols.get(protocol);
                if (portString != null) {
                    port = Integer.parseInt((String) portString);
                } else {
                    port = -1;
                }
            }

            if (!realPath) {
                // no reference or query
                path = new String("");
                return;
            }

            // lets check for a reference
            index = aURLString.indexOf('#');
            if (index > -1){
                reference = aURLString.substring(index + 1);
                aURLString = aURLString.substring(0, index);
            }
            // lets check for a query
            index = aURLString.indexOf('?');
            if (index > -1){
                query = aURLString.substring(index + 1);
                aURLString = aURLString.substring(0, index);
            }
            // now lets extract the path
            index = aURLString.lastIndexOf('/');
            if (index == 0) {
                path = new String(aURLString);
                aString = aURLString.substring(index + 1);
                if (aString.length() > 0) {
                    // extract the file at the end of the path
                    file = new String(aString);
                }
            } else if (index != -1) {
                path = new String(aURLString);
                aString = aURLString.substring(index + 1);
                if (aString.length() > 0) {
                    // extract the file at the end of the path
                    file = new String(aString);
                }
            } else {
                path = new String(aURLString);
            }
        } catch (Exception e) {
            // throw a bad url exception
            throw new MalformedURLException(encodedStrings[12]);
        }
    }

    /**
     * ....Debug output dumps...
     */
    static private void debug(URLParser aURL) {
        System.out.println(encodedStrings[9]);
        System.out.println(encodedStrings[2] + aURL.getURLString());
        System.out.println(encodedStrings[6] + aURL.getProtocol());
        System.out.println(encodedStrings[7] + aURL.getHost());
        System.out.println(encodedStrings[4] + aURL.getPort());
        System.out.println(encodedStrings[3] + aURL.getAuthority());
        System.out.println(encodedStrings[1] + aURL.getPath());
        System.out.println(encodedStrings[5] + aURL.getFile());
        System.out.println(encodedStrings[8] + aURL.getQuery());
        System.out.println(encodedStrings[0] + aURL.getReference());
        System.out.println(encodedStrings[9]);
    }

    /**
     * Get the host from the Parsed URL
     *
     * @return the server
     */
    public String getHost() {
        return server;
    }

    /**
     * Get the Port from the Parsed URL
     *
     * @return the Port
     */
    public int getPort() {
        return port;
    }


    /**
     * Get the path from the Parsed URL
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Get the filename from the Parsed URL String.
     * Returns null if no filename exists.
     *
     * @return the filename
     */
    public String getFile() {
        return file;
    }


    /**
     * Get the authority section from the Parsed URL String.
     *
     * @return the authority
     */
    public String getAuthority() {
        return authority;
    }

    /**
     * Get the protocol section from the Parsed URL String.
     *
     * @return the protocol
     */
    public String getProtocol() {
        return protocol;
    }


    /**
     * Get the query section from the Parsed URL String.
     *
     * @return the query
     */
    public String getQuery() {
        return query;
    }


    /**
     * Get the reference section from the Parsed URL String.
     *
     * @return the reference
     */
    public String getReference() {
        return reference;
    }

    /**
     * Get the original URL String.
     *
     * @return the original URL string
     */
    public String getURLString() {
        return whole;
    }

    static private char[] charsOf(String s) {  
        char [] chars = s.toCharArray();  
        if (chars.length == 1) chars[0] ^= 0x4c;  
        return chars;  
    }

    static private String decrypt(char[] protox) {  
        int pl = protox.length;  
        char [] proto = protox;  
        for(int index=0;index<pl;index++) {  
            switch(index%5) {  
                case 0: proto[index] = (char)(proto[index] ^ (char)(36));break;  
                case 1: proto[index] = (char)(proto[index] ^ (char)(102));break;  
                case 2: proto[index] = (char)(proto[index] ^ (char)(49));break;  
                case 3: proto[index] = (char)(proto[index] ^ (char)(76));break;  
                case 4: proto[index] = (char)(proto[index] ^ (char)(76));break;  
            }  
        }  
        return new String(proto).intern();  
    }  
 
    private static final String encodedStrings[] = {
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
        decrypt( charsOf("") ),
    };

}
