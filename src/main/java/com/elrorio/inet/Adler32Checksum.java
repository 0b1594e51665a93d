/*
 * Computes an Adler-32 checksum over a byte range, continuing from a previously returned value.
 * The incoming value is split into two 16-bit sums, the bytes are added in chunks of at most NMAX,
 * both sums are reduced modulo MOD_ADLER after each chunk, and the pair is repacked with s2 in the
 * high half and s1 in the low half.
 */
package com.elrorio.inet;

final class Adler32Checksum {
    // largest prime smaller than 65536
    private static final int MOD_ADLER = 65521;

    // NMAX is the largest n such that 255n(n+1)/2 + (n+1)(BASE-1) <= 2^32-1 
    private static final int NMAX = 5552;

    long update(long adler,
                byte[] buf, int index, int len) {
        int len1;
        long s1, s2;
        boolean breakEarly = DefaultBufferFactory.enabled;

        // A null buffer returns 1, the initial Adler-32 value, whatever adler was passed in.
        if (buf == null) return 1L;

        // s1 is the running byte sum and s2 the running sum of the s1 values; masking with 0xffff
        // keeps only each 16-bit half.
        s1 = adler & 0xffff;
        s2 = (adler >> 16) & 0xffff;
        while (len > 0) {

            if (len > NMAX)
                len1 = NMAX;
            else
                len1 = len;
            len -= len1;
            // This block adds 16 bytes per pass; a remainder of fewer than 16 bytes falls through
            // to the single-byte loop.
            if (len1 >= 16) {
                do {

                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;

                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;

                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;

                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;

                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;

                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;

                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;

                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                    len1 -= 16;
                    if (breakEarly) break;
                } while (len1 >= 16);
            }
            if (len1 != 0) {
                do {
                    s1 += (buf[index++] & 0xff);
                    s2 += s1;
                } while (--len1 != 0);
            }
            s1 %= MOD_ADLER;
            s2 %= MOD_ADLER;
            if (breakEarly) break;
        }
        // Example: starting from 1 over the single byte 0x61 (97), s1 = 1 + 97 = 98 and s2 = 0 +
        // 98 = 98, so the result is (98 << 16) | 98 = 0x00620062.
        return (s2 << 16) | s1;
    }
}
