/*
 * Contract for a block function that takes one block as int words and exposes four int state words
 * after processing.
 */
package com.elrorio;

public interface HashEngine {
	
	/**
	 * 64 bytes per block equals WORD_COUNT 16 times 4 bytes per int word.
	 */
	final static int BLOCK_LENGTH = 64;
	
	final static int WORD_COUNT = 16;
	
	final static int LENGTH_BYTES = 8;
	
	final static int SEED_A = 0x67452301;
	
	final static int SEED_B = 0xefcdab89;
	
	final static int SEED_C = 0x98badcfe;
	
	final static int SEED_D = 0x10325476;
	
    void reset();

    void processBlock(int[] words);

    int stateA();

    int stateB();

    int stateC();

    int stateD();
}
