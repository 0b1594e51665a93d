package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message carrying a file name, its flags, access type and attributes.
 */
public class FileAttributesMessage extends Packet implements Visitable
{

    public final static int typeId = 3;

    /**
     * Reads a FileAttributesMessage from the specified source.
     *
     * @return A FileAttributesMessage instance.
     * @throws java.io.IOException If an I/O error occurs.
     */
    public static Packet readFrom(InputStream source)
            throws IOException
    {
        long sequence = UnsignedInt.readUnsignedInt(source);
        String fileName = ByteBlock.readString(source);
        TransferFlags encodedFlags = TransferFlags.readFrom(source);
        RecordSet attributes = RecordSet.readFrom(source);
        Packet msg =
                new FileAttributesMessage(fileName, encodedFlags.toAttributes(), encodedFlags.toSettings(), attributes);
        msg.setSequence(sequence);
        return msg;
    }

    /**
     * Creates a FileAttributesMessage.
     *
     * @param fileName    The file name.
     * @param flags       The file flags.
     * @param accessType  The access type.
     * @param attributes  The file attributes.
     */
    public FileAttributesMessage(String fileName, FileAttributes flags, ConnectionOptions accessType, RecordSet attributes)
    {
        super(typeId);
        Assert.notNull(fileName);
        Assert.notNull(flags);
        Assert.notNull(accessType);
        Assert.notNull(attributes);
        this.fileName = fileName;
        this.flags = flags;
        this.accessType = accessType;
        this.attrs = attributes;
    }

    /**
     * Gets the file name.
     *
     * @return The file name.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Gets the file flags.
     *
     * @return The file flags.
     */
    public FileAttributes getFlags()
    {
        return flags;
    }

    /**
     * Gets the access type.
     *
     * @return The access type.
     */
    public ConnectionOptions getAccessType()
    {
        return accessType;
    }

    /**
     * Gets the file attributes.
     *
     * @return The file attributes.
     */
    public RecordSet getAttrs()
    {
        return attrs;
    }

    /**
     * Writes the FileAttributesMessage to the specified destination.
     *
     * @param destination The FileAttributesMessage destination.
     * @throws java.io.IOException If an I/O error occurs.
     */
    public void writeTo(OutputStream destination) throws IOException
    {
        super.writeTo(destination);
        ByteBlock.writeString(fileName, destination);
        TransferFlags.writeFor(flags, accessType, destination);
        attrs.writeTo(destination);
    }

    public Packet accept(MessageVisitor3 visitor) throws IOException
    {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[4]);
        buffer.append(strings[2]).append(fileName);
        buffer.append(strings[1]).append(flags);
        buffer.append(strings[0]).append(accessType);
        buffer.append(strings[3]).append(attrs);
        return buffer.toString();
    }

    protected final String fileName;
    protected final FileAttributes flags;
    protected final ConnectionOptions accessType;
    protected final RecordSet attrs;

    private static final String strings[];

    static
    {
        String s[] = new String[5];
        s[0] = xorDecode(toXorChars(""));
        s[1] = xorDecode(toXorChars(""));
        s[2] = xorDecode(toXorChars(""));
        s[3] = xorDecode(toXorChars(""));
        s[4] = xorDecode(toXorChars(""));
        strings = s;
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        char xorChar = 79;
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, j = chars.length; i < j; i++)
        { char c = chars[i];
            c = (char) (c ^ ((i % 5 == 0) ? 111 : (i % 5 == 1) ? 37 : (i % 5 == 2) ? 13 : (i % 5 == 3) ? 47 : 79));
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
