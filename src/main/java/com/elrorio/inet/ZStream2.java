/*
 * Holds the buffer state shared by a zlib-style compressor and decompressor, and forwards each
 * call to a DeflateState or InflaterCore created by the matching init method. Callers fill
 * nextIn/availIn and nextOut/availOut and then call inflate or deflate; the engines advance the
 * indices and totals through this object. Any engine call made before its init, or after its end,
 * returns STREAM_ERROR. flushPending and readOutput move bytes between these buffers and the
 * deflate engine's pending buffer, and readOutput also updates adler.
 */
package com.elrorio.inet;

final class ZStream2
{

  private static final int DEFAULT_WBITS = 15;
  private static final int MAX_WBITS = 15;

  private static final int NO_FLUSH = 0;
  private static final int PARTIAL_FLUSH = 1;
  private static final int SYNC_FLUSH = 2;
  private static final int FULL_FLUSH = 3;
  private static final int FINISH = 4;

  private static final int MAX_MEM_LEVEL = 9;

  /**
   * Of these codes, only STREAM_ERROR is returned directly here; every other result comes from the
   * engines.
   */
  private static final int OK = 0;
  private static final int STREAM_END = 1;
  private static final int NEED_DICT = 2;
  private static final int ERRNO = -1;
  private static final int STREAM_ERROR = -2;
  private static final int DATA_ERROR = -3;
  private static final int MEM_ERROR = -4;
  private static final int BUF_ERROR = -5;
  private static final int VERSION_ERROR = -6;
  /**
   * For each buffer, the index is the next position to use, avail is the number of bytes left, and
   * total counts bytes moved across all calls.
   */
  public byte[] nextIn;
  public int nextInIndex;
  public int availIn;
  public long totalIn;
  public byte[] nextOut;
  public int nextOutIndex;
  public int availOut;
  public long totalOut;
  public String msg;
  DeflateState deflateState;
  InflaterCore inflateState;
  int lastStatus;

  /** adler is the running checksum of the data read from the input. */
  public long adler;
  Adler32Checksum checksumCalc = new Adler32Checksum();

  public int inflateInit()
  {
    return inflateInitWithBits(DEFAULT_WBITS);
  }

  public int inflateInitWithBits(int w)
  {
    // Each init replaces any earlier inflater without ending it.
    inflateState = new InflaterCore();
    return inflateState.init(this, w);
  }

  public int inflate(int f)
  {
    if (inflateState == null)
    {
      return STREAM_ERROR;
    }
    return inflateState.inflate(this, f);
  }

  public int inflateEnd()
  {
    if (inflateState == null)
    {
      return STREAM_ERROR;
    }
    // The engine reference is cleared even when end reports an error, so later calls return
    // STREAM_ERROR.
    int retCode = inflateState.end(this);
    inflateState = null;
    return retCode;
  }

  public int inflateSync()
  {
    if (inflateState == null)
    {
      return STREAM_ERROR;
    }
    return inflateState.sync(this);
  }

  public int inflateSetDictionary(byte[] dictionary, int dictLength)
  {
    if (inflateState == null)
    {
      return STREAM_ERROR;
    }
    return inflateState.setDictionary(this, dictionary, dictLength);
  }

  public int deflateInit(int level)
  {
    return deflateInitWithBits(level, MAX_WBITS);
  }

  public int deflateInitWithBits(int level, int bits)
  {
    deflateState = new DeflateState();
    return deflateState.init(this, level, bits);
  }

  public int deflate(int flush)
  {
    if (deflateState == null)
    {
      return STREAM_ERROR;
    }
    return deflateState.deflate(this, flush);
  }

  public int deflateEnd()
  {
    if (deflateState == null)
    {
      return STREAM_ERROR;
    }
    int retCode = deflateState.end();
    deflateState = null;
    return retCode;
  }

  public int deflateParams(int level, int strategy)
  {
    if (deflateState == null)
    {
      return STREAM_ERROR;
    }
    return deflateState.setParams(this, level, strategy);
  }

  public int deflateSetDictionary(byte[] dictionary, int dictLength)
  {
    if (deflateState == null)
    {
      return STREAM_ERROR;
    }
    return deflateState.setDictionary(this, dictionary, dictLength);
  }

  /**
   * Moves at most availOut pending bytes. For example, 300 pending with availOut 100 moves 100 and
   * leaves 200 pending at offset+100. When nothing is left pending, the offset resets to 0 so new
   * pending data starts at the front of the buffer.
   */
  void flushPending()
  {
    int len = deflateState.pendingLength;
    if(len > availOut)
      len = availOut;
    if(len == 0)
      return;
    if(deflateState.pendingBuffer.length <= deflateState.pendingOffset ||
       nextOut.length <= nextOutIndex ||
       deflateState.pendingBuffer.length < (deflateState.pendingOffset+len) ||
       nextOut.length < (nextOutIndex+len) )
    {
    }

    System.arraycopy(deflateState.pendingBuffer, deflateState.pendingOffset,
		     nextOut, nextOutIndex, len);
    nextOutIndex += len;
    deflateState.pendingOffset += len;
    totalOut += len;
    availOut -= len;
    deflateState.pendingLength -= len;
    if(deflateState.pendingLength == 0) {
      deflateState.pendingOffset=0;
    }
  }

  /**
   * Copies up to length bytes of input into buf. For example, availIn 50 with length 20 copies 20
   * and leaves 30. The checksum covers the copied bytes only when noHeader is 0, and deflateState
   * must already exist.
   */
  int readOutput(byte[] buf, int offset, int length)
  {
    int len = availIn;
    if(len > length)
      len = length;
    if(len == 0) return 0;
    availIn -= len;
    if(deflateState.noHeader == 0)
    {
      adler = checksumCalc.update(adler, nextIn, nextInIndex, len);
    }
    System.arraycopy(nextIn, nextInIndex, buf, offset, len);
    nextInIndex += len;
    totalIn += len;
    return len;
  }

  /**
   * Drops the buffer, message and checksum references but leaves deflateState and inflateState as
   * they are, so ending the engines is a separate step.
   */
  public void free()
  {
    nextIn = null;
    nextOut = null;
    msg=null;
    checksumCalc = null;
  }
}
