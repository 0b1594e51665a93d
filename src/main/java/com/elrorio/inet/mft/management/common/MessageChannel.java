/*
 * Frames manager messages over a session connection. Each frame is a HEADER_SIZE length prefix
 * followed by a body: a one-byte type code, the message id and the assembler's payload. Writing
 * looks up the assembler among the session options by message class, while reading looks it up by
 * Integer type code, so a session needs assemblers under both keys. A type with no assembler is
 * read back as ManagerMsgUnknown. Separate buffers and locks let one thread read while another
 * writes.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageChannel {
  private static final int HEADER_SIZE = 4;
  private static final int DEFAULT_BUFFER_SIZE = 256;
  /**
   * Upper bound of 1 << 30 bytes (1073741824) for an incoming body length.
   */
  private static final int MAX_PACKET_LENGTH = 1 << 30;

  private final Buffer incomingBuffer = new Buffer(DEFAULT_BUFFER_SIZE);
  private final Buffer outgoingBuffer = new Buffer(DEFAULT_BUFFER_SIZE);

  private final BufferInputStream incomingBufferIn =
      new BufferInputStream(incomingBuffer);
  private final BufferOutputStream outgoingBufferOut =
      new BufferOutputStream(outgoingBuffer);

  private final static String[] strings;
  static {
    strings = new String[] {
      unmask(toMaskedChars("")),
      unmask(toMaskedChars("")),
    };
  }

  public void writeMessage(ManagerMsg message) throws IOException {
    // Locking on the shared outgoing buffer keeps concurrent writers from interleaving their
    // frames in it.
    synchronized (outgoingBuffer) {
      ManagerMsgAssembler assembler = (ManagerMsgAssembler) message.getSession()
          .getOption(message.getClass());
      if (assembler == null) {
        throw new IOException(strings[0]);
      }

      outgoingBuffer.reset();
      // Reserves the header bytes first, so the body can be written before its length is known.
      outgoingBuffer.setLength(HEADER_SIZE);
      outgoingBufferOut.setIndex(HEADER_SIZE);

      UnsignedByte.writeByte(assembler.getMessageType(), outgoingBufferOut);
      UnsignedInt.writeUnsignedInt(message.getId(), outgoingBufferOut);
      assembler.store(message, outgoingBufferOut);

      outgoingBufferOut.reset();
      // Rewinds the stream to the start and fills the reserved header with the body length, which
      // excludes the header: a 20-byte buffer gets a prefix of 16.
      UnsignedInt.writeInt(outgoingBuffer.getLength() - HEADER_SIZE, outgoingBufferOut);

      OutputStream o = message.getSession().getConnection().getOutputStream();
      o.write(outgoingBuffer.getBuffer(), 0, outgoingBuffer.getLength());
      o.flush();
    }
  }

  public ManagerMsg readMessage(Session session) throws IOException {
    synchronized (incomingBuffer) {
      InputStream o = session.getConnection().getInputStream();
      int length = UnsignedInt.readInt(o);

      // Rejects negative or oversized lengths before any body bytes are read into the buffer.
      if (length < 0 || length > MAX_PACKET_LENGTH) {
        throw new IOException(strings[1] + length);
      }

      incomingBuffer.reset();
      IOTools.read(incomingBuffer, length, o);
      // Rewinds the input view so parsing starts at the first byte of the body just read.
      incomingBufferIn.reset();

      int messageType = UnsignedByte.readByte(incomingBufferIn);
      long messageId = UnsignedInt.readInt(incomingBufferIn);
      // Keys the lookup by Integer type code, where writeMessage keys it by class.
      ManagerMsgAssembler assembler = (ManagerMsgAssembler) session
          .getOption(new Integer(messageType));

      // Without an assembler, the raw data taken starts after the first HEADER_SIZE + 1 = 5 body
      // bytes, so a 12-byte body yields 7 bytes of data.
      return
          assembler != null
              ? assembler.restore(session, messageId, incomingBufferIn)
              : new ManagerMsgUnknown(
                  session, messageId, messageType, incomingBuffer.getBuffer(),
                      HEADER_SIZE + 1, incomingBuffer.getLength() - HEADER_SIZE - 1)
      ;
    }
  }

  private static char[] toMaskedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x22;
    }
    return chars;
  }

  // Restores an encoded string constant.
  private static String unmask(char[] chars) {
    // Five-key XOR cycle by character index, then interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 99;
          break;
        case 1:
          key = 97;
          break;
        case 2:
          key = 49;
          break;
        case 3:
          key = 77;
          break;
        default:
          key = 34;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
