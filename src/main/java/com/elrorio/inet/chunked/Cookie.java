package com.elrorio.inet.chunked;

import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.util.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class encapsulates a cookie that has been sent from an HTTP
 * Server and parses its name, value and attributes.
 *
 * @see Response#getAttachments
 */

public class Cookie extends MimeHeader {
    private String name2;
    private String value2;
    private String path;
    private boolean secure;
    private String domain;
    private Date expires;
    private String comment;

    private SimpleDateFormat dateFormat = new SimpleDateFormat(strings[0]);
    private static final String[] strings = {
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")),
            decryptChars(stringToChars("")),
            decryptChars(stringToChars(""))};

    /**
     * Constructs a Cookie object, specifying nulls to all values.
     *
     * @throws AccessDeniedException if the header cannot be set up
     */
    public Cookie() throws AccessDeniedException {
        super("", "", strings[1]);
        setFolding(false);
    }

    /**
     * Returns the Cookie name
     *
     * @return the Cookie name.
     */
    public String getName3() {
        return name2;
    }

    /**
     * Returns the Cookie value
     *
     * @return the Cookie value.
     */
    public String getValue2() {
        return value2;
    }

    /**
     * The path for which this Cookie is valid. If no path was specified
     * when this cookie was first sent, then null is returned.
     *
     * @return the path for the application.
     */
    public String getPath() {
        return path;
    }


    /**
     * The comment provided with this Cookie. If no comment was specified
     * when this cookie was first sent, then a null is returned.
     *
     * @return the application's comment.
     */
    public String getComment() {
        return comment;
    }


    /**
     * The Cookie's expiry date, if one was specified. If no expiry
     * date was specified when this cookie was first sent, then null is
     * returned.
     *
     * @return the Cookie's expiry date.
     */
    public Date getExpires() {
        return expires;
    }


    /**
     * The Cookie's domain, if one was specified. If no domain
     * was specified when this cookie was first sent, then a null is
     * returned.
     *
     * @return the Cookie's domain.
     */
    public String getDomain() {
        return domain;
    }


    /**
     * The Cookie's security setting, if one was specified. If no security
     * setting was specified when this cookie was first sent, then false is
     * returned.
     *
     * @return the Cookie's security setting.
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * Parses and stores the specified array.
     *
     * @param array the array.
     * @throws AccessDeniedException if the header cannot be parsed
     * @see ByteBuffer
     */
    protected void parse(byte[] array) throws AccessDeniedException {
        parse(new ByteBuffer(array));
    }

    /**
     * Parses and stores the specified byte buffer.
     *
     * @param buffer the byte buffer.
     * @throws AccessDeniedException if the header cannot be parsed
     * @see ByteBuffer
     */
    protected void parse(ByteBuffer buffer) throws AccessDeniedException {
        super.parse(new ByteBuffer(unfoldLines(buffer.toString()).getBytes()));
        StringTokenizer st = new StringTokenizer(getQuotedValue(), "");
        boolean firstTime = true;
        while (st.hasMoreTokens()) {
            parseToken(st.nextToken(), firstTime);
            // only the first token is the cookie name and value.
            firstTime = false;
        }
    }

    private void parseToken(String token, boolean firstTime) {
        StringTokenizer st = new StringTokenizer(token, "");
        // if the token has 2 elements, it should be an attribute
        if (st.countTokens() == 2) {
            String attKey = st.nextToken().trim();
            String attValue = st.nextToken().trim();
            // the first token holds the cookie name and value
            if (firstTime) {
                setName2(attKey);
                setValue2(attValue);
            } else {
                applyAttribute(attKey, attValue);
            }
            return;
        }
        // a single element is the cookie name when it comes first,
        // otherwise it may be the flag attribute
        if (st.countTokens() == 1) {
            String attKey = st.nextToken().trim();
            if (firstTime) {
                setName2(attKey);
                setValue2("");
            } else if (attKey.equalsIgnoreCase(strings[2])) {
                setSecure(true);
            }
            return;
        }
        // with more elements the value itself contains the separator
        String attKey = st.nextToken();
        try {
            String attVal = token.substring(token.indexOf("") + 1);
            if (firstTime) {
                setName2(attKey);
                setValue2(attVal);
            } else {
                applyAttribute(attKey, attVal);
            }
        } catch (IndexOutOfBoundsException ioobe) {/*invalid token*/

        }
    }

    private void applyAttribute(String key, String value) {
        if (key.equalsIgnoreCase(strings[5])) {
            setPath(value);
        }
        if (key.equalsIgnoreCase(strings[6])) {
            setDomain(value);
        }
        if (key.equalsIgnoreCase(strings[7])) {
            setComment(value);
        }
        if (key.equalsIgnoreCase(strings[3])) {
            try {
                dateFormat.setTimeZone(TimeZone.getTimeZone(strings[4]));
                Date expires = dateFormat.parse(value);
                setExpires(expires);
            } catch (Exception pe) {
                // retry with the alternative date format
                try {
                    dateFormat = new SimpleDateFormat(strings[8]);
                    dateFormat.setTimeZone(TimeZone.getTimeZone(strings[4]));
                    Date expires = dateFormat.parse(value);
                    setExpires(expires);
                } catch (Exception also_pe) {
                    also_pe.printStackTrace();
                }
            }
        }
    }

    private void setSecure(boolean secure) {
        this.secure = secure;
    }

    private void setPath(String path) {
        this.path = path;
    }

    private void setDomain(String domain) {
        this.domain = domain;
    }

    private void setComment(String comment) {
        this.comment = comment;
    }

    private void setExpires(Date expires) {
        this.expires = expires;
    }

    private void setName2(String name2) {
        this.name2 = name2;
    }

    private void setValue2(String value2) {
        this.value2 = value2;
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x5d);
        return chars;
    }

    // decodes an entry of the obfuscated string table
    private static String decryptChars(char[] str) {
        for (int i = 0, len = str.length; i < len; i++) {
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 73;
                    break;
                case 1:
                    xor = 103;
                    break;
                case 2:
                    xor = 100;
                    break;
                case 3:
                    xor = 120;
                    break;
                default:
                    xor = 0x5d;
                    break;
            }
            str[i] = (char) (str[i] ^ xor);
        }
        return new String(str).intern();
    }
}
