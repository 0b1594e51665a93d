/*
 * Tracks the fill position of the current block and the total byte count. Every full block goes to
 * the engine at once, so finish always finds room for its marker byte. byteCount survives finish,
 * so reset must be called before the next message.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.LittleEndianBits;

/**
 * Collects input bytes into 64 byte blocks for a {@link HashEngine}: each
 * full block is turned into little-endian words and handed to the engine,
 * and finish() pads the last block with the message length in bits.
 */
final class BlockBuffer {
    private static final int LENGTH_OFFSET = HashEngine.BLOCK_LENGTH - HashEngine.LENGTH_BYTES;

    private HashEngine engine;
    private byte[] block = new byte[HashEngine.BLOCK_LENGTH];
    private int[] words = new int[HashEngine.WORD_COUNT];
    private int blockOffset;
    private long byteCount;

    public BlockBuffer(HashEngine engine) {
        Assert.notNull(engine);
        this.engine = engine;
        reset();
    }

    public void reset() {
        blockOffset = 0;
        byteCount = 0L;
    }

    public void update(byte b) {
        block[blockOffset++] = b;
        byteCount++;
        if (blockOffset == block.length)
            processBlock();
    }

    public void update(byte[] data, int offset, int length) {
        while (length > 0) {
            // Copies as much as fits in the current block. For example, 100 bytes into an empty 64
            // byte block: 64 are copied and processed, then the other 36 stay buffered.
            int count = Math.min(block.length - blockOffset, length);
            System.arraycopy(data, offset, block, blockOffset, count);
            blockOffset += count;
            byteCount += count;
            offset += count;
            length -= count;
            if (blockOffset == block.length)
                processBlock();
        }
    }

    public void finish() {
        // The bit length is taken modulo 2^64 and written as two little-endian ints, low half
        // first.
        long bitCount = byteCount << 3;
        block[blockOffset++] = (byte) 0x80;
        // If the marker leaves no room for the length field, this block is zero-filled and
        // processed, and the length goes into an extra block. For example, with a length offset of
        // 56, a block holding 60 bytes takes this branch.
        if (blockOffset > LENGTH_OFFSET) {
            while (blockOffset < block.length)
                block[blockOffset++] = 0;
            processBlock();
        }
        while (blockOffset < LENGTH_OFFSET)
            block[blockOffset++] = 0;
        LittleEndianBits.putInt((int) bitCount, block, LENGTH_OFFSET);
        LittleEndianBits.putInt((int) (bitCount >>> 32), block, LENGTH_OFFSET + 4);
        processBlock();
    }

    private void processBlock() {
        for (int i = 0; i < words.length; i++)
            words[i] = LittleEndianBits.getInt(block, i << 2);
        engine.processBlock(words);
        blockOffset = 0;
    }
}
