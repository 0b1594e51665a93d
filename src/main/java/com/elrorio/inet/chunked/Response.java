package com.elrorio.inet.chunked;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.MimePart;

public class Response extends MimePart implements Serializable {

    /**
     * Constructor.
     *
     * @param rsp the raw response bytes
     * @throws AccessDeniedException when the response cannot be parsed
     */
    public Response(byte[] rsp)
            throws AccessDeniedException {
        super(rsp);
    }

    /**
     * Returns the size of this response.
     *
     * @return the size
     */
    public int getSize() {
        return size;
    }

    protected void setSize(int n) {
        size = n;
    }

    /**
     * Returns the name of this response.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    protected void setName(String newName) {
        name = newName;
    }

    /**
     * Returns a numeric header value.
     *
     * @return the value of the header, or -1 if the header is absent
     */
    public int getNumericHeader() {

        int n = -1;

        MimeHeader header = getHeader(strings[4]);
        if (header != null) {
            n = Integer.parseInt(header.getQuotedValue());
        }
        return n;
    }

    /**
     * Returns the content type.
     *
     * @return the content type, or null if the header is absent
     */
    public String getContentType() {

        String type = null;
        MimeHeader header = getHeader(strings[3]);
        if (header != null) {
            type = header.getQuotedValue();
        }
        return type;
    }

    /**
     * Gets the modification date.
     *
     * @return the date, or null if the header is absent
     */
    public Date getModifiedDate() {

        MimeHeader header = getHeader(strings[6]);
        if (header == null) {
            return null;
        } else {
            return new Date(parseDate(header.getQuotedValue()));
        }

    }

    /**
     * Returns a date taken from a header.
     *
     * @return the date, or null if the header is absent
     */
    public Date getHeaderDate() {

        MimeHeader header = getHeader(strings[1]);
        if (header == null) {
            return null;
        } else {
            return new Date(parseDate(header.getQuotedValue()));
        }

    }

    /**
     * Gets the date.
     *
     * @return the date, or null if the header is absent
     */
    public Date getDate() {

        MimeHeader header = getHeader(strings[0]);
        if (header == null) {
            return null;
        } else {
            return new Date(parseDate(header.getQuotedValue()));
        }

    }

    private long parseDate(String stringDate) {
        long time = -1L;
        try {
            SimpleDateFormat df = new SimpleDateFormat(strings[5]);
            Date d = df.parse(stringDate);
            time = d.getTime();
        } catch (Throwable t) {
            time = -1L;
        }
        return time;
    }

    /**
     * Returns attachments received with the server's
     * reply.
     *
     * @return an enumeration of Cookie values
     * @throws AccessDeniedException if a header cannot be processed
     */
    public Enumeration getAttachments()
            throws AccessDeniedException {

        Vector cookies = new Vector();
        MimeHeader header;
        Cookie cookie;
        int i = 0;
        while (i < headers.size()) {
            header = (MimeHeader) headers.elementAt(i);
            header.setFolding(false);
            if (header.getName().equalsIgnoreCase(strings[2])) {
                cookie = new Cookie();
                cookie.parse(header.toString().getBytes());
                cookies.addElement(cookie);
            }
            i++;
        }

        return cookies.elements();
    }

    private int size;

    private String name;

    private static final String[] strings = {
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")) };

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 'c';
        }

        return chars;
    }

    private static String decryptString(char[] chars) {
        int i = 0;

        for (int len = chars.length; i < len; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 'q';
                    break;
                case 1:
                    c = 'j';
                    break;
                case 2:
                    c = 'm';
                    break;
                case 3:
                    c = '\u0007';
                    break;
                default:
                    c = 'c';
            }
            chars[i] = ((char) (chars[i] ^ c));
        }

        return new String(chars).intern();
    }

}
