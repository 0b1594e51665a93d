/*
 * Produces zlib-format or raw deflate output for a ZStream2 on top of java.util.zip.Deflater,
 * using zlib's return codes and flush values. init comes first, setDictionary only before the
 * first deflate, then deflate is called repeatedly and end releases the Deflater. Output goes
 * through pendingBuffer, which ZStream2's flushPending drains, so a call may stop early when the
 * caller's output is full.
 */
package com.elrorio.inet;

import java.util.zip.Deflater;

/**
 * The compressing side of a {@link ZStream2}: writes the zlib header, the
 * compressed blocks (made by a raw {@link Deflater}) and the check value into
 * the pending buffer, from which the stream copies them to its output.
 */
final class DeflateState
{
    private static final int Z_NO_FLUSH = 0;
    private static final int Z_FULL_FLUSH = 3;
    private static final int Z_FINISH = 4;

    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_STREAM_ERROR = -2;
    private static final int Z_DATA_ERROR = -3;
    private static final int Z_BUF_ERROR = -5;

    private static final int Z_DEFLATED = 8;
    private static final int PRESET_DICT = 0x20;
    private static final int Z_DEFAULT_COMPRESSION = -1;

    private static final int INIT_STATE = 42;
    private static final int BUSY_STATE = 113;
    private static final int FINISH_STATE = 666;

    private static final int BUFFER_SIZE = 16384;

    /** output not yet copied to the stream */
    byte[] pendingBuffer;
    int pendingOffset;
    int pendingLength;

    /** 0: zlib header and check value are written; 1: raw data; -1: check value written */
    int noHeader;

    private Deflater deflater;
    private byte[] input;
    private int status;
    private int lastFlush;
    private int level;
    private boolean dictionarySet;

    int init(ZStream2 z, int level, int bits)
    {
        z.msg = null;
        noHeader = 0;
        // A negative bits value asks for raw output without the zlib header and check value; e.g.
        // -15 gives noHeader 1 and bits 15.
        if (bits < 0)
        {
            noHeader = 1;
            bits = -bits;
        }
        if (level == Z_DEFAULT_COMPRESSION)
            level = 6;
        if (bits < 9 || bits > 15 || level < 0 || level > 9)
            return Z_STREAM_ERROR;
        this.level = level;
        // nowrap is true, so the Deflater emits bare blocks and this class writes the zlib wrapper
        // itself.
        deflater = new Deflater(level, true);
        pendingBuffer = new byte[BUFFER_SIZE];
        input = new byte[BUFFER_SIZE];
        pendingOffset = 0;
        pendingLength = 0;
        z.totalIn = z.totalOut = 0;
        z.adler = z.checksumCalc.update(0L, null, 0, 0);
        status = INIT_STATE;
        lastFlush = Z_NO_FLUSH;
        return Z_OK;
    }

