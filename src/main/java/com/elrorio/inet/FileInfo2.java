package com.elrorio.inet;

import com.elrorio.inet.filesystem.Request2;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Named object with a description and an attributes list.
 */
public class FileInfo2 {

    protected final String name;
    protected final String description;
    protected final RecordSet attrs;

    private static final String[] labels = new String[]{
        decrypt(decodeChars("")),
        decrypt(decodeChars("")),
        decrypt(decodeChars("")),
        decrypt(decodeChars(""))
    };

    /**
     * Creates FileInfo from the given InputStream.
     *
     * @param stream stream to read from
     *
     * @return FileInfo instance
     *
     * @throws java.io.IOException failed to read from stream
     * @see #write
     */
    public static FileInfo2 read(InputStream stream) throws IOException {
        Assert.notNull(stream);
        String label0 = ByteBlock.readEncodedString(stream, labels[0]);
        String label1 = ByteBlock.readEncodedString(stream, labels[0]);
        RecordSet attrs = RecordSet.readFrom(stream);
        return new FileInfo2(label0, label1, attrs);
    }

    public static FileInfo2 fromEntry(Request2 entry) {
        return new FileInfo2(entry.getName(), entry.toString(), RecordSet.fromParams(entry));
    }

    /**
     * Creates new FileInfo instance.
     *
     * @param name object's name
     * @param description object's description
     * @param attrs attributes list
     */
    public FileInfo2(String name, String description, RecordSet attrs) {
        Assert.notNull(name);
        Assert.notNull(description);
        Assert.notNull(attrs);
        this.name = name;
        this.description = description;
        this.attrs = attrs;
    }

    /**
     * Returns object's name.
     *
     * @return object's name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns object's description.
     *
     * @return object's description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns attributes list.
     *
     * @return attributes list
     */
    public RecordSet getAttrs() {
        return attrs;
    }

    /**
     * Writes FileInfo's serialized image to the
     * given OutputStream.
     *
     * @param stream stream to write to
     *
     * @throws java.io.IOException failed to write to stream
     */
    public void write(OutputStream stream) throws IOException {
        Assert.notNull(stream);
        ByteBlock.writeEncodedString(name, labels[0], stream);
        ByteBlock.writeEncodedString(description, labels[0], stream);
        attrs.writeTo(stream);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[3]).append(name);
        buffer.append(labels[2]).append(description);
        buffer.append(labels[1]).append(attrs);
        return buffer.toString();
    }

    private static char[] decodeChars(String encodedString) {
        char[] keySet = encodedString.toCharArray();
        if (keySet.length == 1) {
            keySet[0] ^= 0x72;
        }
        return keySet;
    }

    private static String decrypt(char[] encodedChars) {
        for (int i = 0, encodedLength = encodedChars.length; i < encodedLength; i++) {
            encodedChars[i] = (char) (encodedChars[i] ^ (i % 5 == 0 ? 0x2a : i % 5 == 1 ? 0x3f : i % 5 == 2 ? 0x2a : i % 5 == 3 ? 0x7b : 0x72));
        }
        return new String(encodedChars).intern();
    }
}
