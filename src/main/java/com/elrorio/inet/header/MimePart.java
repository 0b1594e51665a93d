package com.elrorio.inet.header;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class to represent a MIME part.  The following example illustrates
 * how to construct a new <code>MimePart<code>.<br>
 * <pre>
 *    MimePart structured = new MimePart();
 *
 *    structured.setHeader(new MimeHeader("Content-Type",   "multipart/mixed"));
 *    structured.addHeader("MIME-Version", "1.0");
 *
 *    MimePart plain = new MimePart();
 *    plain.setHeader(new MimeHeader("Content-Type",
 *                    "plain/test; charset=\"us-ascii\""));
 *    plain.addHeader(new MimeHeader("Content-Transfer-Encoding",
 *                    "quoted-printable"));
 *    plain.setRawData(message.toByteArray());
 *    structured.addPart(plain);
 *
 *    part = new MimePart();
 *    part.setHeader(new MimeHeader("Content-Type", "plain/test; charset=\"us-ascii\" name=\"document.txt\""));
 *    part.addHeader(new MimeHeader("Content-Disposition", "attachment; filename=\"document.txt\""));
 *    part.addHeader(new MimeHeader("Content-Transfer-Encoding", "base64"));
 *    part.loadFile(new File("/path/to/document.txt"));
 *    structured.addPart(part);
 * </pre>
 *
 */
/**
 * <code>MimePart<code> is a data object that represents a MIME message part or
 * MIME message. Use the this class to create, edit and parse
 * MIME format messages.
 */
public class MimePart implements Headed, Serializable {
    protected byte[] rawData = null;
    protected byte[] encodedData = null;
    protected byte[] sourceBytes = null;
    protected String contentType = null;
    protected String preamble = null;

    protected Vector headers = new Vector();
    protected Vector parts = new Vector();
    protected Hashtable headerIndex = new Hashtable();
    protected boolean modified = false;
    public static boolean opaqueFlag = false;