    int deflate(ZStream2 z, int flush)
    {
        if (flush > Z_FINISH || flush < 0)
            return Z_STREAM_ERROR;
        if (z.nextOut == null || (z.nextIn == null && z.availIn != 0)
                || (status == FINISH_STATE && flush != Z_FINISH))
            return Z_STREAM_ERROR;
        if (z.availOut == 0)
            return Z_BUF_ERROR;

        // lastFlush -1 marks a call that stopped on a full output; the check below then lets the
        // next call through without new input, while two Z_NO_FLUSH calls in a row with no input
        // get Z_BUF_ERROR.
        int oldFlush = lastFlush;
        lastFlush = flush;

        if (status == INIT_STATE)
        {
            status = BUSY_STATE;
            if (noHeader == 0)
                writeHeader(z);
        }

        // Bytes left from an earlier call, or the header just written, must reach the output
        // before new compressed data overwrites pendingBuffer from offset 0.
        if (pendingLength != 0)
        {
            z.flushPending();
            if (z.availOut == 0)
            {
                lastFlush = -1;
                return Z_OK;
            }
        }
        else if (z.availIn == 0 && flush <= oldFlush && flush != Z_FINISH)
        {
            return Z_BUF_ERROR;
        }
        if (status == FINISH_STATE && z.availIn != 0)
            return Z_BUF_ERROR;

        if (status != FINISH_STATE)
        {
            while (true)
            {
                if (deflater.needsInput() && z.availIn > 0)
                {
                    int n = z.readOutput(input, 0, input.length);
                    deflater.setInput(input, 0, n);
                }
                boolean allInput = z.availIn == 0;
                if (flush == Z_FINISH && z.availIn == 0)
                    deflater.finish();
                // A flush marker is only requested once all input has been handed to the Deflater,
                // so it follows all the data.
                int mode = Deflater.NO_FLUSH;
                if (allInput && flush != Z_NO_FLUSH && flush != Z_FINISH)
                    mode = flush == Z_FULL_FLUSH ? Deflater.FULL_FLUSH : Deflater.SYNC_FLUSH;
                int n = deflater.deflate(pendingBuffer, 0, pendingBuffer.length, mode);
                pendingOffset = 0;
                pendingLength = n;
                z.flushPending();
                if (pendingLength != 0)
                {
                    // output full: the caller comes again with more room
                    lastFlush = -1;
                    return Z_OK;
                }
                if (deflater.finished())
                {
                    status = FINISH_STATE;
                    break;
                }
                // A completely filled pendingBuffer may mean the Deflater still holds output, so
                // the loop only ends after a partial buffer.
                if (z.availIn == 0 && deflater.needsInput() && n < pendingBuffer.length)
                    break;
            }
        }

        if (flush != Z_FINISH)
            return Z_OK;
        // Raw streams have no check value; noHeader -1 also lands here, so a Z_FINISH call after
        // the check value was written returns Z_STREAM_END without writing it again.
        if (noHeader != 0)
            return Z_STREAM_END;

        putShortMSB((int) (z.adler >>> 16));
        putShortMSB((int) (z.adler & 0xffff));
        z.flushPending();
        // the check value is written only once
        noHeader = -1;
        // If the output could not take all four bytes, Z_OK asks for another Z_FINISH call, which
        // drains the rest and then returns Z_STREAM_END.
        return pendingLength != 0 ? Z_OK : Z_STREAM_END;
    }

    int end()
    {
        if (deflater == null)
            return Z_STREAM_ERROR;
        deflater.end();
        deflater = null;
        pendingBuffer = null;
        input = null;
        // Ending after compression started but before the Deflater finished reports Z_DATA_ERROR;
        // a second end gets Z_STREAM_ERROR.
        return status == BUSY_STATE ? Z_DATA_ERROR : Z_OK;
    }

    int setParams(ZStream2 z, int level, int strategy)
    {
        if (level == Z_DEFAULT_COMPRESSION)
            level = 6;
        if (level < 0 || level > 9 || strategy < 0 || strategy > 2)
            return Z_STREAM_ERROR;
        this.level = level;
        deflater.setLevel(level);
        deflater.setStrategy(strategy == 1 ? Deflater.FILTERED
                : strategy == 2 ? Deflater.HUFFMAN_ONLY : Deflater.DEFAULT_STRATEGY);
        return Z_OK;
    }

    int setDictionary(ZStream2 z, byte[] dictionary, int dictLength)
    {
        // A dictionary is only taken before the first deflate call, since writeHeader puts its
        // check value into the header.
        if (dictionary == null || status != INIT_STATE)
            return Z_STREAM_ERROR;
        z.adler = z.checksumCalc.update(z.adler, dictionary, 0, dictLength);
        deflater.setDictionary(dictionary, 0, dictLength);
        dictionarySet = true;
        return Z_OK;
    }

    /**
     * Writes the zlib header: method and window size, level and, with a
     * preset dictionary, its check value.
     */
    private void writeHeader(ZStream2 z)
    {
        // the deflater always works with a 32K window
        int header = (Z_DEFLATED + ((15 - 8) << 4)) << 8;
        int levelFlags = ((level - 1) & 0xff) >> 1;
        if (levelFlags > 3)
            levelFlags = 3;
        header |= levelFlags << 6;
        if (dictionarySet)
            header |= PRESET_DICT;
        // Rounds the 16-bit header up to a multiple of 31; for level 6, 0x7800 plus (5 >> 1) << 6
        // gives 30848, which leaves 3, so 28 is added for 0x789C.
        header += 31 - (header % 31);
        putShortMSB(header);
        if (dictionarySet)
        {
            putShortMSB((int) (z.adler >>> 16));
            putShortMSB((int) (z.adler & 0xffff));
        }
        // The check value restarts after the dictionary's value is written, so that value is not
        // carried into the one written at the end.
        z.adler = z.checksumCalc.update(0L, null, 0, 0);
    }

    private void putShortMSB(int b)
    {
        pendingBuffer[pendingOffset + pendingLength++] = (byte) (b >> 8);
        pendingBuffer[pendingOffset + pendingLength++] = (byte) b;
    }
}
