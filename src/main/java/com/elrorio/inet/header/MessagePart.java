package com.elrorio.inet.header;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * <code>MessagePart</code> represents a mime part.  This class extends
 * <code>MimePart<code> by adding some accessor methods to the
 * <code> MimePart </code> class.  It also sets all the headers for
 * the mime part using the specified values.
 * </p><p>
 * This class is designed to represent a single piece of data.
 * </p><p>
 * The following example creates a <code> MessagePart </code> by loading the
 * specified file. </p><p>
 * <pre>
 *    MessagePart mimeMessage = new MessagePart(new File(filename));
 *    String msgFileName = mimeMessage.getPartFileName();
 *    System.out.println("File Name: " + msgFileName);
 *    byte data[] = mimeMessage.getData();
 * </pre>
 *
 */
public class MessagePart extends MimePart {
    private String fileName;
    private String charset;
    private static final String[] constants = {
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")),
    };

    /**
     * Creates a <code> MessagePart </code> from a file.  A message part is
     * built from the contents of the specified file.
     *
     * @param file The file to read from.
     * @param charset The character set passed along with the file name.
     * @exception IOException exception that gets thrown if there is
     * an error reading the contents of the file.
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     */
    public MessagePart(File file, String charset) throws IOException, AccessDeniedException {
        fileName = file.getName();
        this.charset = charset;
        DataInputStream dis = new DataInputStream(new FileInputStream(file));
        byte[] b = new byte[(int) file.length()];
        dis.readFully(b);
        dis.close();
        initialize(b);
    }

    /**
     * Creates a <code> MessagePart </code> from the specified file.  A message
     * part is build by reading the contents of the specified file.
     *
     * @param file The file to read from.
     * @exception IOException exception that gets thrown if there is
     * an error reading the contents of the file.
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     */
    public MessagePart(File file) throws IOException, AccessDeniedException {
        this(file, constants[12]);
    }

    /**
     * Creates a <code> MessagePart </code> from the specified file name and
     * bytes.
     * A message part is built from the specified bytes and given the
     * specified file name.
     *
     * @param fileName The file name of the part.
     * @param bytes The data of the part.
     * @param charset The character set passed along with the file name.
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     */
    public MessagePart(String fileName, byte[] bytes, String charset) throws AccessDeniedException {
        this.fileName = new String(fileName);
        this.charset = charset;
        initialize(bytes);
    }

    /**
     * Creates a <code> MessagePart </code> from the specified file name and
     * bytes.
     * A message part is built from the specified bytes and given the
     * specified file name.
     *
     * @param fileName The file name of the part.
     * @param bytes The data of the part.
     *
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     */
    public MessagePart(String fileName, byte[] bytes) throws AccessDeniedException {
        this(fileName, bytes, constants[12]);
    }

    /**
     * Creates a <code>MessagePart</code> object with the data
     * contained within the specified byte array.
     *
     * @param bytes A byte array to write to the object.
     * @exception AccessDeniedException exception that gets thrown if there is
     * an error.
     **/
    public MessagePart(byte[] bytes) throws AccessDeniedException {
        initialize(bytes);
    }

    /**
     * Returns (builds) a <code>MessagePart</code> from the specified
     * <code>MimePart</code>.
     * This is useful to the method when you are reading a message into a
     * <code> MimePart </code> and need to build a <code> MessagePart </code>
     * from the <code> MimePart </code> data.
     *
     * @param mp the <code>MimePart</code> to extract the data from.
     * @throws com.elrorio.inet.header.AccessDeniedException
     *
     **/
    public MessagePart(MimePart mp) throws AccessDeniedException {
        super(mp.toBytes());
    }

    private void initialize(byte[] bytes) throws AccessDeniedException {
        MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();
        String finalmimeType = null;
        if (fileName != null) {
            finalmimeType = typeMap.getContentType(fileName);
        }
        if (finalmimeType == null) {
            finalmimeType = constants[8];
        }
        setContentType(finalmimeType);
        MimeHeader contentTypeHeader = new MimeHeader(constants[1], constants[7]);
        if (fileName != null) {
            contentTypeHeader.addField(new HeaderField(constants[6], fileName, charset));
        }
        setHeader(contentTypeHeader);
        setRawData(bytes);
    }

