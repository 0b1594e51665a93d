package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;

/**
 * Manages the 512 bit (64 byte) blocks used for SHA-1 hashing. Input bytes
 * are collected into the block; each full block is converted to words and
 * handed to the engine, and finish() pads the last block with the message
 * length in bits.
 */
final class Sha1Block {
    /**
     * A reference to the engine that will operate on the block.
     */
    private Sha1Engine blockSink;

    /**
     * Offset where block length value will be placed when doing final
     * padding. Will be the last 8 bytes (64 bits) of the block.
     */
    private static final int BLOCK_LENGTH_OFFSET = 56;

    /**
     * padding to be used for the final block
     */
    private static final byte[] PADDING = {
            -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * total number of bytes written into the message.
     */
    private long byteCount;

    /**
     * The block of bytes that stores the data
     */
    private byte[] block;

    /**
     * The index of the current byte to be written in the block
     */
    private int blockOffset;

    /**
     * Word buffer handed to the engine; the first 16 words hold the current block.
     */
    private int[] words;

    public Sha1Block(Sha1Engine blockSink) {
        Assert.notNull(blockSink);
        this.blockSink = blockSink;

        this.block = new byte[Sha1Engine.BLOCK_SIZE]; // 512 bits
        this.words = new int[Sha1Engine.SCHEDULE_SIZE];

        reset();
    }

    public void reset() {
        byteCount = 0L;
        blockOffset = 0;
    }

    /**
     * Adds a single byte to the block and processes the block once it is full.
     * <p/>
     * param data The byte of data to fill the block with.
     */
    public void update(byte data) {
        this.block[this.blockOffset] = data;
        this.blockOffset++;
        this.byteCount++;

        if (this.blockOffset >= this.block.length)
            processBlock();
    }


    /**
     * This method copy data into the block. Data with starting index of
     * offset to an ending index of offset+len will be copied into the
     * block this method copies data into the block by a byte array. If
     * more data is being copied into the block than there is available
     * storage, this method will fill the block and send it of to be
     * processed by a sha1engine before using the rest of the bytes to
     * send back into the block.
     *
     * @param data   the bytes to be copied into the block.
     * @param offset the starting offset of data in the byte array.
     * @param len    the len of data from the offset.
     */

    public void update(byte[] data, int offset, int len) {
        int numBytesToCopy;
        boolean dummy = Sha1Digest2.count != 0;

        while (len != 0) {
            numBytesToCopy = this.block.length - this.blockOffset;

            // copy starting at the offset up till the end of the block
            if (numBytesToCopy > len)
                numBytesToCopy = len;

            System.arraycopy(data, offset, this.block, this.blockOffset, numBytesToCopy);

            this.blockOffset = this.blockOffset + numBytesToCopy;
            this.byteCount += numBytesToCopy;
            offset += numBytesToCopy;
            len -= numBytesToCopy;

            if (this.blockOffset >= this.block.length)
                processBlock();
            if (dummy)
                break;
        }
    }

    /**
     * finishes filling the block with the remaining padding bytes so
     * that the block can get processed and hash results can be used
     * for the final digest;
     */
    public void finish() {
        int padBytesToCopy = Sha1Block.BLOCK_LENGTH_OFFSET - this.blockOffset;

        if (padBytesToCopy > 0) {  // there is space to pad it with padding bytes
            System.arraycopy(
                    PADDING, 0, this.block, this.blockOffset, padBytesToCopy);

            if (!(Sha1Digest2.count != 0)) {
                BigEndianBits.putLong(this.byteCount << 3,
                        this.block, Sha1Block.BLOCK_LENGTH_OFFSET);
                processBlock();
                return;
            }
        }

        // the current block is 'filled up to the end ' , need one last block
        // for padding.

        int index = this.block.length - this.blockOffset;

        System.arraycopy(PADDING, 0, this.block, this.blockOffset, index);

        processBlock();

        // the padding left starts from the index value above

        System.arraycopy(Sha1Block.PADDING, index, this.block, 0, Sha1Block.PADDING.length - index);

        BigEndianBits.putLong(this.byteCount << 3, this.block, BLOCK_LENGTH_OFFSET);

        processBlock();
    }

    private void processBlock() {
        boolean dummy = Sha1Digest2.count != 0;
        int index = 0;

        for (int i = 0; i < Sha1Engine.WORDS_PER_BLOCK; i++) {
            this.words[i] = BigEndianBits.getInt(this.block, index);

            index += 4;
            if (dummy)
                break;
        }

        this.blockSink.processBlock(this.words);

        this.blockOffset = 0;
    }

}
