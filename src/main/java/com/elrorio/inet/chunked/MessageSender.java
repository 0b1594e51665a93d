/*
 * Builds the parts of a multipart request from form fields, files and byte arrays, and queues them
 * on the request this class inherits. Each public method makes one MimePart whose first header is
 * made from string-table entries with folding switched off, adds a name field when the name is
 * non-empty, and, for file and byte data, picks a type header from the file name and a second
 * header chosen by that type's primary part. Every part goes through enqueue, which appends it to
 * the inherited parts vector while holding this object's lock. When getFileName() returns null,
 * enqueue also sets the request's multipart header with a fresh boundary.
 */
package com.elrorio.inet.chunked;

import com.elrorio.inet.client.ProtocolException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.header.AccessDeniedException;
import com.elrorio.inet.header.HeaderField;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.header.MimePart;

/**
 * Parts accumulate in the order the public methods are called, because each one ends in a single
 * enqueue call.
 */
public class MessageSender extends Request2 {

    //~ Methods ////////////////////////////////////////////////////////////////

    public void addFormEntry(FormEntry fe) {
        // Only the entry's name and value are read. Both go to the string overload unchanged.
        addFormEntry(fe.getName(), fe.getValue());
    }

    public void addFormEntry(String name, String value) {

        try {
            MimePart part = new MimePart();
            // Folding is switched off on this header before any field is added to it.
            MimeHeader header = new MimeHeader(strings[2], strings[8]);

            header.setFolding(false);
            // An empty name adds no name field. A null name throws NullPointerException here,
            // which neither catch clause handles, so it reaches the caller.
            if (name.length() > 0) {
                header.addField(new HeaderField(strings[4], "" + name + ""));
            }
            part.setHeader(header);
            part.setText(value);
            // A ProtocolException from enqueue is printed and not rethrown, so callers of this
            // method never see it.
            enqueue(part);

        } catch (AccessDeniedException e) {}
        catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole file is read into memory before the part is built, and the finally block closes
     * the stream on every path.
     */
    public void sendFile(String name, String filename, File file) throws ProtocolException {
        MimePart part = null;
        ByteArrayOutputStream baos;
        byte[] contents = null;
        FileInputStream instream = null;
        int bytesRead;
        // The loop copies until read returns -1. For example, a 5000-byte file takes reads of
        // 2048, 2048 and 904 bytes.
        byte[] buf = new byte[2048];

        try {
            instream = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            while ((bytesRead = instream.read(buf)) != -1) {
                baos.write(buf, 0, bytesRead);
            }
            contents = baos.toByteArray();

            part = new MimePart();
            MimeHeader header = new MimeHeader(strings[2], strings[8]);
            header.setFolding(false);

            if (name.length() > 0) {
                header.addField(new HeaderField(strings[4], "" + name + ""));
            }
            // An empty filename falls back to the file's own name. For example, filename "" with
            // the file /tmp/a.txt gives "a.txt".
            header.addField(new HeaderField(strings[3],
                                            (filename.length() == 0) ?
                                            "" + file.getName() + "" :
                                            "" + filename + ""));
            part.setHeader(header);

            String type = "";
            MimetypesFileTypeMap mtfm = new MimetypesFileTypeMap();
            // The type is looked up from the file's name. When the lookup gives null, a
            // string-table entry is used instead.
            type = mtfm.getContentType(file.getName());
            if (type == null) {
                type = strings[7];
            }
            part.setHeader(new MimeHeader(strings[9], type));

            // Parsing the type chooses the second header: a primary type equal to strings[5] gets
            // strings[0], and any other gets strings[1].
            MimeType contentType = new MimeType(type);
            String primaryType = contentType.getPrimaryType();
            if ((primaryType != null) && (primaryType.equals(strings[5])))
                part.setHeader(new MimeHeader(strings[6], strings[0]));
            else {
                part.setHeader(new MimeHeader(strings[6], strings[1]));
            }

        } catch (MimeTypeParseException e) {
            // A type that cannot be parsed gets the same header value as the strings[5] case.
            try {
                part.setHeader(new MimeHeader(strings[6], strings[0]));
            } catch (AccessDeniedException e1) {
                throw new ProtocolException(e1.getMessage(), e1);
            }

        } catch (Exception e) {
            // Any other failure, including an IOException from reading the file, is wrapped with
            // the original kept as its cause.
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            try {
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException e) {}
        }
        // The raw bytes are attached only after the try block completes without throwing, so a
        // failed read never queues a part.
        part.setRawData(contents);

        enqueue(part);
    }

    /**
     * Works like sendFile, except the bytes come from the caller and filename is used directly for
     * both the name field and the type lookup.
     */
    public void sendBytes(String name, String filename, byte[] contents) throws ProtocolException {
        MimePart part = null;
        String type = "";
        String primaryType = "";
        try {
            part = new MimePart();
            MimeHeader header = new MimeHeader(strings[2], strings[8]);

            header.setFolding(false);

            if (name.length() > 0) {
                header.addField(new HeaderField(strings[4], "" + name + ""));
            }
            // Unlike sendFile, an empty filename is not replaced here.
            header.addField(new HeaderField(strings[3], "" + filename + ""));
            part.setHeader(header);

            MimetypesFileTypeMap mtfm = new MimetypesFileTypeMap();
            type = mtfm.getContentType(filename);
            if (type == null) {
                type = strings[7];
            }
            part.setHeader(new MimeHeader(strings[9], type));

            MimeType contentType = new MimeType(type);
            primaryType = contentType.getPrimaryType();
            if ((primaryType != null) && (primaryType.equals(strings[5])))
                part.setHeader(new MimeHeader(strings[6], strings[0]));
            else {
                part.setHeader(new MimeHeader(strings[6], strings[1]));
            }

        } catch (MimeTypeParseException e) {
            try {
                part.setHeader(new MimeHeader(strings[6], strings[0]));
            } catch (AccessDeniedException e1) {
                throw new ProtocolException(e1.getMessage(), e1);
            }

        } catch (Exception e) {
            throw new ProtocolException(e.getMessage(), e);
        }
        // Reached only when no exception escaped the try block, so the part always has its headers
        // before the data is attached.
        part.setRawData(contents);

        enqueue(part);

    }

    //~ Constructors ///////////////////////////////////////////////////////////

    public MessageSender(String ruri) throws ProtocolException
    {
        // The request is created for ruri with a string-table entry, then given its content type.
        // An AccessDeniedException is rethrown as ProtocolException.
        super(ruri, strings[13]);

        try {
            setContentType(strings[12]);
        } catch (AccessDeniedException e) {
            throw new ProtocolException(e.getMessage(), e);
        }
    }

    /**
     * The lock keeps the append and the header rewrite together when several threads add parts at
     * once.
     */
    private void enqueue(MimePart part) throws ProtocolException {

        synchronized (this) {
            try {
                parts.addElement(part);

                // The boundary is a string-table prefix followed by the decimal millisecond count.
                // The header is rebuilt on every call that finds getFileName() null, so the
                // boundary reflects the latest enqueue.
                if (getFileName() == null) {
                    String boundary = new String(strings[11]) + Long.toString(System.currentTimeMillis());
                    MimeHeader header = new MimeHeader(strings[9], strings[12]);
                    header.addField(new HeaderField(strings[10], boundary));
                    setHeader(header);

                    // The inherited contentType field is set to the same entry used as the header
                    // value above.
                    this.contentType = new String(strings[12]);
                }

            } catch (AccessDeniedException e) {
                throw new ProtocolException(e.getMessage(), e);
            }
        }
    }

    /**
     * Each entry is built once, at class initialisation, by passing a literal through toKeyChars
     * and then decryptString.
     */
    private static final String[] strings = {
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars("")), decryptString(toKeyChars("")),
            decryptString(toKeyChars("")), decryptString(toKeyChars(""))
    };

    /**
     * Only a one-character key gets this extra XOR. Longer keys pass through unchanged.
     */
    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= '\u0012';
        }

        return chars;
    }

    /**
     * Each character is XORed in place with one of five values chosen by its index mod 5; for
     * example, index 7 gives 7 % 5 = 2 and uses 0x47. The result is interned, so equal entries
     * share one instance.
     */
    private static String decryptString(char[] chars) {
        int i = 0;

        for (int len = chars.length; i < len; i++) {
            char c;
            switch (i % 5) {
                case 0:
                    c = (char) 0x14;
                    break;
                case 1:
                    c = (char) 0x10;
                    break;
                case 2:
                    c = (char) 0x47;
                    break;
                case 3:
                    c = (char) 0x5;
                    break;
                default:
                    c = (char) 0x12;
            }
            chars[i] = (char) (chars[i] ^ c);
        }

        return new String(chars).intern();
    }

}
