/*
 * Decompresses a zlib stream with a state machine that consumes input byte by byte. inflate checks
 * the two-byte header, reads an optional four-byte dictionary checksum, hands block data to
 * InflateBlocks, then reads a four-byte trailer checksum and compares it with the one collected
 * from the blocks. Its state lives in this object, reached through z.inflater, so a call can stop
 * when input runs out and a later call resumes there. initialize must run first, setDictionary
 * must follow a Z_NEED_DICT result, and syncFlush recovers from a block data error by skipping to
 * the 00 00 FF FF marker.
 */
package com.elrorio.inet;

final class ZlibInflater {
  private static final int MAX_WBITS = 15;
  // preset dictionary flag in zlib header
  private static final int PRESET_DICT = 0x20;

  static final int Z_NO_FLUSH = 0;
  static final int Z_PARTIAL_FLUSH = 1;
  static final int Z_SYNC_FLUSH = 2;
  static final int Z_FULL_FLUSH = 3;
  static final int Z_FINISH = 4;

  private static final int Z_DEFLATED = 8;
  private static final int Z_OK = 0;
  private static final int Z_STREAM_END = 1;
  private static final int Z_NEED_DICT = 2;
  private static final int Z_ERRNO = -1;
  private static final int Z_STREAM_ERROR = -2;
  private static final int Z_DATA_ERROR = -3;
  private static final int Z_MEM_ERROR = -4;
  private static final int Z_BUF_ERROR = -5;
  private static final int Z_VERSION_ERROR = -6;

  private static final int METHOD = 0; // waiting for method byte
  private static final int FLAG = 1; // waiting for flag byte
  private static final int DICT4 = 2; // four dictionary check bytes to go
  private static final int DICT3 = 3; // three dictionary check bytes to go
  private static final int DICT2 = 4; // two dictionary check bytes to go
  private static final int DICT1 = 5; // one dictionary check byte to go
  private static final int DICT0 = 6; // waiting for a preset dictionary
  private static final int BLOCKS = 7; // decompressing blocks
  private static final int CHECK4 = 8; // four check bytes to go
  private static final int CHECK3 = 9; // three check bytes to go
  private static final int CHECK2 = 10; // two check bytes to go
  private static final int CHECK1 = 11; // one check byte to go
  private static final int DONE = 12; // finished check, done
  private static final int BAD = 13; // got an error--stay here

  /**
   * Holds METHOD through BAD; in DONE and BAD every inflate call returns Z_STREAM_END or
   * Z_DATA_ERROR until resetStream or a successful syncFlush.
   */
  int state; // current inflate mode

  // mode dependent information
  int lastByte; // first header byte (compression method and info)
  /**
   * One-element array passed to blocks.reset at stream end; its first element is what CHECK1
   * compares with the trailer.
   */
  long[] checksumBuffer = new long[1]; // checksum computed so far

  long checksum; // expected checksum
  /**
   * In BAD, counts the sync marker bytes matched so far; header and trailer errors set 5, so
   * syncFlush can never resynchronize them, while block and dictionary errors set 0.
   */
  int errorMarker; // sync marker bytes found so far
  /**
   * Nonzero when initialize got a negative window size: there is then no header, dictionary or
   * trailer checksum, and resetStream starts in BLOCKS.
   */
  int noWrap; // should we skip the adler checksum
  int windowBits; // log2(window size)  (8..15)

  InflateBlocks blocks; // current inflate_blocks state

  private static byte[] syncMarker = new byte[] {0, 0, (byte) 0xff, (byte) 0xff};

  private static final String[] messages = new String[] {
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
          decodeString(decodeChars("")),
  };

  /**
   * Keeps windowBits, noWrap and the blocks object, but clears counters and message and restarts
   * at the header, or at the blocks in raw mode.
   */
  int resetStream(ZStream z) {
    if ((z == null) || (z.inflater == null)) {
      return Z_STREAM_ERROR;
    }
    z.totalOut = z.totalIn = 0;
    z.msg = null;
    z.inflater.state = z.inflater.noWrap != 0 ? BLOCKS : METHOD;
    z.inflater.blocks.reset(z, null);
    return Z_OK;
  }

  /**
   * Frees the blocks through z and drops the reference; a second call finds null and just returns
   * Z_OK.
   */
  int endStream(ZStream z) {
    if (blocks != null) {
      blocks.free(z);
    }
    blocks = null;
    return Z_OK;
  }

  /**
   * For example, w = 15 gives a 32768-byte window with header checks and w = -15 the same window
   * in raw mode; a size outside 8..15 after removing the sign frees any blocks and returns
   * Z_STREAM_ERROR. In raw mode InflateBlocks gets null instead of this object.
   */
  int initialize(ZStream z, int w) {
    z.msg = null;
    // handle undocumented nowrap option (no zlib header or check)
    blocks = null;
    noWrap = 0;

    if (w < 0) {
      w = -w;
      noWrap = 1;
    }

    // set window size
    if (w < 8 || w > 15) {
      endStream(z);
      return Z_STREAM_ERROR;
    }
    windowBits = w;

    // create inflate_blocks state
    z.inflater.blocks =
        new InflateBlocks(z, z.inflater.noWrap != 0 ? null : this, 1 << w);

    // reset state
    resetStream(z);
    return Z_OK;
  }

