/*
 * Serializes each message, encrypts it with the `AbstractCipher` key and frames it with a 4-byte
 * length, a padding-length byte and random padding. A MAC over that frame, seeded with the
 * helper's next sequence number, is appended. The header cipher then encrypts everything before
 * the MAC in place. `writePacket` and `writeString` share the instance lock, so their bytes never
 * interleave on the stream.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class EncryptedPacketWriter extends PacketWriter {

  /**
   * Floor for the padding block size when the header cipher reports a smaller block, such as zero
   * for a stream cipher.
   */
  private static final int minBlockSize = 8;
  private static final int minPaddingLength = 4;

  private final DataOutputStream out;
  private final SecureRandom random = new SecureRandom();
  
  public EncryptedPacketWriter(OutputStream stream, AbstractCipher encryptionAlg, Cipher headerEncryption, Mac checksum) {
    this.out = new DataOutputStream(stream);
    setKey(encryptionAlg);
    setCipher(headerEncryption);
    setMac(checksum);
  }

  /**
   * Close failures are swallowed, so callers get no sign that buffered bytes were lost.
   */
  public void closeStream() {
    try {
      out.close();
    } catch (Exception e) {
      //ignore error
    }
  }
  
  /**
   * Goes out unencrypted and unframed, as modified UTF-8 after a two-byte length prefix.
   */
  public synchronized void writeString(String str) throws IOException {
    out.writeUTF(str);
  }

  public synchronized void writePacket(AbstractMessage packet)
    throws IOException 
  {
    Assert.notNull(packet);
    
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      packet.writeTo(bytes);
      byte[] message = bytes.toByteArray();

      byte[] encryptedMsg = key.encrypt(message);
      byte[] randomPadding = createPadding(encryptedMsg.length);

      int packetLenLen = 4;
      // Counts the padding-length byte, the message and the padding, but not the length field or
      // MAC; 19 message bytes plus 8 padding give 28.
      int packetLen = 1 + encryptedMsg.length + randomPadding.length;
      
      int packetLenOffset = 0;
      int paddingLenOffset = packetLenOffset + packetLenLen;
      int msgOffset = paddingLenOffset + 1;
      int paddingOffset = msgOffset + encryptedMsg.length;
      int macOffset = paddingOffset + randomPadding.length;

      int macLen = mac.getMacLength();
      int totalLen = macOffset + macLen;
      
      ensureCapacity(totalLen);
      
      UnsignedInt.writeIntAt(packetLen, buffer, packetLenOffset);
      buffer[paddingLenOffset] = (byte) randomPadding.length;
      System.arraycopy(encryptedMsg, 0, buffer, msgOffset, encryptedMsg.length);
      System.arraycopy(randomPadding, 0, buffer, paddingOffset, randomPadding.length);
      // The MAC covers the plaintext frame, so it must be taken before the in-place encryption
      // below.
      computeMac(macOffset);
      cipher.update(buffer, 0, macOffset, buffer, 0);
      out.write(buffer, 0, totalLen);
      out.flush();
      // Zeroes the shared buffer so this packet's plaintext does not stay behind for the next
      // call.
      Arrays.fill(buffer, (byte) 0);
      byteCount += totalLen;
    } catch (ShortBufferException e) {
      throw new WrappedIOException(e.getMessage());
    }
  }

  /**
   * Feeds the sequence number first, then the frame, and writes the MAC at `macOffset`; each call
   * consumes a sequence number, so it must run once per packet.
   */
  private void computeMac(int macOffset) throws WrappedIOException {
    long sn = helper.nextSequence();
    try {
      updateMac(sn);
      mac.update(buffer, 0, macOffset);
      mac.doFinal(buffer, macOffset);
    } catch (ShortBufferException e) {
      throw new WrappedIOException(e.getMessage());
    }
  }

  /**
   * With an 8-byte block, 22 message bytes give 27, so 5 pad bytes; 25 give 30, and 2 is under
   * four, so 10.
   */
  private byte[] createPadding(int encryptedMsgLen) {
    // length field plus the padding-length byte
    int msgLen = 5 + encryptedMsgLen;
    
    int encBlockSize = cipher.getBlockSize();
    int blockSize = (encBlockSize > minBlockSize)? encBlockSize : minBlockSize; 
    int padLen = blockSize - (msgLen % blockSize);
    if (padLen < minPaddingLength) padLen += blockSize;

    byte[] randomData = new byte[padLen];
    random.nextBytes(randomData);
    return randomData;
  }
}
