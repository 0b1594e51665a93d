/*
 * Models a packet of type 104 that holds file entries. readFrom parses a sequence number, an entry
 * count and FileInfo2 records from a stream. writeTo emits the superclass header, the count and
 * the entries in the same order. The constructor copies the caller's list into a private list,
 * getNames returns a fresh array, and toString joins the entries after two leading text pieces.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Packet carrying a list of file names.
 *
 */
public class NameList extends Packet {

    public static final int MESSAGE_TYPE = 104;

    private static final String[] strings = {
        decodeChars(toKeyChars("")),
        decodeChars(toKeyChars("")),
        decodeChars(toKeyChars("")),
    };

    private final List names = new ArrayList();

    /**
     * Reads a name list packet from a stream.
     *
     * @param in stream to read name list from
     * @return name list packet
     * @throws IOException when an I/O error occurs
     */
    public static Packet readFrom(InputStream in)
        throws IOException {

        int flag = RecordSet.counter;
        // The sequence is read into a long and applied after construction, since the constructor
        // takes only the entries.
        long sequence = UnsignedInt.readUnsignedInt(in);
        List names = new ArrayList();
        // The count is read as a signed int, so a zero or negative count leaves the loop unrun and
        // yields an empty list.
        int nameCount = UnsignedInt.readInt(in);
        for (int i = 0; nameCount > i; ++i) {
            names.add(FileInfo2.read(in));
            if (flag != 0) {
                break;
            }
        }

        Packet result = new NameList(names);
        result.setSequence(sequence);
        return result;
    }

    /**
     * Constructs a new instance of type <code>NameList</code>.
     *
     * @param names file names
     */
    public NameList(List names) {
        super(MESSAGE_TYPE);

        Assert.notNull(names);

        // Only references are copied, so later changes to the caller's list don't reach this
        // packet.
        this.names.addAll(names);
    }

    /**
     * @return file names
     */
    public FileInfo2[] getNames() {
        // The typed zero-length array makes toArray build a FileInfo2[], and an element of another
        // type raises ArrayStoreException here.
        return (FileInfo2[])names.toArray(new FileInfo2[0]);
    }

    /** @inheritDoc */
    public void writeTo(OutputStream out)
        throws IOException {

        int flag = RecordSet.counter;
        super.writeTo(out);
        // The count goes out before the entries, matching the order readFrom expects.
        new UnsignedInt(names.size()).writeTo(out);

        for (Iterator i = names.iterator(); i.hasNext();) {
            FileInfo2 name = (FileInfo2)i.next();
            name.write(out);
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * @return a string representation of this object
     */
    public String toString() {
        int flag = RecordSet.counter;
        StringBuffer result = new StringBuffer();
        result.append(strings[0]).append(strings[1]);

        for (int i = 0; names.size() > i; ++i) {

            result.append(names.get(i));
            // The separator goes only between neighbours, so one entry gets none and an empty list
            // yields just the two leading pieces.
            if (i < names.size() - 1) {
                result.append(strings[2]);
            }
            if (flag != 0) {
                break;
            }
        }

        return result.toString();
    }

    private static char[] toKeyChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '{';
        }
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the passed array itself is
     * reused as the output buffer.
     */
    private static String decodeChars(final char[] chars) {
        char[] buffer = chars;
        for (int i=0, length; ((length = chars.length) > i); i++) {
            char c = buffer[i];
            int key;
            switch (i % 5) {
                case 0: key = 'T'; break;
                case 1: key = '\b'; break;
                case 2: key = ' '; break;
                case 3: key = ')'; break;
                default: key = '{';
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

}