  /**
   * When input runs out, each state returns r and the next call resumes in the same state. r
   * starts as Z_BUF_ERROR, so a call that consumes nothing reports it; after any progress it
   * becomes Z_OK, or Z_BUF_ERROR when f was Z_FINISH.
   */
  int inflate(ZStream z, int f) {
    int r;
    int b;

    boolean flag = ZStream.branchFlag;

    if (z == null || z.inflater == null || z.nextIn == null) {
      return Z_STREAM_ERROR;
    }
    f = f == Z_FINISH ? Z_BUF_ERROR : Z_OK;
    r = Z_BUF_ERROR;
    while (true) {
      switch (z.inflater.state) {
        case METHOD:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          // The low nibble of the first header byte must be 8, the deflate method.
          if (((z.inflater.lastByte = z.nextIn[z.nextInIndex++]) & 0xf) != Z_DEFLATED) {
            // With flag false, setting BAD and leaving the switch sends the next loop pass to the
            // BAD case, which returns Z_DATA_ERROR; the same holds for the other error branches
            // below.
            z.inflater.state = BAD;
            z.msg = messages[0];
            z.inflater.errorMarker = 5;
            if (!flag) break;
          }
          // The high nibble plus 8 is the window size the stream needs; for 0x78 this is 7 + 8 =
          // 15, accepted only when initialize got 15.
          if ((z.inflater.lastByte >> 4) + 8 > z.inflater.windowBits) {
            z.inflater.state = BAD;
            z.msg = messages[1];
            z.inflater.errorMarker = 5;
            if (!flag) break;
          }
          z.inflater.state = FLAG;

        case FLAG:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          b = (z.nextIn[z.nextInIndex++]) & 0xff;

          // The two header bytes read as a big-endian number must be a multiple of 31; for 0x78
          // 0x9C, 0x789C = 30876 = 31 × 996.
          if ((((z.inflater.lastByte << 8) + b) % 31) != 0) {
            z.inflater.state = BAD;
            z.msg = messages[2];
            z.inflater.errorMarker = 5;
            if (!flag) break;
          }

          // A clear 0x20 bit, as in 0x9C, means no preset dictionary, so decoding goes straight to
          // BLOCKS.
          if ((b & PRESET_DICT) == 0) {
            z.inflater.state = BLOCKS;
            if (!flag) break;
          }
          z.inflater.state = DICT4;

        case DICT4:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          // The dictionary checksum is big-endian: bytes 01 02 03 04 build 0x01020304 across DICT4
          // to DICT1.
          z.inflater.checksum = ((z.nextIn[z.nextInIndex++]) & 0xff) << 24 & 0xff000000L;
          z.inflater.state = DICT3;

        case DICT3:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          z.inflater.checksum += ((z.nextIn[z.nextInIndex++]) & 0xff) << 16 & 0xff0000L;
          z.inflater.state = DICT2;

        case DICT2:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          z.inflater.checksum += ((z.nextIn[z.nextInIndex++]) & 0xff) << 8 & 0xff00L;
          z.inflater.state = DICT1;

        case DICT1:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          z.inflater.checksum += (z.nextIn[z.nextInIndex++]) & 0xffL;
          // Exposes the expected dictionary checksum in z.adler and stops; the caller must now
          // call setDictionary, because inflate in DICT0 fails the stream.
          z.adler = z.inflater.checksum;
          z.inflater.state = DICT0;
          return Z_NEED_DICT;

        case DICT0:
          // Reached only when inflate runs again without setDictionary; marker 0 still leaves
          // syncFlush usable.
          z.inflater.state = BAD;
          z.msg = messages[3];
          z.inflater.errorMarker = 0;
          return Z_STREAM_ERROR;

        case BLOCKS:

          // A data error from the blocks sets BAD with marker 0, so syncFlush can still resume;
          // any result other than Z_STREAM_END goes back to the caller.
          r = z.inflater.blocks.process(z, r);
          if (r == Z_DATA_ERROR) {
            z.inflater.state = BAD;
            z.inflater.errorMarker = 0;
            if (!flag) break;
          }
          if (r == Z_OK) {
            r = f;
          }
          if (r != Z_STREAM_END) {
            return r;
          }
          r = f;
          z.inflater.blocks.reset(z, z.inflater.checksumBuffer);
          if (z.inflater.noWrap != 0) {
            z.inflater.state = DONE;
            if (!flag) break;
          }
          z.inflater.state = CHECK4;

        case CHECK4:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          z.inflater.checksum = ((z.nextIn[z.nextInIndex++]) & 0xff) << 24 & 0xff000000L;
          z.inflater.state = CHECK3;

        case CHECK3:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          z.inflater.checksum += ((z.nextIn[z.nextInIndex++]) & 0xff) << 16 & 0xff0000L;
          z.inflater.state = CHECK2;

        case CHECK2:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          z.inflater.checksum += ((z.nextIn[z.nextInIndex++]) & 0xff) << 8 & 0xff00L;
          z.inflater.state = CHECK1;

        case CHECK1:

          if (z.availIn == 0) {
            return r;
          }
          r = f;

          z.availIn--;
          z.totalIn++;
          z.inflater.checksum += (z.nextIn[z.nextInIndex++]) & 0xffL;

          // Only the low 32 bits of the expected and computed checksums are compared.
          if ((((int) (z.inflater.checksumBuffer[0])) != ((int) (z.inflater.checksum)))) {
            z.inflater.state = BAD;
            z.msg = messages[4];
            z.inflater.errorMarker = 5;
            if (!flag) break;
          }

          z.inflater.state = DONE;

        case DONE:

          return Z_STREAM_END;

        case BAD:

          return Z_DATA_ERROR;

        default:
          return Z_STREAM_ERROR;
      }
    }
  }

