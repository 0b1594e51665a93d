package com.elrorio.inet;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Decodes the compressed blocks of a zlib stream (the data between the zlib
 * header and its check value) into the output of a {@link ZStream2}, keeping
 * the running check value of the data written. The block decoding is done by
 * a raw {@link Inflater}.
 */
final class InflateBlocks
{
    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_DATA_ERROR = -3;

    /** the last four bytes of a block that ends a sync or full flush */
    private static final int FLUSH_TRAILER = 0x0000ffff;

    /**
     * Raw mode, since the zlib header and check value lie outside the data given to this class.
     */
    private final Inflater inflater = new Inflater(true);

    /** the owner that checks the data, or <code>null</code> if no check value is kept */
    private final Object checkfn;

    /** check value of the data written since the last reset */
    private long check;

    /** the last four input bytes given to the decoder */
    private int lastInput;

    InflateBlocks(ZStream2 z, Object checkfn, int windowSize)
    {
        this.checkfn = checkfn;
        // Starts as after a reset: empty decoder and initial check value.
        reset(z, null);
    }

    /**
     * Restarts on a new stream.
     *
     * @param c if not <code>null</code>, gets the check value of the data written so far
     */
    void reset(ZStream2 z, long[] c)
    {
        // The check value is handed out before it is reset, so c gets the value of the stream just
        // ended.
        if (c != null)
            c[0] = check;
        inflater.reset();
        // All bits set, so the flush trailer cannot match until four real bytes have been
        // consumed.
        lastInput = -1;
        // An update with no data gives the initial check value.
        if (checkfn != null)
            z.adler = check = z.checksumCalc.update(0L, null, 0, 0);
    }

    /**
     * Decodes as much of the input of the stream as its output room allows.
     *
     * @param r the result to give if no progress is possible
     * @return Z_STREAM_END after the last block, Z_OK if data was read or written,
     *         Z_DATA_ERROR for corrupt data, else <code>r</code>
     */
    int process(ZStream2 z, int r)
    {
        // After the last block, further calls report the end without touching the input.
        if (inflater.finished())
            return Z_STREAM_END;
        boolean progress = false;
        while (true)
        {
            // The input is offered again each round because the stream's input index moves on
            // below.
            inflater.setInput(z.nextIn, z.nextInIndex, z.availIn);
            int written;
            try
            {
                written = inflater.inflate(z.nextOut, z.nextOutIndex, z.availOut);
            }
            catch (DataFormatException e)
            {
                z.msg = e.getMessage();
                return Z_DATA_ERROR;
            }
            // The bytes offered minus those left over are the ones the decoder actually consumed.
            int read = z.availIn - inflater.getRemaining();
            // Keeps the last four consumed bytes; after 00 00 FF FF it equals FLUSH_TRAILER.
            for (int i = 0; i < read; i++)
                lastInput = (lastInput << 8) | (z.nextIn[z.nextInIndex + i] & 0xff);
            z.nextInIndex += read;
            z.availIn -= read;
            z.totalIn += read;
            if (written > 0)
            {
                // The check value covers the decompressed bytes and is updated before the output
                // index moves past them.
                if (checkfn != null)
                    z.adler = check = z.checksumCalc.update(check, z.nextOut, z.nextOutIndex, written);
                z.nextOutIndex += written;
                z.availOut -= written;
                z.totalOut += written;
            }
            // No input taken and no output made: more input or a dictionary is needed, so stop.
            if (read == 0 && written == 0)
                break;
            progress = true;
            if (inflater.finished())
                return Z_STREAM_END;
            // A full output buffer ends the call; the caller makes room and calls again.
            if (z.availOut == 0)
                break;
        }
        // Without progress the caller's own result code is given back.
        return progress ? Z_OK : r;
    }

    void free(ZStream2 z)
    {
        reset(z, null);
        // After end the decoder cannot be used again.
        inflater.end();
    }

    /**
     * Sets the preset dictionary.
     */
    void write(byte[] dictionary, int start, int length)
    {
        // Takes effect when the decoder asks for a dictionary, before decoding goes on.
        inflater.setDictionary(dictionary, start, length);
    }

    /**
     * @return 1 if the decoder stands at the end of a block that ended a sync or
     *         full flush and has nothing left to write, else 0
     */
    int getStatus()
    {
        // needsInput means all input given was consumed; the finished check excludes the end of
        // the stream.
        return lastInput == FLUSH_TRAILER && inflater.needsInput() && !inflater.finished() ? 1 : 0;
    }
}
