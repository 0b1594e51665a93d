/*
 * Packet of type 11 that carries one path string. Incoming packets are built by readFrom, which
 * reads an unsigned sequence number and then the path, and then sets the sequence on the new
 * packet. Outgoing packets write the superclass fields first and the path after them. accept
 * passes the packet to a visitor, which returns the resulting packet.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathPacket extends Packet implements Visitable {
    
    public static final int typeId = 11; 
    
    private final String path;
    private static final String lookupKey = decodeString(toKeyChars(""));
        
    /**
     * Reads the sequence before the path; the order must match how the peer encodes them.
     */
    public static Packet readFrom(InputStream in) throws IOException {
        long sequence = UnsignedInt.readUnsignedInt(in);
        String path = ByteBlock.readString(in);
        
        return new PathPacket(sequence,path);
    }
    
    /**
     * Chains to the public constructor so the null check on path also covers parsed packets.
     */
    private PathPacket(long sequence, String path) {
        this(path);
        setSequence(sequence);
    }
    
    public PathPacket(String path) {
        super(typeId);
        
        Assert.notNull(path);
        
        this.path = path;
    }
    
    public String getPath() {
        return path;
    }
    
    public void writeTo(OutputStream out) throws IOException {
        // The superclass writes its own fields first, and the path string follows.
        super.writeTo(out);
        ByteBlock.
            writeString(path,out);
    }
    
    /**
     * Double dispatch: the visitor's visit overload for PathPacket produces the result, and a null
     * visitor is rejected.
     */
    public Packet accept(MessageVisitor3 v) throws IOException {
        Assert.notNull(v);
        return v.visit(this);
    }
    
    public String toString() {
        return new StringBuffer().append(lookupKey).append(path).toString();
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= ';';
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int i = 0;

        for(int length = chars.length; i < length; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '\u001a';
                case 1 -> '\r';
                case 2 -> 'u';
                case 3 -> '\u001a';
                default -> ';';
            };
        }

        return new String(chars).intern();
    }

}
