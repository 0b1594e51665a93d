/*
 * Carries an opaque byte payload as a message of type code 2 and moves it to and from streams. Two
 * static readers rebuild a packet from either a raw InputStream or a DataReader. The two writeTo
 * overloads emit the superclass's part and then the payload. accept hands the packet to a visitor,
 * and toString returns one fixed string built once when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.codec.DataReader;
import com.elrorio.inet.codec.StreamWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPacket2 extends AbstractMessage implements EventFilter {
	public static final int typeCode = 2;
	private final byte[] data;

	/**
	 * Never throws: any failure while reading, including a short or broken stream, yields a packet
	 * with an empty array, so callers cannot tell a failed read from an empty payload.
	 */
	public static DataPacket2 readFrom(InputStream stream) {
		DataPacket2 packet;
		try {
			byte[] data = ByteBlock.readPrefixedBytes(stream);
			packet = new DataPacket2(data);
		} catch (Exception e) {
			packet = (new DataPacket2(new byte[0]));
		}
		return packet;
    }

    /**
     * Unlike the InputStream reader, failures here propagate as IOException, and the result is
     * typed as the base message class.
     */
    public static AbstractMessage readFrom(DataReader reader) throws IOException {
        Assert.notNull(reader);
        byte[] data = reader.readByteArray();
        return new DataPacket2(data);
    }

    /**
     * Passes the literal 2, which equals typeCode; null data fails the assertion, and the array is
     * stored as given, not copied.
     */
    public DataPacket2(byte[] data) {
        super(2);
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this packet's payload.
     */
    public byte[] getData() {
        return this.data;
    }

    public void writeTo(OutputStream stream) throws IOException {
        // The superclass part goes first and the payload after it; the static readers read only
        // the payload, so this order must stay fixed.
        super.writeTo(stream);
        ByteBlock.writePrefixedBytes(this.data, stream);
    }

    public void writeTo(StreamWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeBytes(this.data);
    }

    /**
     * Double dispatch: the visitor's overload for this class decides the returned value.
     */
    public boolean accept(MessageVisitor visitor) {
        return visitor.visit(this);
    }

    /**
     * Every instance returns the same interned text, independent of its payload.
     */
    public String toString() {
        return text;
    }

    private static final String text;

    static {
        String source = "";
        char[] chars = prepareChars(source);
        String decoded = decodeString(chars);
        text = decoded;
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        if (length == 1) {
            // strings shorter than two characters get an extra mask on the first character
            char first = chars[0];
            first ^= 'd';
            first ^= 0;
            chars[0] = first;
        }
        return chars;
    }

    /**
     * XORs each character with a key char picked by its index modulo 5, so the key repeats every
     * five characters, then interns the result; applying the same keys twice restores the input.
     */
    private static String decodeString(char[] input) {
        String key;
        char[] chars = input;
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            int slot = index % 5;
            switch (slot) {
            default:
                key = "d";
                break;
            case 1:
                key = "\027";
                break;
            case 0:
                key = "^";
                break;
            case 3:
                key = ".";
                break;
            case 2:
                key = "\"";
            }
            char mask = key.charAt(0);
            int value = chars[index];

            value = value ^ mask;
            chars[index] = (char) value;
        }
        String decoded = new String(chars);
        return decoded.intern();
    }

}
