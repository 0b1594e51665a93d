/*
 * Holds the caller's input and output buffers, offsets, counters and checksum for a zlib stream.
 * Each operation is forwarded to a DeflateState or a ZlibInflater that the matching init call
 * creates. The other deflate and inflate calls return Z_STREAM_ERROR (-2) until their state
 * exists. The end calls drop the state, so later calls return that error again until the stream is
 * re-initialized. flushOutput and readOutput move bytes between these buffers and other arrays
 * while keeping the offsets and counters in step.
 */
package com.elrorio.inet;

/**
 * Holds the state of a zlib compression or decompression stream.
 */
public final class ZStream {
    private static final int MAX_WINDOW_BITS = 15;
    private static final int DEFAULT_WINDOW_BITS = 15;

    // flush modes
    private static final int Z_NO_FLUSH = 0;
    private static final int Z_PARTIAL_FLUSH = 1;
    private static final int Z_SYNC_FLUSH = 2;
    private static final int Z_FULL_FLUSH = 3;
    private static final int Z_FINISH = 4;

    private static final int MAX_MEM_LEVEL = 9;

    // return codes
    private static final int Z_OK = 0;
    private static final int Z_STREAM_END = 1;
    private static final int Z_NEED_DICT = 2;
    private static final int Z_ERRNO = -1;
    private static final int Z_STREAM_ERROR = -2;
    private static final int Z_DATA_ERROR = -3;
    private static final int Z_MEM_ERROR = -4;
    private static final int Z_BUF_ERROR = -5;
    private static final int Z_VERSION_ERROR = -6;

    /**
     * Input is consumed from inputOffset with availableIn bytes left. Output goes to outputOffset
     * with availableOut bytes of room. totalIn and totalOut count the bytes moved over the
     * stream's life.
     */
    public byte[] inputBuffer;
    public int inputOffset;
    public int availableIn;
    public long totalIn;
    public byte[] outputBuffer;
    public int outputOffset;
    public int availableOut;
    public long totalOut;
    public String message;

    DeflateState deflateState;
    ZlibInflater inflateState;

    int status;
    public long adler;
    ChecksumCalculator checksum = new ChecksumCalculator();

    public static boolean verbose = false;

    public int initInflate() {
        // A window of 15 bits is the largest zlib allows, 2^15 = 32768 bytes.
        return initInflateWindow(MAX_WINDOW_BITS);
    }

    public int initInflateWindow(int w) {
        // Any earlier inflater is replaced without being ended.
        inflateState = new ZlibInflater();
        return inflateState.initialize(this, w);
    }

    public int inflate(int f) {
        if (inflateState == null) {
            return Z_STREAM_ERROR;
        }
        return inflateState.inflate(this, f);
    }

    public int endInflate() {
        if (inflateState == null) {
            return Z_STREAM_ERROR;
        }
        int ret = inflateState.endStream(this);
        inflateState = null;
        return ret;
    }

    public int inflateSync() {
        if (inflateState == null) {
            return Z_STREAM_ERROR;
        }
        return inflateState.syncFlush(this);
    }

    public int inflateInput(byte[] set, int len) {
        if (inflateState == null) {
            return Z_STREAM_ERROR;
        }
        return inflateState.setDictionary(this, set, len);
    }

    public int initDeflate(int level) {
        return initDeflateLevel(level, DEFAULT_WINDOW_BITS);
    }

    public int initDeflateLevel(int level, int windowBits) {
        deflateState = new DeflateState();
        return deflateState.initialize(this, level, windowBits);
    }

    public int deflate(int flush) {
        if (deflateState == null) {
            return Z_STREAM_ERROR;
        }
        return deflateState.deflate(this, flush);
    }

    public int endDeflate() {
        if (deflateState == null) {
            return Z_STREAM_ERROR;
        }
        int ret = deflateState.end();
        deflateState = null;
        return ret;
    }

    public int deflateChunk(int maxChunkSize, int trailingBits) {
        if (deflateState == null) {
            return Z_STREAM_ERROR;
        }
        return deflateState.deflate(this, maxChunkSize, trailingBits);
    }

    public int deflateInput(byte[] input, int length) {
        if (deflateState == null) {
            return Z_STREAM_ERROR;
        }
        return deflateState.setInput(this, input, length);
    }

    // Private

    void flushOutput() {
        // Copies as many pending deflate bytes as the output has room for. With 100 bytes pending
        // and availableOut 40, 40 bytes move and 60 stay pending from the advanced offset.
        int len = deflateState.pendingCount;

        if (len > availableOut) len = availableOut;
        if (len == 0) return;

        if (deflateState.pendingBuffer.length > deflateState.pendingOffset &&
                outputBuffer.length > outputOffset &&
                deflateState.pendingBuffer.length >= deflateState.pendingOffset + len &&
                outputBuffer.length < outputOffset + len) {
        }
        System.arraycopy(deflateState.pendingBuffer, deflateState.pendingOffset,
                outputBuffer, outputOffset,
                len);

        outputOffset += len;
        deflateState.pendingOffset += len;
        totalOut += len;
        availableOut -= len;
        deflateState.pendingCount -= len;
        // Once the pending output is drained, the offset returns to 0 so the pending buffer is
        // refilled from its start.
        if (deflateState.pendingCount == 0) {
            deflateState.pendingOffset = 0;
        }
    }

    /**
     * Copies up to count input bytes into the given array at offset and advances the input
     * position. With availableIn 10 and count 4, it returns 4 and leaves 6. It returns 0 when no
     * input remains or count is 0.
     */
    int readOutput(byte[] length, int offset, int count) {
        int len = availableIn;

        if (len > count) len = count;
        if (len == 0) return 0;

        availableIn -= len;

        // The running adler value is updated only when the deflate state's checksumMode is 0, over
        // the same bytes that are about to be copied.
        if (deflateState.checksumMode == 0) {
            adler = checksum.update(adler, inputBuffer, inputOffset, len);
        }

        System.arraycopy(inputBuffer, inputOffset, length, offset, len);
        inputOffset += len;
        totalIn += len;
        return len;
    }

    /**
     * Drops the buffers, the message and the checksum calculator; the deflate and inflate states
     * are left in place.
     */
    public void release() {
        inputBuffer = null;
        outputBuffer = null;
        message = null;
        checksum = null;
    }
}
