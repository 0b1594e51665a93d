/*
 * Reads and writes an unsigned 32-bit value as four bytes, most significant first, carried in a
 * long. serialize keeps only the low 32 bits of its argument, and deserialize masks the assembled
 * value back to the range 0 to 0xFFFFFFFF. Both methods also read StringSerializer.bailFlag and
 * Event.flag.
 */
package com.elrorio.util.serialization.binary;

import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final public class IntSerializer {
    public static final long MIN_VALUE = 0;
    public static final long MAX_VALUE = 0xFFFFFFFFL;
    public static final int LENGTH = 4; // в байтах

    public static long deserialize(InputStream inputStream)
            throws IOException
    {
        int bailFlag = StringSerializer.bailFlag;
        long value = 0;
        int ch1 = IOTools.read(inputStream);
        int ch2 = IOTools.read(inputStream);
        int ch3 = IOTools.read(inputStream);
        int ch4 = IOTools.read(inputStream);

        // The shift is done in int, so a first byte of 0x80 or more gives a negative int that
        // sign-extends into the long; bytes 80 00 00 01 give 0xFFFFFFFF80000001 here, and the mask
        // at the return turns that into 0x80000001.
        value |= ch1 << 24;
        value |= ch2 << 16;
        value |= ch3 << 8;
        value |= ch4;

        if (Event.flag) {
            bailFlag++;
            StringSerializer.bailFlag = bailFlag;
        }

        return value & 0xFFFFFFFFL;
    }

    public static void serialize(long value, OutputStream outputStream) throws IOException {
        int bailFlag = StringSerializer.bailFlag;
        // Higher bits are dropped, so 0x100000005 is written as 5.
        int val = (int) (value & 0xFFFFFFFFl);
        outputStream.write(val >>> 24 & 0xff);
        outputStream.write(val >>> 16 & 0xff);
        outputStream.write(val >>> 8 & 0xff);
        outputStream.write(val & 0xff);
        if (bailFlag != 0) {
            Event.flag = !Event.flag;
        }
    }

    private IntSerializer()
    {
        // nothing to initialize here
    }

}
