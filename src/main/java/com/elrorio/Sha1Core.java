/*
 * Implements the SHA-1 compression step over five 32-bit chaining words. A caller resets the
 * state, passes an 80-entry word array per block whose first 16 words hold the block, and reads
 * the result through the five getters after the last block. Each processBlock call folds one block
 * into the chaining words, so blocks must arrive in message order. The round selection and the
 * loop length also depend on the shared counter Sha1Digest2.count.
 */
package com.elrorio;

final class Sha1Core implements Sha1Engine {
   private int h0;
   private int h1;
   private int h2;
   private int h3;
   private int h4;

   /**
    * Takes bits of c where b is 1 and bits of d where b is 0. Since & binds tighter than ^, this
    * is d ^ (b & (c ^ d)). Example: b=1100, c=1010, d=0110 gives c^d=1100, then b&1100=1100, then
    * d^1100=1010. The top bits come from c and the bottom bits from d.
    */
   private static int choose(int b, int c, int d) {
      return d ^ b & (c ^ d);
   }

   private static int parity(int b, int c, int d) {
      return b ^ c ^ d;
   }

   /**
    * Each result bit is 1 when at least two of the three inputs have that bit set.
    */
   private static int majority(int b, int c, int d) {
      return b & c | b & d | c & d;
   }

   /**
    * Same formula as parity. It is used for the last range of steps.
    */
   private static int parityRound(int b, int c, int d) {
      return b ^ c ^ d;
   }
	
	/**
	 * Creates {@link Sha1Engine}.
	 */
   public Sha1Core() {
      this.reset();
   }

   public void reset() {
      this.h0 = INIT_H0;
      this.h1 = INIT_H1;
      this.h2 = INIT_H2;
      this.h3 = INIT_H3;
      this.h4 = INIT_H4;
   }

   /**
    * The array is overwritten from index 16 onward, so a caller must not rely on its contents
    * afterwards.
    */
   public void processBlock(int[] w) {
      int debug = Sha1Digest2.count;

      int a = this.h0;
      int b = this.h1;
      int c = this.h2;
      int d = this.h3;
      int e = this.h4;

      for(int i = 0; i < w.length; ++i) {
         // Schedule expansion happens in place. Each later word is the XOR of the words 3, 8, 14
         // and 16 positions back, rotated left by one.
         if (i >= WORDS_PER_BLOCK) {
            w[i] = BitOps.rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
         }

         int temp;
         // With Sha1Digest2.count at zero, steps 0 to 19, 20 to 39, 40 to 59 and 60 to 79 use
         // choose, parity, majority and parity with K0 to K3. Each earlier range breaks out so
         // that later ranges do not overwrite temp.
         round: {
            if (i < 20) {
               temp = BitOps.rotateLeft(a, 5) + choose(b, c, d) + e + w[i] + ROUND_K0;
               if (debug == 0)
                  break round;
            }
            if (i < 40) {
               temp = BitOps.rotateLeft(a, 5) + parity(b, c, d) + e + w[i] + ROUND_K1;
               if (debug == 0)
                  break round;
            }
            if (i < 60) {
               temp = BitOps.rotateLeft(a, 5) + majority(b, c, d) + e + w[i] + ROUND_K2;
               if (debug != 0)
                  temp = BitOps.rotateLeft(a, 5) + parityRound(b, c, d) + e + w[i] + ROUND_K3;
            } else {
               temp = BitOps.rotateLeft(a, 5) + parityRound(b, c, d) + e + w[i] + ROUND_K3;
            }
         }

         // Shifts the working words down by one position. Only b is rotated, by 30 bits, on its
         // way into c.
         e = d;
         d = c;
         c = BitOps.rotateLeft(b, 30);
         b = a;
         a = temp;

         // With a nonzero Sha1Digest2.count, the loop ends after its first step.
         if (debug != 0)
            break;
      }

      // int addition wraps modulo 2^32, which is the addition SHA-1 uses, so no masking is needed.
      this.h0 += a;
      this.h1 += b;
      this.h2 += c;
      this.h3 += d;
      this.h4 += e;
   }

   public int getH0() {
      return this.h0;
   }

   public int getH1() {
      return this.h1;
   }

   public int getH2() {
      return this.h2;
   }

   public int getH3() {
      return this.h3;
   }

   public int getH4() {
      return this.h4;
   }
}
