/*
 * Holds the four chaining words, starting from the SEED constants, and updates them once per 16
 * word block. BlockBuffer supplies the words, and the digest is read through the stateA to stateD
 * getters.
 */
package com.elrorio;

/**
 * The MD5 compression function (RFC 1321): keeps the four state words and
 * folds each 16 word block into them.
 */
final class DefaultEngine implements HashEngine {
    private int a;
    private int b;
    private int c;
    private int d;

    private static final int[] SHIFTS = {
            7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21
    };

    private static final int[] SINES = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            // Each constant is the integer part of 2^32 times the absolute value of sin(i+1). The
            // cast goes through long so that values above 2^31 wrap into a signed int rather than
            // saturating.
            SINES[i] = (int) (long) ((1L << 32) * Math.abs(Math.sin(i + 1)));
        }
    }

    public DefaultEngine() {
        reset();
    }

    public void reset() {
        a = SEED_A;
        b = SEED_B;
        c = SEED_C;
        d = SEED_D;
    }

    public void processBlock(int[] words) {
        int aa = a;
        int bb = b;
        int cc = c;
        int dd = d;

        for (int i = 0; i < 64; i++) {
            int f;
            int g;
            int round = i >> 4;
            if (round == 0) {
                f = (bb & cc) | (~bb & dd);
                g = i;
            } else if (round == 1) {
                f = (dd & bb) | (~dd & cc);
                g = (5 * i + 1) & 15;
            } else if (round == 2) {
                f = bb ^ cc ^ dd;
                g = (3 * i + 5) & 15;
            } else {
                f = cc ^ (bb | ~dd);
                g = (7 * i) & 15;
            }
            int temp = dd;
            dd = cc;
            cc = bb;
            // The shift is picked from the round's row of four. For example, step 17 is in round
            // 1, so it uses SHIFTS[4|1], which is 9.
            bb = bb + BitOps.rotateLeft(aa + f + SINES[i] + words[g], SHIFTS[(round << 2) | (i & 3)]);
            aa = temp;
        }

        a += aa;
        b += bb;
        c += cc;
        d += dd;
    }

    public int stateA() {
        return a;
    }

    public int stateB() {
        return b;
    }

    public int stateC() {
        return c;
    }

    public int stateD() {
        return d;
    }
}
