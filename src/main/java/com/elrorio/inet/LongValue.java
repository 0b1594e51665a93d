/*
 * An immutable long wrapper with fixed 8-byte big-endian stream I/O through BigEndianBits.
 * Equality, hashing and ordering all use the numeric value. The static readLong and writeLong work
 * on plain longs, and the instance methods build on them.
 */
package com.elrorio.inet;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongValue implements Comparable {

    public static final long LONG_MIN = -9223372036854775808L;
    public static final long LONG_MAX = 9223372036854775807L;
    public static final int BYTES = 8;

    public static long readLong( InputStream in ) throws IOException {
        byte[] buf = new byte[BYTES];
        // The whole 8-byte buffer is filled before decoding from offset 0.
        IOTools.read( buf, 0, buf.length, in );
        return BigEndianBits.getLong( buf, 0 );
    }

    public static LongValue readFrom( InputStream in ) throws IOException {
        return new LongValue( readLong( in ) );
    }

    public static void writeLong( long value, OutputStream out ) throws IOException {
        byte[] buf = new byte[BYTES];
        BigEndianBits.putLong( value, buf, 0 );
        out.write( buf );
    }

    //attributes
    private final long value;


    public LongValue( long value ) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String toString() {
        return Long.toString( value );
    }

    public boolean equals( Object obj ) {
        if ( this == obj ) return true;
        if ( !( obj instanceof LongValue ) ) return false;

        LongValue lv = (LongValue) obj;
        return value == lv.value;
    }

    public int hashCode() {
        // Folds the high 32 bits into the low ones, e.g. 1L << 32 gives 0x100000000 ^ 0x1, which
        // casts to 1.
        return (int) ( value ^ ( value >>> 32 ) );
    }


    public int compareTo( Object o ) {
        // A non-LongValue argument throws ClassCastException, and null throws
        // NullPointerException.
        LongValue lv = (LongValue) o;

        // Explicit comparisons avoid subtraction, which can overflow: LONG_MAX minus -1 wraps to a
        // negative number.
        if ( value < lv.value ) return -1;
        else if ( value > lv.value ) return 1;
        else return 0;
    }

    public void writeTo( OutputStream out ) throws IOException {
        writeLong( value, out );
    }
}
