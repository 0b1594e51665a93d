/*
 * Packet of type 20 carrying a link path and a target path, both required to be non-null. readFrom
 * reads a sequence number and then the two strings. writeTo writes the Packet header and then link
 * before target. accept hands the packet to a SymlinkVisitor, and toString labels both paths.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SymlinkMessage extends Packet implements Visitable {

    public static final int SYMLINK_TYPE = 20;
    private final String linkPath;
    private final String targetPath;
    private static final String[] xorLabels = {
        decodeChars(toKeyChars("")),
        decodeChars(toKeyChars("")),
        decodeChars(toKeyChars(""))
    };

    public static Packet readFrom(InputStream stream) throws IOException {
        // Despite the local name, this first value is stored as the packet's sequence.
        long timeStamp = UnsignedInt.readUnsignedInt(stream);
        // Java evaluates arguments left to right, so the first string read becomes the link path
        // and the second the target.
        Packet packet = new SymlinkMessage(ByteBlock.readString(stream), ByteBlock.readString(stream));
        packet.setSequence(timeStamp);
        return packet;
    }

    public SymlinkMessage(String linkPath, String targetPath) {
        super(SYMLINK_TYPE);
        Assert.notNull(linkPath);
        Assert.notNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        // Link before target, the order readFrom expects.
        ByteBlock.writeString(linkPath, stream);
        ByteBlock.writeString(targetPath, stream);
    }

    public Packet accept(MessageVisitor3 visitor) throws IOException {
        Assert.notNull(visitor);
        // The visitor must also be a SymlinkVisitor, or the cast throws ClassCastException.
        return ((SymlinkVisitor)visitor).visit(this);
    }

    public String toString() {
        boolean val = BaseSession.eventToggle;
        StringBuffer buffer = new StringBuffer();
        // Label 2 opens the text, label 0 precedes the link path and label 1 the target path.
        buffer.append(xorLabels[2]);
        buffer.append(xorLabels[0]).append(linkPath);
        buffer.append(xorLabels[1]).append(targetPath);
        String str = buffer.toString();
        if(Event.eventToggle) BaseSession.eventToggle = !val;
        return str;
    }

    private static char[] toKeyChars(String key) {
        char[] chars = key.toCharArray();
        if(chars.length == 1) chars[0] ^= 54;
        return chars;
    }

    private static String decodeChars(char[] chars) {
        char[] result = chars;
        for(int i = 0, length = result.length; i < length; i++) {
            char[] current;
            int index = i;
            char c = (current = result)[index];
            current[index] = (char)(c ^ new int[] {107, 125, 19, 83, 54}[i % 5]);
        }
        return new String(result).intern();
    }
}
