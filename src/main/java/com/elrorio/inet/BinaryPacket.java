/*
 * Wraps a raw byte payload as a message of type 81. readFrom fills a new packet from whatever the
 * stream reports as available, writeTo emits the base-class output followed by the payload bytes,
 * and accept routes the packet to a handler's visitBinaryPacket. The payload array is stored and
 * returned as is, so the caller and the packet share it.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.ByteStreamReader;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryPacket extends AbstractMessage implements ChannelMessageVisitor {

    public static final int TYPE_ID = 81;

    //attributes
    private final byte[] data;

    public static BinaryPacket readFrom( InputStream in ) throws IOException {
        Assert.notNull( in );
        // The buffer is sized by in.available(), so the payload is only the bytes the stream
        // reports as readable without blocking; a stream reporting 0 yields an empty packet.
        byte[] data = new byte[ in.available() ];
        ByteStreamReader.readFully( data, in );

        return new BinaryPacket( data );
    }

    public BinaryPacket( byte[] data ) {
        super( TYPE_ID );
        Assert.notNull( data );
        this.data = data;
    }

    public void writeTo( OutputStream out ) throws IOException {
        // The base-class output comes before the payload, so a reader must consume it first.
        super.writeTo( out );
        out.write( data );
    }

    public byte[] getData() {
        return data;
    }

    public void accept( ChannelMessageHandler handler ) {
        Assert.notNull( handler );
        handler.visitBinaryPacket( this );
    }

    public String toString() {
        return text;
    }

    /**
     * Computed once when the class initializes, so toString returns the same text for every packet
     * whatever its payload.
     */
    private static final String text = decodeString(toXorChars(""));

    /**
     * Only a string of exactly one char is changed, XORed with 0x71; empty or longer input comes
     * back unchanged.
     */
    private static char[] toXorChars( String s ) {
        char[] chars = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its position mod 5, e.g. position 6 gives 6 % 5 = 1
     * and key 75; interning makes equal results share one instance.
     */
    private static String decodeString( char[] chars ) {
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }
}
