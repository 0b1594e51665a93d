/*
 * Frames outgoing `Message3` objects into padded, MAC-protected, encrypted packets and parses
 * incoming packets back into messages. On send, the serializer writes the type byte and payload
 * into a raw buffer. The `sendMac` object then transfers that into the output buffer after a
 * reserved 5-byte header; random padding, the header and a trailing MAC follow, and everything
 * before the MAC is encrypted. Receive reverses this, verifying the MAC last. All pluggable stages
 * start as shared no-op instances until setters replace them. Send and receive lock different
 * buffers, so one of each can run at once.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class PacketCodec {

    private static final int bufferSize = 256;
    private static final int maxPacketSize = 65536;
    private static final int lengthFieldSize = 4;
    private static final int minBlockSize = 8;

    /**
     * Shared default stages used until a key exchange installs real ones through the setters.
     */
    private static final BlockCopier nullCipher = new BlockCopier();
    private static final ByteWriter nullMac = new ByteWriter();
    private static final NullStream nullCompressor = new NullStream();

    private final Buffer inputBuffer;
    private final Buffer outputBuffer;
    private final BufferInputStream inputStream;
    private final BufferOutputStream outputStream;

    private final Buffer rawInputBuffer;
    private final Buffer rawOutputBuffer;
    private final BufferInputStream rawInputStream;
    private final BufferOutputStream rawOutputStream;
    private final BufferOutputStream rawPayloadStream;

    private final Random random;

    private BlockCopierInterface sendCipher;
    private BlockCopierInterface receiveCipher;
    private Mac2 sendMac;
    private Mac2 receiveMac;

    private BufferAccess sendCompressor;
    private BufferAccess receiveCompressor;

    public PacketCodec() {
        int flags = BaseCommandContext.flags;
        this.inputBuffer = new Buffer(bufferSize);
        this.outputBuffer = new Buffer(bufferSize);
        this.inputStream = new BufferInputStream(this.inputBuffer);
        this.outputStream = new BufferOutputStream(this.outputBuffer);
        this.rawInputBuffer = new Buffer(bufferSize);
        this.rawOutputBuffer = new Buffer(bufferSize);
        this.rawInputStream = new BufferInputStream(this.rawInputBuffer);
        // Writes into `rawInputBuffer`, so `decodeMessage` fills the buffer that `rawInputStream`
        // then reads.
        this.rawOutputStream = new BufferOutputStream(this.rawInputBuffer);
        // Feeds `rawOutputBuffer`, which holds the serialized payload before `sendMac` copies it
        // into the output frame.
        this.rawPayloadStream = new BufferOutputStream(this.rawOutputBuffer);
        this.random = new Random();
        this.sendCipher = nullCipher;
        this.receiveCipher = nullCipher;
        this.sendMac = nullMac;
        this.receiveMac = nullMac;
        this.sendCompressor = nullCompressor;
        this.receiveCompressor = nullCompressor;
        if (Event.eventToggle) {
            flags++;
            BaseCommandContext.flags = flags;
        }

    }

    public BlockCopierInterface getSendCipher() {
        return this.sendCipher;
    }

    /**
     * Each setter rejects null, so the stages are never null and no call site needs a check.
     */
    public void setSendCipher(BlockCopierInterface sendCipher) {
        Assert.notNull(sendCipher);
        this.sendCipher = sendCipher;
    }

    public BlockCopierInterface getReceiveCipher() {
        return this.receiveCipher;
    }

    public void setReceiveCipher(BlockCopierInterface receiveCipher) {
        Assert.notNull(receiveCipher);
        this.receiveCipher = receiveCipher;
    }

    public Mac2 getSendMac() {
        return this.sendMac;
    }

    public void setSendMac(Mac2 sendMac) {
        Assert.notNull(sendMac);
        this.sendMac = sendMac;
    }

    public Mac2 getReceiveMac() {
        return this.receiveMac;
    }

    public void setReceiveMac(Mac2 receiveMac) {
        Assert.notNull(receiveMac);
        this.receiveMac = receiveMac;
    }

    public BufferAccess getSendCompressor() {
        return this.sendCompressor;
    }

    public void setSendCompressor(BufferAccess sendCompressor) {
        Assert.notNull(sendCompressor);
        this.sendCompressor = sendCompressor;
    }

    public BufferAccess getReceiveCompressor() {
        return this.receiveCompressor;
    }

    public void setReceiveCompressor(BufferAccess receiveCompressor) {
        Assert.notNull(receiveCompressor);
        this.receiveCompressor = receiveCompressor;
    }

    public void sendPacket(Message3 msg) throws IOException {
        synchronized (this.outputBuffer) {
            // The sequence is assigned before anything else because `appendMac` seeds its MAC with
            // it.
            msg.setSequence(SessionOptions.nextSecondarySequence(msg.getSession()));
            // Steps must run in this order: payload after the reserved header, padding sized from
            // that length, header written over the reservation, MAC over the plaintext, then
            // encryption of all but the MAC.
            this.prepareOutput();
            this.encodePayload(msg);
            this.writeHeader(this.writeRandomPadding());
            this.appendMac(msg);
            this.encryptOutput();
            OutputStream out = msg.getSession().getConnection().getOutputStream();
            out.write(this.outputBuffer.getBuffer(), 0, this.outputBuffer.getLength());
            out.flush();
        }
    }

    public Message3 receivePacket(Session session) throws IOException {
        synchronized (this.inputBuffer) {
            this.readPacket(session.getConnection().getInputStream());
            // The message is decoded before the MAC check, so a bad MAC is reported only after
            // parsing.
            Message3 msg = this.decodeMessage(session);
            msg.setSequence(SessionOptions.nextPrimarySequence(msg.getSession()));
            this.processIncoming(msg);
            return msg;
        }
    }

    private void prepareOutput() {
        // Reserves 5 bytes for the 4-byte length and padding-length byte that `writeHeader` fills
        // in later.
        this.outputBuffer.setLength(5);
        this.outputStream.setIndex(this.outputBuffer.getLength());
    }

    private void encodePayload(Message3 msg) throws IOException {
        this.writeMessage(msg);
        this.sendMac.writeBytes(this.rawOutputBuffer.getBuffer(), 0, this.rawOutputBuffer.getLength(), this.outputStream);
    }

    private void writeMessage(Message3 msg) throws IOException {
        // Serializers are looked up in session options by message class on send and by `Integer`
        // type code on receive.
        PacketSerializer serializer = (PacketSerializer) msg.getSession().getOption(msg.getClass());
        if (serializer == null) {
            throw new IOException(strings[1]);
        } else {
            this.rawOutputBuffer.reset();
            this.rawPayloadStream.reset();
            // The type byte leads the payload; `decodeMessage` reads it back to pick the
            // serializer.
            UnsignedByte.writeByte(serializer.getMessageType(), this.rawPayloadStream);
            serializer.writePacket(msg, this.rawPayloadStream);
        }
    }

    private int writeRandomPadding() {
        boolean breakFlag = BaseCommandContext.flags != 0;
        int paddingLength = this.computePaddingLength();

        try {
            for (int i = 0; i < paddingLength; ++i) {
                this.outputStream.write(this.random.nextInt());
                if (breakFlag) {
                    break;
                }
            }

            return paddingLength;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private int computePaddingLength() {
        // The buffer holds 5 header bytes plus payload here; with an 8-byte block and length 23, 8
        // - 7 = 1, which is under four, so 9 bytes pad it to 32.
        int blockSize = this.sendCipher.getBlockSize() > minBlockSize ? this.sendCipher.getBlockSize() : minBlockSize;

        // pads to the block size with at least four bytes
        int paddingLength;
        for (paddingLength = blockSize - this.outputBuffer.getLength() % blockSize; paddingLength < 4; paddingLength += blockSize) {
        }

        return paddingLength;
    }

    private void writeHeader(int paddingLength) throws IOException {
        // Moves the write index back to 0 so the header overwrites the 5 reserved bytes.
        this.outputStream.reset();
        // The length excludes its own 4 bytes; a 32-byte frame records 28.
        UnsignedInt.writeUnsignedInt((long) (this.outputBuffer.getLength() - lengthFieldSize), (OutputStream) this.outputStream);
        UnsignedByte.writeByte(paddingLength, this.outputStream);
    }

    private void appendMac(Message3 msg) {
        // The sequence number is set first so the computed MAC depends on it; `getPosition()` then
        // gives the MAC length.
        this.receiveCompressor.setPosition((int) msg.getSequence());
        this.receiveCompressor.writeBytes(this.outputBuffer.getBuffer(), 0, this.outputBuffer.getLength());
        int macOffset = this.outputBuffer.getLength();
        // Ensures room for the MAC past the current end before it is written at `macOffset`.
        this.outputBuffer.allocate(this.receiveCompressor.getPosition());
        this.receiveCompressor.writeBytesAt(this.outputBuffer.getBuffer(), macOffset);
        this.outputBuffer.setLength(this.outputBuffer.getLength() + this.receiveCompressor.getPosition());
    }

    private void encryptOutput() {
        // Encrypts in place up to, but not including, the trailing MAC.
        this.sendCipher.copyBytes(this.outputBuffer.getBuffer(), 0, this.outputBuffer.getLength() - this.receiveCompressor.getPosition(), this.outputBuffer.getBuffer(), 0);
    }

    private void readPacket(InputStream in) throws IOException {
        this.inputBuffer.reset();
        int blockSize = this.readBlockSize();
        // Reads and decrypts one cipher block first to learn the packet length before the rest
        // arrives.
        IOTools.read(this.inputBuffer, blockSize, in);
        this.receiveCipher.copyBytes(this.inputBuffer.getBuffer(), 0, this.inputBuffer.getLength(), this.inputBuffer.getBuffer(), 0);
        this.inputStream.reset();
        int packetLength = (int) UnsignedInt.readUnsignedInt(this.inputStream);
        // The unsigned length is cast to `int`, so values at or above 2^31 turn negative and fail
        // this range check along with lengths over 65536.
        if (packetLength >= 0 && packetLength <= maxPacketSize) {
            // Bytes still due after the first block; with block 8 and length 28, 4 + 28 - 8 = 20.
            int remaining = lengthFieldSize + packetLength - this.inputBuffer.getLength();
            // Also pulls in the MAC bytes, whose length comes from `sendCompressor`, but only
            // `remaining` bytes are decrypted.
            IOTools.read(this.inputBuffer, remaining + this.sendCompressor.getPosition(), in);
            this.receiveCipher.copyBytes(this.inputBuffer.getBuffer(), blockSize, remaining, this.inputBuffer.getBuffer(), blockSize);
        } else {
            throw new IOException(strings[0] + packetLength);
        }
    }

    private int readBlockSize() {
        return this.receiveCipher.getBlockSize() > minBlockSize ? this.receiveCipher.getBlockSize() : minBlockSize;
    }

    private Message3 decodeMessage(Session session) throws IOException {
        this.inputStream.reset();
        int packetLength = (int) UnsignedInt.readUnsignedInt(this.inputStream);
        int paddingLength = UnsignedByte.readByte(this.inputStream);
        // The payload excludes the padding-length byte and the padding itself; length 28 with 6
        // pad bytes gives 21.
        int payloadLength = packetLength - 1 - paddingLength;
        this.rawInputBuffer.reset();
        this.rawOutputStream.reset();
        // The payload starts at offset 5, after the length field and padding-length byte.
        this.receiveMac.writeBytes(this.inputBuffer.getBuffer(), 5, payloadLength, this.rawOutputStream);
        this.rawInputStream.reset();
        int messageType = UnsignedByte.readByte(this.rawInputStream);
        PacketSerializer serializer = (PacketSerializer) session.getOption(new Integer(messageType));
        // An unknown type code is kept as a `RawMessage` over the raw buffer instead of failing.
        return serializer == null ? new RawMessage(session, this.rawInputBuffer.getBuffer()) : serializer.readPacket(session, this.rawInputStream);
    }

    private void processIncoming(Message3 msg) throws IOException {
        this.appendMacInput(msg);
        if (!this.verifyMac()) {
            (new ProtocolEvent(msg.getSession())).dispatch();
            throw new IOException("Invalid message authentication code");
        }

    }

    private void appendMacInput(Message3 msg) {
        this.sendCompressor.setPosition((int) msg.getSequence());
        // The computed MAC covers everything except the received MAC at the end of the buffer.
        this.sendCompressor.writeBytes(this.inputBuffer.getBuffer(), 0, this.inputBuffer.getLength() - this.sendCompressor.getPosition());
        if (this.inputBuffer.available() < this.sendCompressor.getPosition()) {
            this.inputBuffer.allocate(this.sendCompressor.getPosition());
        }

        // Puts the computed MAC right after the received one, which is where `verifyMac` expects
        // it.
        this.sendCompressor.writeBytesAt(this.inputBuffer.getBuffer(), this.inputBuffer.getLength());
        this.inputBuffer.setLength(this.inputBuffer.getLength() + this.sendCompressor.getPosition());
    }

    // Compares the received MAC with the one appended after it.
    private boolean verifyMac() {
        boolean breakFlag = BaseCommandContext.flags != 0;
        byte[] buffer = this.inputBuffer.getBuffer();

        // `i` walks the received MAC and `j` the computed one just after it; both have
        // `getPosition()` bytes.
        for (int i = this.inputBuffer.getLength() - 2 * this.sendCompressor.getPosition(), j = this.inputBuffer.getLength() - this.sendCompressor.getPosition(); i < this.inputBuffer.getLength() - this.sendCompressor.getPosition(); ++j) {
            if (buffer[i] != buffer[j]) {
                return false;
            }

            i++;
            if (breakFlag) {
                break;
            }
        }

        return true;
    }
    private static final String[] strings = new String[]{xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private static char[] toXorChars(String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            // A one-character input gets this extra XOR before `xorDecode` runs.
            result[0] = (char) (result[0] ^ 57);
        }

        return result;
    }

    // XORs each char with a repeating five-value key.
    private static String xorDecode(char[] str) {
        char[] chars = str;
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            int position = i % 5;
            chars[i] = (char) (chars[i] ^ ((0 < position ? (1 < position ? (2 < position ? (3 < position ? (4 < position ? 57
                    : 57) : 45) : 42) : 8) : 69)));
        }

        return new String(chars).intern();
    }
}
