/*
 * Computes 20-byte SHA-1 digests by pairing a Sha1Block buffer, which receives the input bytes,
 * with a Sha1Engine that holds the chaining state. The same engine instance is shared by both, so
 * the buffer can feed completed blocks to it. digest() finishes the buffer, writes the engine's
 * five words big-endian into the result, and resets both, so the object is ready for the next
 * message.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;

public final class Sha1Digest implements Digest {
   public static final int DIGEST_LENGTH = 20;
   private Sha1Engine engine;
   private Sha1Block buffer;

   /**
    * A null engine is rejected up front. The block buffer is built over this same engine.
    */
   public Sha1Digest(Sha1Engine engine) {
      Assert.notNull(engine);
      this.engine = engine;
      this.buffer = new Sha1Block(this.engine);
   }

   public Sha1Digest() {
      this(new Sha1Core());
   }

   public int getDigestLength() {
      return DIGEST_LENGTH;
   }

   /**
    * Clears both the pending input and the chaining state. Clearing only one would mix the
    * previous message into the next.
    */
   public void reset() {
      this.buffer.reset();
      this.engine.reset();
   }

   public void update(byte value) {
      this.buffer.update(value);
   }

   public void update(byte[] data) {
      this.update(data, 0, data.length);
   }

   public void update(byte[] data, int offset, int length) {
      this.buffer.update(data, offset, length);
   }

   /**
    * Each word is written most significant byte first: a word 0x01020304 becomes the bytes 01 02
    * 03 04, and H0 to H4 fill bytes 0 to 19 in order.
    */
   public byte[] digest() {
      this.buffer.finish();
      byte[] result = new byte[DIGEST_LENGTH];
      BigEndianBits.putInt(this.engine.getH0(), result, 0);
      BigEndianBits.putInt(this.engine.getH1(), result, 4);
      BigEndianBits.putInt(this.engine.getH2(), result, 8);
      BigEndianBits.putInt(this.engine.getH3(), result, 12);
      BigEndianBits.putInt(this.engine.getH4(), result, 16);
      // After reset, a second call without new input digests an empty message, not the previous
      // one.
      this.reset();
      return result;
   }

   public byte[] digest(byte[] data) {
      return this.digest(data, 0, data.length);
   }

   /**
    * Appends the data before finishing, so bytes given to earlier update calls are included in the
    * result.
    */
   public byte[] digest(byte[] data, int offset, int length) {
      this.update(data, offset, length);
      return this.digest();
   }
}