    /**
     * Returns MIME Content Type of this <code>MessagePart</code>.
     *
     * @return The MIME Content Type of this <code>MessagePart</code>.
     */
    public String getContentType() {
        return super.getContentType();
    }

    /**
     * Sets the MIME content type to the specified type.
     *
     * @param type the MIME content type to set
     * @throws com.elrorio.inet.header.AccessDeniedException exception that is thrown if there is an error.
     */
    public void setContentType(String type) throws AccessDeniedException {
        MimeType mt = null;
        MimeHeader contentTypeHeader = null;
        try {
            mt = new MimeType(type);
            String basetype = mt.getBaseType();
            if (basetype != null && basetype.equalsIgnoreCase(constants[9])) {
                contentTypeHeader = new MimeHeader(constants[0], constants[10]);
            } else {
                contentTypeHeader = new MimeHeader(constants[0], constants[11]);
            }
        } catch (MimeTypeParseException mpe) {
            contentTypeHeader = new MimeHeader(constants[0], constants[11]);
        }
        setHeader(contentTypeHeader);
        super.setContentType(type);
    }

    /**
     * Returns the value of the header that is set by <code>setMimeType</code>.
     *
     * @return The header value, or <code>null</code> if the header is not set.
     */
    public String getMimeType() {
        MimeHeader contentTypeHeader = getHeader(constants[0]);
        if (contentTypeHeader == null) {
            return null;
        }
        return contentTypeHeader.getQuotedValue();
    }

    /**
     * Sets the MIME content type to the specified type.
     *
     * @param type the MIME content type to set
     * @throws com.elrorio.inet.header.AccessDeniedException exception that is thrown if there is an error.
     */
    public void setMimeType(String type)
            throws AccessDeniedException {
        MimeHeader h = new MimeHeader(constants[0], type);
        setHeader(h);
    }

    /**
     * Returns the file name of the encoded file.
     *
     * @return The file name of the encoded file.
     */
    public String getPartFileName() {
        String fileName = null;
        try {
            MimeHeader contentTypeHeader = getHeader(constants[1]);
            HeaderField contentTypeName = null;
            HeaderField contentDispositionName = null;
            if (contentTypeHeader != null) {
                contentTypeName = contentTypeHeader.getField(constants[6]);
            }
            if (contentTypeName != null) {
                fileName = contentTypeName.getQuotedValue();
            } else {
                MimeHeader contentDispHeader = getHeader(constants[3]);

                if (contentDispHeader != null) {
                    contentDispositionName = contentDispHeader.getField(constants[5]);
                }
                if (contentDispositionName != null) {
                    fileName = contentDispositionName.getQuotedValue();
                }
                if (fileName == null && contentTypeHeader.value.equals(constants[2])) {
                    contentTypeHeader = getHeader(constants[4]);
                    if (contentTypeHeader != null) {
                        fileName = contentTypeHeader.getQuotedValue();
                    }
                }

            }
        } catch (Exception e) {
            fileName = null;
        }
        return fileName;
    }

    /**
     * Returns the decoded data. This is the same as getDecodedData()
     *
     * @return The decoded data.
     */
    public byte[] getData() throws Exception {
        return getDecodedData();
    }

    private static char[] toKeyChars(String encryptedString) {
        char chars[] = encryptedString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x20);
        }
        return chars;
    }

    private static String decryptString(char encryptedChars[]) {
        for (int i = 0, keyLen = encryptedChars.length; i < keyLen; i++) {
            char keyMod = (char) (i % 5);
            switch (keyMod) {
                case 0:
                    keyMod = (char) 0x27; // 39
                    break;
                case 1:
                    keyMod = (char) 0x01; // 1
                    break;
                case 2:
                    keyMod = (char) 0x6f; // 111
                    break;
                case 3:
                    keyMod = (char) 0x36; // 54
                    break;
                default:
                    keyMod = (char) (0x20);   // 32
                    break;
            }
            encryptedChars[i] = (char) (encryptedChars[i] ^ keyMod);
        }

        return new String(encryptedChars).intern();
    }
}
