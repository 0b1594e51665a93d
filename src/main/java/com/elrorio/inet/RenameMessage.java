package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p/>
 * The <codE>RenameMessage</codE> class implements a rename message
 * and provides methods for reading/writing it from/to a stream.
 * <p/>
 *
 */
public class RenameMessage extends Packet implements Visitable {

    public static final int typeCode = 18;

    public static boolean toggled;

    private static final String[] strings = {unmask(toChars("")), unmask(toChars("")),
            unmask(toChars(""))};

    /**
     * Reads <codE>RenameMessage</codE> instance from given input stream.
     *
     * @param in stream to read <codE>RenameMessage</codE> fields from.
     *
     * @return <codE>RenameMessage</codE> instance.
     *
     * @throws IOException if unable to read from stream.
     */
    public static Packet readFrom(InputStream in) throws IOException {
        boolean b = toggled;
        long sequenceNumber = UnsignedInt.readUnsignedInt(in); // read sequence
        String oldPath = ByteBlock.readString(in); // read oldName
        String newPath = ByteBlock.readString(in); // read newName

        Packet m = new RenameMessage(oldPath, newPath);
        m.setSequence(sequenceNumber);
        if (Event.eventToggle) {
            toggled = !b;
        }
        return m;
    }

    private final String oldPath;
    private final String newPath;

    /**
     * Constructs message for renaming given <codE>oldPath</codE>
     * to given <codE>newPath</codE>.
     *
     * @param oldPath old path of the file.
     * @param newPath new path of the file.
     */
    public RenameMessage(String oldPath, String newPath) {
        super(typeCode);

        Assert.notNull(oldPath);
        Assert.notNull(newPath);

        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    /**
     * Returns old path of file to be renamed.
     *
     * @return <codE>String</codE> representing old file location.
     */
    public String getOldPath() {
        return oldPath;
    }

    /**
     * Returns new path of file to be renamed.
     *
     * @return <codE>String</codE> representing new file location.
     */
    public String getNewPath() {
        return newPath;
    }

    /**
     * Write message data (without header) to the given destination output stream.
     *
     * @param out the destination output stream.
     *
     * @throws java.io.IOException if unable to write to stream.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);

        ByteBlock.writeString(oldPath, out); // write oldName
        ByteBlock.writeString(newPath, out); // write newName
    }

    /**
     * Calls the appropriate <codE>visit()</codE> method on
     * given visitor and returns the <codE>Packet</codE> it returns.
     *
     * @param visitor The visitor.
     *
     * @return A message returned by the visitor.
     *
     * @throws IOException if something goes wrong.
     */
    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);

        return ((ExtendedMessageVisitor) visitor).visit(this);
    }

    /**
     * Return string representation of this message.
     */
    public String toString() {
        boolean b = toggled;

        StringBuffer sb = new StringBuffer();

        sb.append(strings[0]);
        sb.append(strings[1]).append(oldPath);
        sb.append(strings[2]).append(newPath);

        String p = sb.toString();

        if (b) {
            Event.eventToggle = !Event.eventToggle;
        }

        return p;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