  /**
   * Valid only in DICT0. The dictionary's checksum from seed 1 must equal what inflate left in
   * z.adler, else Z_DATA_ERROR. Only the last window-size-minus-one bytes are kept: with
   * windowBits 15, a 40000-byte dictionary keeps 32767 bytes from index 7233.
   */
  int setDictionary(ZStream z, byte[] dictionary, int dictLength) {
    int index = 0;
    int length = dictLength;
    if (z == null || z.inflater == null || z.inflater.state != DICT0) {
      return Z_STREAM_ERROR;
    }

    if (z.checksumCalc.adler32(1L, dictionary, 0, dictLength) != z.adler) {
      return Z_DATA_ERROR;
    }

    // Restarts z.adler from checksumCalc's empty-input value before block decoding begins.
    z.adler = z.checksumCalc.adler32(0L, null, 0, 0);

    if (length >= (1 << z.inflater.windowBits)) {
      length = (1 << z.inflater.windowBits) - 1;
      index = dictLength - length;
    }
    z.inflater.blocks.setDictionary(dictionary, index, length);
    z.inflater.state = BLOCKS;
    return Z_OK;
  }

  // Skips input until the sync marker has been found, then restarts on a new block.
  int syncFlush(ZStream z) {
    int n; // number of bytes to look at
    int p; // pointer to bytes
    int m; // number of marker bytes found in a row
    boolean flag = ZStream.branchFlag;

    if (z == null || z.inflater == null) {
      return Z_STREAM_ERROR;
    }
    // Forces BAD so a failed search leaves inflate returning Z_DATA_ERROR; a stream already in BAD
    // keeps its count, so a later call continues a partial match, or with 5 never matches.
    if (z.inflater.state != BAD) {
      z.inflater.state = BAD;
      z.inflater.errorMarker = 0;
    }
    if ((n = z.availIn) == 0) {
      return Z_BUF_ERROR;
    }
    p = z.nextInIndex;
    m = z.inflater.errorMarker;

    // search
    while (n != 0 && m < 4) {
      search: {
        // A byte equal to the next marker byte extends the match, a nonzero mismatch restarts it,
        // and a zero mismatch sets m to 4 - m; after 00 00, a third 00 keeps m at 2 because the
        // last two zeros may still begin the marker.
        if (z.nextIn[p] == syncMarker[m]) {
          m++;
          if (!flag) break search;
        }
        if (z.nextIn[p] != 0) {
          m = 0;
          if (flag) m = 4 - m;
        } else {
          m = 4 - m;
        }
      }
      p++;
      n--;
      if (flag) break;
    }

    // restore
    z.totalIn += p - z.nextInIndex;
    // Scanned bytes are consumed even when no marker is found, and totalIn grows by the number
    // skipped.
    z.nextInIndex = p;
    z.availIn = n;
    z.inflater.errorMarker = m;

    // return no joy or set up to restart on a new block
    if (m != 4) {
      return Z_DATA_ERROR;
    }
    // resetStream clears the counters, so they are saved and restored around it; decoding then
    // resumes in BLOCKS without rereading the header.
    long r = z.totalIn;
    long t = z.totalOut;
    resetStream(z);
    z.totalIn = r;
    z.totalOut = t;
    z.inflater.state = BLOCKS;
    return Z_OK;
  }

  // Reports whether the current blocks state is at a sync point.
  int getAdler(ZStream z) {
    if (z == null || z.inflater == null || z.inflater.blocks == null) {
      return Z_STREAM_ERROR;
    }

    return z.inflater.blocks.syncPoint();
  }

  private static char[] decodeChars(String encoded) {
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) chars[0] ^= 12;
    return chars;
  }

  /**
   * XORs each character with one of five values picked by its index modulo 5, in place, and
   * interns the result.
   */
  private static String decodeString(char[] data) {
    for (int i = 0, l = data.length; i < l; i++) {
      char c = data[i];
      switch (i % 5) {
        case 0:
          c ^= 24;
          break;
        case 1:
          c ^= 115;
          break;
        case 2:
          c ^= 33;
          break;
        case 3:
          c ^= 30;
          break;
        default:
          c ^= 12;
          break;
      }
      data[i] = c;
    }
    return new String(data).intern();
  }
}
