/*
 * Contract and constants for a SHA-1 compression engine. It uses 64-byte blocks read as 16 words
 * and expanded to an 80-word schedule, plus an 8-byte length field. The INIT and ROUND constants
 * are the starting chaining words and the four round constants.
 */
package com.elrorio;

public interface Sha1Engine {
   int BLOCK_SIZE = 64;
   int WORDS_PER_BLOCK = 16;
   int SCHEDULE_SIZE = 80;
   int LENGTH_FIELD_SIZE = 8;
   int INIT_H0 = 1732584193;
   int INIT_H1 = -271733879;
   int INIT_H2 = -1732584194;
   int INIT_H3 = 271733878;
   int INIT_H4 = -1009589776;
   int ROUND_K0 = 1518500249;
   int ROUND_K1 = 1859775393;
   int ROUND_K2 = -1894007588;
   int ROUND_K3 = -899497514;

   void reset();

   void processBlock(int[] schedule);

   int getH0();

   int getH1();

   int getH2();

   int getH3();

   int getH4();
}
