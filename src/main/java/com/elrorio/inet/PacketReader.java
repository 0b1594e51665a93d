/*
 * Reads framed, enciphered, MAC-checked packets from a stream and turns each one into a message
 * object. readPacket reads and deciphers one block to learn the length, checks it, then reads and
 * deciphers the rest. It verifies the MAC over the deciphered bytes using a per-packet sequence
 * number, and then extracts the payload that follows the padding-length byte. The first payload
 * byte chooses a registered message class, and unregistered types come back as raw DataPacket
 * objects. The buffer, cipher, mac, key, helper and byte counter come from PacketWriter, and the
 * synchronized methods keep a read from interleaving with a cipher change or another read.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class PacketReader extends PacketWriter {
    private final DataInputStream io;
    private boolean macEnabled;
    private int blockSize;
    /**
     * Maps UnsignedByte keys to Class values. It is wrapped with synchronizedMap because
     * registerType and unregisterType are not synchronized on the reader.
     */
    private final Map messageTypes;
    /**
     * The number last taken from helper. decodePacket stamps it onto each decoded message.
     */
    private long sequence;
    private static final String macErrorMessage;
    /**
     * The largest length field that is accepted.
     */
    private static final int MAX_PACKET_LENGTH = 65536;

    public PacketReader(InputStream channelInput, AbstractCipher engine, Cipher cipher, Mac checker) {
        super();
        macEnabled = true;
        blockSize = 0;
        messageTypes = Collections.synchronizedMap(new HashMap());
        sequence = 0L;
        this.io = new DataInputStream(channelInput);
        // setCipher goes through this class's override, so blockSize is computed from the new
        // cipher during construction as well.
        setKey(engine);
        this.setCipher(cipher);
        setMac(checker);

    }

    public synchronized void setCipher(Cipher cipher) {
        super.setCipher(cipher);
        int cipherBlockSize = this.cipher.getBlockSize();
        // The first read must cover at least the 4-byte length field.
        if (4 <= cipherBlockSize) {
            blockSize = cipherBlockSize;
        } else {
            // Rounds the first read up to a multiple of the block size that exceeds 4 bytes. For
            // example, block size 1 gives 1 * (4 / 1 + 1) = 5, and block size 3 gives 3 * (1 + 1)
            // = 6.
            blockSize = cipherBlockSize * (4 / cipherBlockSize + 1);
        }

    }

    public synchronized boolean isMacEnabled() {
        return macEnabled;
    }

    public synchronized void setMacEnabled(boolean value) {
        macEnabled = value;

    }

    public void registerType(int type, Class clazz) {
        Assert.notNull(clazz);
        // Registering the same type again replaces the earlier class.
        messageTypes.put(new UnsignedByte(type), clazz);

    }

    public void unregisterType(int type) {
        messageTypes.remove(new UnsignedByte(type));

    }

    public boolean hasType(int type) {
        return messageTypes.containsKey(new UnsignedByte(type));
    }

    public void close() {
        try {
            // Errors on close are swallowed, so closing never throws.
            io.close();
        } catch (Exception e) {
            // ignored
        }

    }

    public synchronized String readString() throws IOException {
        return io.readUTF();
    }

    public synchronized AbstractMessage readPacket() throws IOException {
        try {
            int firstLength = blockSize;
            io.readFully(buffer, 0, firstLength);
            // Deciphers the first block in place to expose the 4-byte length field at offset 0.
            cipher.update(buffer, 0, firstLength, buffer, 0);
            int packetLength = UnsignedInt.readIntAt(buffer, 0);
            int macLength = mac.getMacLength();
            // The length counts the bytes after the length field, excluding the MAC, and must at
            // least cover the rest of the first block. For example, with blockSize 8 it must be
            // between 4 and 65536.
            if (packetLength < firstLength - 4 || packetLength > MAX_PACKET_LENGTH) {
                throw new WrappedIOException("Invalid packet length: " + packetLength);
            }

            int macOffset = packetLength + 4;
            // Example: packetLength 28 with a 20-byte MAC and blockSize 8 gives macOffset 32 and
            // totalLength 52. That means 44 more bytes are read, bytes 8 to 31 are deciphered, and
            // bytes 32 to 51 stay as received for the MAC check.
            int totalLength = macOffset + macLength;
            ensureCapacity(totalLength);
            io.readFully(buffer, firstLength, totalLength - firstLength);
            // Counts every byte taken from the wire, MAC included.
            byteCount += (long) totalLength;
            cipher.update(buffer, firstLength, macOffset - firstLength, buffer, firstLength);
            verifyMac(macOffset);
            int paddingLength = UnsignedByte.byteAt(buffer, 4);
            // Byte 4 holds the padding length. For example, packetLength 28 with padding 10 gives
            // 28 - 10 - 1 = 17 payload bytes, starting at offset 5.
            int payloadLength = packetLength - paddingLength - 1;
            if (payloadLength < 0) {
                throw new WrappedIOException("Invalid padding length: " + paddingLength);
            }
            byte[] payload = key.encryptRange(buffer, 5, payloadLength);
            // Wipes the whole buffer before the payload is decoded.
            Arrays.fill(buffer, (byte) 0);
            return this.decodePacket(payload);
        } catch (Throwable e) {
            String message = e.getMessage();
            throw new WrappedIOException(message);
        }
    }

    private void verifyMac(int size) throws WrappedIOException {
        int index = 0;
        // The sequence advances even when MAC checking is off, so numbering stays in step with the
        // packets.
        sequence = helper.nextSequence();
        if (!macEnabled) {
            return;
        }

        updateMac(sequence);
        // The sequence number is fed in first through updateMac, followed by bytes 0 to size - 1.
        mac.update(buffer, 0, size);
        byte[] hashBytes = mac.doFinal();
        int hashLength = hashBytes.length;

        // Compares the computed MAC with the received bytes that start at the old size, and fails
        // at the first mismatch.
        while (true) {
            if (hashLength <= index) {

                return;
            }

            byte hashByte = hashBytes[index];
            byte receivedByte = buffer[size];
            if (hashByte != receivedByte) {
                throw new WrappedIOException(macErrorMessage);
            }

            size++;
            index++;

        }

    }

    private AbstractMessage decodePacket(byte[] data) throws IOException {

        ByteArrayInputStream payload = new ByteArrayInputStream(data);
        UnsignedByte packetType = UnsignedByte.readFrom(payload);
        boolean unknownType = !hasType(packetType.getValue());
        // For an unregistered type, the remaining payload bytes are copied whole into a
        // DataPacket.
        if (unknownType) {
            int available = payload.available();
            byte[] body = new byte[available];
            payload.read(body);
            return new DataPacket(packetType.getValue(), body);

        }

        AbstractMessage message = AbstractMessage.read(payload, (Class)(messageTypes.get(packetType)));
        // setLength receives the sequence number that verifyMac last took.
        message.setLength(sequence);
        return message;

    }

    // Single-character strings get an extra XOR pass before decoding.
    private static char[] toXorChars(String s) {
        char[] litChars = s.toCharArray();
        if (litChars.length == 1) {
            // 0x6a matches the position-4 key in decodeString.
            litChars[0] = (char) (litChars[0] ^ 0x6a);
        }

        return litChars;

    }

    // XOR-decodes the characters with a cycle of five keys.
    private static String decodeString(char[] encoded) {
        int index = 0;
        for (int length = encoded.length; length > index; index++) {
            char c = encoded[index];
            // The key cycle is 0x3a, 0x73, 0x48, 0x7b, 0x6a for positions 0 to 4. For example,
            // index 9 gives 9 % 5 = 4, so the key is 0x6a.
            switch (index % 5) {
                case 1: {

                    c ^= 0x73;
                    break;
                }
                case 2: {

                    c ^= 0x48;
                    break;
                }
                case 3: {

                    c ^= 0x7b;
                    break;
                }
                case 4: {

                    c ^= 0x6a;
                    break;
                }
                default: {

                    c ^= 0x3a;
                    break;
                }
            }

            encoded[index] = c;
        }

        return new String(encoded).intern();

    }


    static {

        // The message used when a received MAC byte differs from the computed one.
        macErrorMessage = decodeString(toXorChars(""));

    }
}