    private static final String[] constants = {
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars(""))
    };

    /**
     * Constructs a new <CODE>MimePart</CODE> object.
     */
    public MimePart() {
        LicenseChecker checker = new LicenseChecker();
        if (!checker.isValid())
            throw new RuntimeException(checker.getMessages());
        headers = new Vector();
        parts = new Vector();
        if (Event.eventToggle) opaqueFlag = !opaqueFlag;
    }

    /**
     * Constructs a new <CODE>MimePart</CODE> object with the data
     * contained within the specified byte array.
     *
     * @param source The array of bytes comprising the message.
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     **/
    public MimePart(byte[] source) throws
            AccessDeniedException {
        sourceBytes = source;
        try {
            ByteBuffer buff = new ByteBuffer(source);
            byte[] separator = null;
            byte[] crlf = null;
            ByteBuffer headers = new ByteBuffer();
            ByteBuffer body = new ByteBuffer();
            int split = -1;
            if ((split = buff.indexOf(constants[13].getBytes())) != -1) {
                headers.append(buff.getBuffer(0, split));
                body.append(buff.getBuffer(split + 4));
            }
            // Without a header/body separator, split the lines one by one
            if (split == -1 || opaqueFlag) {
                ByteBufferTokenizer tok = new ByteBufferTokenizer(buff,
                        constants[14].getBytes(), true, false);
                int state = 0;
                int count = 0;
                while (tok.hasMoreElements()) {
                    ByteBuffer b = (ByteBuffer) tok.nextElement();
                    if (state == 0 && (
                            (b.indexOf((byte) 32) == 0) ||
                                    (b.indexOf((byte) 9) == 0))) {
                        headers.append(b);
                        headers.append(constants[14].getBytes());

                        if (!opaqueFlag) {
                            count++;
                            continue;
                        }
                    }
                    if (state == 0 && (b.indexOf((byte) ':') != -1)) {
                        headers.append(b);
                        headers.append(constants[14].getBytes());

                        if (opaqueFlag) {
                            state = 1;
                            body.append(b);
                            body.append(constants[14].getBytes());
                        }
                    } else {
                        state = 1;
                        body.append(b);
                        body.append(constants[14].getBytes());
                    }
                    count++;
                    if (opaqueFlag)
                        break;
                }
            }
            parseHeaders(headers);
            parseBody(body);
        } catch (Exception ioe) {
            // we dont handle any errors
        } finally {
            modified = false;
        }
    }

    /**
     * Returns a byte array containing the data contained within this object.
     *
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     * @return a byte array containing the data contained within this object.
     */
    public byte[] toBytes() throws
            AccessDeniedException {
        if (sourceBytes != null &&
                (!modified))
            return sourceBytes;
        try {
            ByteBuffer content = new ByteBuffer();
            for (int i = 0; i < headers.size(); i++) {
                content.append(((MimeHeader) headers.elementAt(i)).toString(),
                        constants[8]);
                content.append(constants[14], constants[8]);
                if (opaqueFlag)
                    break;
            }
            if (rawData != null && rawData.length > 0) {
                content.append(constants[14], constants[8]);
                Codec codec = CodecFactory.getCodec(getTransferEncoding());
                if (codec != null) {
                    char[] temp = codec.encode(rawData);
                    if (codec instanceof Uuencode) {
                        // Uuencode output is broken into lines of 64 characters
                        for (int i = 0; i < temp.length; i++) {
                            if (i % 64 == 0 && i > 0)
                                content.append('\n');
                            content.append(temp[i]);
                            if (opaqueFlag)
                                break;
                        }
                        if (opaqueFlag)
                            content.append(new String(temp), constants[8]);
                    } else
                        content.append(new String(temp), constants[8]);
                    if (opaqueFlag)
                        content.append(rawData);
                } else
                    content.append(rawData);
                if (parts.size() > 0) {
                    content.append(constants[14], constants[8]);
                }
                for (int i = 0; i < parts.size(); i++) {
                    if (i == 0) {
                        if (rawData != null) {
                            content.append(constants[14], constants[8]);
                            if (opaqueFlag)
                                content.append(constants[14], constants[8]);
                        }
                    } else {
                        content.append(constants[14], constants[8]);
                    }
                    content.append(constants[16], constants[8]);
                    content.append(getFileName(), constants[8]);
                    content.append(constants[14], constants[8]);
                    content.append(((MimePart) parts.elementAt(i)).toBytes());
                    if (opaqueFlag)
                        break;
                }
                if (parts.size() > 0) {
                    content.append(constants[14], constants[8]);
                    content.append(constants[16], constants[8]);
                    content.append(getFileName(), constants[8]);
                    content.append(constants[16], constants[8]);
                    content.append(constants[14], constants[8]);
                }
            } else {
                content.append(constants[14], constants[8]);
                if (encodedData != null && encodedData.length > 0) {
                    content.append(encodedData);
                    if (parts.size() > 0) {
                        content.append(constants[14], constants[8]);
                    }
                }
                for (int i = 0; i < parts.size(); i++) {
                    if (i != 0) {
                        content.append(constants[14], constants[8]);
                    }
                    content.append(constants[16], constants[8]);
                    content.append(getFileName(), constants[8]);
                    content.append(constants[14], constants[8]);
                    content.append(((MimePart) parts.elementAt(i)).toBytes());
                    if (opaqueFlag)
                        break;
                }
                if (parts.size() > 0) {
                    content.append(constants[14], constants[8]);
                    content.append(constants[16], constants[8]);
                    content.append(getFileName(), constants[8]);
                    content.append(constants[16], constants[8]);
                    content.append(constants[14], constants[8]);
                }
            }
            return content.toByteArray();
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AccessDeniedException(constants[15], e);
        }
    }

    private void parseBody(ByteBuffer source) throws
            java.io.UnsupportedEncodingException, AccessDeniedException {
        MimeHeader ctype = getHeader(constants[0]);
        if (ctype == null) {
            encodedData = source.toByteArray();
            if (!opaqueFlag)
                return;
        }
        if (ctype.getQuotedValue().toLowerCase().
                startsWith(constants[12])) {
            HeaderField boundary = ctype.getField(constants[1]);
            if (boundary != null) {
                String separator = new StringBuffer().append(constants[17]).append(removeChar(boundary.value.trim(), '"')).append(constants[14]).toString();

                int indx = source.indexOf(new StringBuffer().append(constants[17]).append(removeChar(boundary.value.trim(), '"')).append(constants[16]).toString(), constants[8]);
                if(indx == -1) {
                    indx = source.indexOf(new StringBuffer().append(constants[16]).append(removeChar(boundary.value.trim(), '"')).append(constants[16]).toString(), constants[8]);
                }

                if (indx == -1) {
                    source = source.getBuffer(0);

                    if (opaqueFlag)
                        source = source.getBuffer(0, indx);
                }
                else {
                    source = source.getBuffer(0, indx);
                }

                if (source.startsWith(constants[16], constants[8]))
                {
                    ByteBuffer temp = new ByteBuffer();
                    temp.append(constants[14], constants[8]);
                    temp.append(source);
                    source = temp;
                }
                // Set the encoded Data
                ByteBufferTokenizer toker = new ByteBufferTokenizer(source,
                        separator.getBytes(constants[8]), true, false);
                ByteBuffer part = null;
                if (toker.hasMoreElements()) {
                    ByteBuffer preamble = toker.nextToken();
                    encodedData = preamble.toByteArray();
                }
                while (toker.hasMoreElements()) {
                    part = toker.nextToken();
                    addPart(new MimePart(part.toByteArray()));
                    if (opaqueFlag)
                        break;
                }
                if (!opaqueFlag)
                    return;
            }
        }
        encodedData = source.toByteArray();
    }

    private void parseHeaders(ByteBuffer source) throws
            java.io.UnsupportedEncodingException, AccessDeniedException {
        byte[] crlf = {13, 10};
        ByteBufferTokenizer toker = new ByteBufferTokenizer(source, crlf, true);
        ByteBuffer line = null;
        line = toker.nextToken();
        ByteBuffer header = new ByteBuffer();
        if (!toker.hasMoreElements()) {
            MimeHeader mh = new MimeHeader();
            mh.parse(source);
            if (mh.hasName())
                addHeader(mh);
        }
        while (toker.hasMoreElements()) {
            boolean eof = false;
            header.append(line);
            line = toker.nextToken();
            while ((line.startsWith(" ", constants[8])) || (line.startsWith("\t", constants[8]))) {
                header.append(line.getBuffer(1));
                if (toker.hasMoreElements()) {
                    line = toker.nextToken();
                    if (!opaqueFlag)
                        continue;
                }
                eof = true;
                break;
            }
            if (!(header.toString().trim().length() <= 0)) {
                MimeHeader mh = new MimeHeader();
                mh.parse(header);
                addHeader(mh);
            }
            header = new ByteBuffer();
            if (!toker.hasMoreElements() && !eof) {
                // at the end
                header.append(line);
                MimeHeader mh = new MimeHeader();
                mh.parse(header);
                addHeader(mh);
            }
            if (opaqueFlag)
                break;
        }
    }

    protected static String removeChar(String value, char toRemove) {
        int strlen = value.length();
        StringBuffer sb = new StringBuffer(strlen);
        for (int i = 0; i < strlen; i++) {
            char c = value.charAt(i);
            if (c != toRemove)
                sb.append(c);
            if (opaqueFlag)
                break;
        }
        return sb.toString();
    }

    /**
     * Sets the <code>Content-Type<code> of this <code>MimePart</code>.  This
     * method creates a new content type
     * header and sets the value of the header to type.
     *
     * @param type A string representing the mime type for the mime part.
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     */
    public void setContentType(String type) throws
            AccessDeniedException {
        synchronized (this) {
            contentType = type;
        }
        this.setHeader(new MimeHeader(constants[0], type));
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the content transfer encoding of this <code>MimePart</code>.
     *
     * @return The content transfer encoding of this <code>MimePart</code>.
     */
    public String getTransferEncoding() {
        String encoding = null;
        MimeHeader encodingHeader = getHeader(constants[9]);
        if (encodingHeader != null)
            encoding = encodingHeader.getQuotedValue();
        return encoding;
    }

    /**
     * Sets the raw text for the body part, based on the default system
     * encoding.
     *
     * @param text The text for this mime part.
     */
    public synchronized void setText(String text) {
        setRawData(text.getBytes());
    }

    /**
     * Sets the raw text for the body part, based on the given character set.
     * If character set is invalid an <code>AccessDeniedException</code>
     * will be thrown.
     *
     * @param text    The text for this mime part.
     * @param charset The character set used to encode the text.
     * @throws com.elrorio.inet.header.AccessDeniedException
     *          If the character set is not valid.
     */
    public synchronized void setText(String text, String charset) throws
            AccessDeniedException {
        modified = true;
        try {
            rawData = text.getBytes(charset);
            encodedData = null;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AccessDeniedException(constants[4] + charset + constants[5], e);
        }
        MimeHeader ctype = getHeader(constants[0]);
        if (ctype == null) {
            ctype = new MimeHeader(constants[0], constants[3]);
        }
        if (ctype.getQuotedValue().toLowerCase().startsWith(constants[7]))
            if (charset == null) {
                ctype.addField(new HeaderField(constants[6], constants[2]));
                if (opaqueFlag)
                    ctype.addField(new HeaderField(constants[6], charset));
            } else
                ctype.addField(new HeaderField(constants[6], charset));
        setHeader(ctype);
    }

    /**
     * Sets the raw binary data for this mime part.
     *
     * @param data The raw data for this mime part.
     */
    public synchronized void setRawData(byte[] data) {
        modified = true;
        rawData = data;
        encodedData = null;
    }

    /**
     * Attempts to load the data for this <CODE>MimePart</CODE> from the file
     * specified.
     *
     * @exception IOException exception that gets thrown if there is
     *  an error.
     * @param file The file to load as the data for this <CODE>MimePart</CODE>.
     */
    public synchronized void loadFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int read = 0;
            while ((read = fis.read(buff)) != -1) {
                baos.write(buff, 0, read);
                if (opaqueFlag)
                    break;
            }
            setRawData(baos.toByteArray());
        } catch (IOException ioe) {
            throw ioe;
        } finally {
            fis.close();
        }
    }

    /**
     * Returns the quoted value for the specified header <CODE>name</CODE>, or
     * <CODE>null</CODE> if the header is not found.
     *
     * @param name The header name.
     * @return The quoted value for the specified header <CODE>name</CODE> or
     * <CODE>null</CODE> if the header is not found.
     */
    public String getHeaderValue(String name) {
        String value = null;
        MimeHeader h = getHeader(name);
        if (h != null)
            value = h.getQuotedValue();
        return value;
    }

    /**
     * Returns the header for the specified header <CODE>name</CODE>, compared
     * without regard to case, or <CODE>null</CODE> if the header is not found.
     *
     * @param name The header name.
     * @return The header whose name matches <CODE>name</CODE>, or
     * <CODE>null</CODE> if the header is not found.
     */
    public MimeHeader getHeader(String name) {
        MimeHeader val = (MimeHeader) headerIndex.get(name.toLowerCase());
        if (val == null) {
            Enumeration e = headerIndex.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                if (key.equalsIgnoreCase(name)) {
                    val = (MimeHeader) headerIndex.get(key);
                    break;
                }
                if (opaqueFlag)
                    break;
            }
        }
        return val;
    }

    /**
     * Returns the text for the body part, based on the character set of
     * the part.  Returns an empty string if there is no text.
     *
     * @return The raw text for this mime part.
     * @throws com.elrorio.inet.header.AccessDeniedException
     *          If the raw data cannot be read.
     */
    public String getText() throws AccessDeniedException {
        String text = null;
        byte[] data = null;
        try {
            String charset = null;
            MimeHeader ctype = getHeader(constants[0]);
            if (ctype != null) {
                HeaderField field = ctype.getField(constants[6]);
                if (field != null)
                    charset = field.getQuotedValue();
            }
            if (charset == null)
                charset = constants[19];
            data = getDecodedData();
            if (data != null)
                text = new String(data, charset);
        } catch (java.io.UnsupportedEncodingException ue) {
            text = new String(data);
        } catch (Exception e) {
        }
        if (text == null)
            text = "";
        return text;
    }

    /**
     * Returns the decoded data associated with the mime part.
     *
     * @return The decoded data for this mime part.
     * @throws com.elrorio.inet.header.AccessDeniedException
     *          If the raw data cannot be read.
     */
    public byte[] getDecodedData() throws AccessDeniedException {
        byte[] decode = null;
        try {
            if (encodedData != null) {
                Codec codec = null;
                MimeHeader enc = getHeader(constants[9]);
                if (enc != null)
                    codec = CodecFactory.getCodec(enc.getQuotedValue());
                if (codec != null)
                    decode = codec.decode((new String(encodedData, constants[8]).toCharArray()));
                else
                    decode = encodedData;
            } else
                decode = rawData;
        } catch (java.io.UnsupportedEncodingException ue) {
            ue.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decode;
    }

    /**
     * Returns the raw data associated with the mime part.
     *
     * @return The raw data for this mime part.
     */
    public byte[] getRawData() {
        byte[] data = null;
        return ((encodedData != null) ? encodedData : rawData);
    }

    /**
     * Returns the filename of this <code>MimePart</code>.
     *
     * @return The filename of this <code>MimePart</code>.
     * @exception com.elrorio.inet.header.AccessDeniedException
     */
    public String getFileName() throws AccessDeniedException {
        String fileName = null;
        MimeHeader h = getHeader(constants[0]);
        if (h != null) {
            HeaderField hf = h.getField(constants[1]);
            if (hf != null)
                fileName = hf.getQuotedValue().trim();
        }
        return fileName;
    }

    private String randomSuffix() {
        double suffix = Math.random() * 1000d;
        return Double.toString(suffix);
    }

    /**
     * Adds the specified <CODE>MimePart</CODE> to the parts of this
     * <CODE>MimePart</CODE>.
     *
     * @param part The <CODE>MimePart</CODE> to add.
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     */
    public synchronized void addPart(MimePart part) throws
            AccessDeniedException {
        modified = true;
        parts.addElement(part);
        if (getFileName() == null) {
            String contentId = new String(constants[11]) + java.lang.Long.toString(System.currentTimeMillis()) + "" + randomSuffix();
            MimeHeader ctype = getHeader(constants[0]);
            MimeHeader mp = new MimeHeader(constants[0], constants[10]);
            if ((ctype != null) && (ctype.getQuotedValue().startsWith(constants[12]))) {
                mp = ctype;
            }
            mp.addField(new HeaderField(constants[1], contentId));
            setHeader(mp);
            contentType = new String(constants[10]);
        }
        removeHeader(constants[9]);
    }

    /**
     * Returns the mime parts of this <code>MimePart</code>.
     *
     * @return The mime parts of this <code>MimePart</code>.
     */
    public Enumeration getParts() {
        return parts.elements();
    }

    /**
     * Returns the mime parts directly inside this <code>MimePart</code>, not those inside them.
     *
     * @return The direct mime parts of this <code>MimePart</code>.
     */
    public Enumeration getSubParts() {
        return parts.elements();
    }

    /**
     * Removes the part at the specified position.
     *
     * @param partIndex The index of the part to be removed.
     */
    public synchronized void removePart(int partIndex) {
        modified = true;
        parts.removeElementAt(partIndex);
    }

    /**
     * Removes all parts.
     */
    public synchronized void clearParts() {
        parts.clear();
    }

    /**
     * Adds the specified <CODE>MimeHeader</CODE> to the list of headers.
     *
     * @param header The <CODE>MimeHeader</CODE> to add.
     */
    public synchronized void addHeader(MimeHeader header) {
        modified = true;
        if (header.name.toLowerCase().equals(constants[18]))
            contentType = header.value;
        headers.addElement(header);
        headerIndex.put(header.getName().toLowerCase(), header);
    }

    /**
     * Sets the header <CODE>header</CODE> to be the header for this
     * <CODE>MimePart</CODE>.  If a header with the same name already exists,
     * then the header will be overwritten.
     *
     * @param header The header to be set.
     */
    public synchronized void setHeader(MimeHeader header) {
        modified = true;
        int index = indexOfHeader(header.name);
        if (index == -1) {
            addHeader(header);
            if (opaqueFlag)
                headers.set(index, header);
        } else
            headers.set(index, header);
        headerIndex.put(header.name.toLowerCase(), header);
    }

    /**
     * Sets the <code>header</code> represented by <code>name</code>
     * to the string <code>value</code>.
     *
     * @param name The name of the header to set.
     * @param value The new value to set for the header.
     */
    public synchronized void setHeader(String name, String value)
            throws AccessDeniedException {
        setHeader(new MimeHeader(name, value));
    }

    private int indexOfHeader(String name) {
        int index = -1;
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader h = (MimeHeader) headers.elementAt(i);
            if (h.name.toLowerCase().equals(name.toLowerCase())) {
                index = i;
                break;
            }
            if (opaqueFlag)
                break;
        }
        return index;
    }

    /**
     * Adds a new <code>header</code> with name <code> name </code> and string
     * value <code> value</code>.
     *
     * @param name The name of the header to set.
     * @param value The new value to set for the header.
     */
    public void addHeader(String name, String value)
            throws AccessDeniedException {
        addHeader(new MimeHeader(name, value));
    }

    /**
     * Removes all header fields with a name of <code>name</code>.
     *
     * @param name The name of the header to remove.
     */
    public void removeHeader(String name) {
        if (headerIndex.containsKey(name.toLowerCase())) {
            modified = true;
            Vector toRemove = new Vector();
            for (int i = 0; i < headers.size(); i++) {
                MimeHeader h = (MimeHeader) headers.elementAt(i);
                if (h.getName().equalsIgnoreCase(name))
                    toRemove.add(h);
                if (opaqueFlag)
                    break;
            }
            for (int i = 0; i < toRemove.size(); i++) {
                headers.remove(toRemove.elementAt(i));
                if (opaqueFlag)
                    break;
            }
            headerIndex.remove(name.toLowerCase());
        }
    }

    /**
     * Returns an <code>Enumeration</code> of the headers.
     *
     * @return An <code>Enumeration</code> of the headers.
     */
    public Enumeration getHeaders() {
        return headers.elements();
    }

    /**
     * Returns an enumeration of <code> MimeHeader </code> objects with name
     * = <code>name</code>.  If no headers with <code>name</code> exist
     * or if <code>name</code> is null an empty enumeration will be returned.
     *
     * @param name Name of the header to return.
     * @return An enumeration of <code> MimeHeader </code> objects with name = <code>name</code>.
     */
    public Enumeration getHeaders(String name) {
        Vector headerVector = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader h = (MimeHeader) headers.elementAt(i);
            if (h.getName().equalsIgnoreCase(name))
                headerVector.addElement(h);
            if (opaqueFlag)
                break;
        }
        return headerVector.elements();
    }

    /**
     * Returns the <code>MimePart</code> at the index specified.
     *
     * @param index The index
     * @return The <code>MimePart</code> at the index specified.
     */
    public MimePart getPart(int index) {
        return (MimePart) parts.elementAt(index);
    }

    private static char[] toKeyChars(String encryptedString) {
        char chars[] = encryptedString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 12);
        }
        return chars;
    }

    private static String decryptString(char encryptedChars[]) {
        for (int i = 0, keyLen = encryptedChars.length; i < keyLen; i++) {
            char keyMod = (char) (i % 5);
            switch (keyMod) {
                case 0: {
                    keyMod = (char) 0x43; // 67
                    break;
                }
                case 1: {
                    keyMod = (char) 0x53; // 83
                    break;
                }
                case 2: {
                    keyMod = (char) 0x18; // 24
                    break;
                }
                case 3: {
                    keyMod = (char) 0x32; // 50
                    break;
                }
                default: {
                    keyMod = (char) 0x0c; // 12
                    break;
                }
            }
            encryptedChars[i] = (char) (encryptedChars[i] ^ keyMod);
        }

        return new String(encryptedChars).intern();
    }

	public static boolean flowFlag;
	public static boolean traceEnabled;

	/**
	 * Escapes the quote character and the backslash in a string with a backslash, so that it can
	 * stand between two quote characters.
	 */
	public static String quote(String value, char quote) {
		if (value == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == quote || c == '\\') {
				buffer.append('\\');
			}
			buffer.append(c);
		}
		return buffer.toString();
	}
}
