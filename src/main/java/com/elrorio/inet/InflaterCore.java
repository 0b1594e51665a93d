/*
 * Decompresses zlib-wrapped or raw deflate data held in a ZStream2, as a resumable state machine
 * whose current step is stored in mode on zstream.inflateState. init fixes the window size and
 * wrapping, builds the InflateBlocks object that decodes compressed blocks, and calls reset to put
 * the machine at its start. inflate is then called again and again; it consumes nextIn from
 * nextInIndex and returns whenever input runs out, so the next call resumes at the same byte. A
 * wrapped stream passes through header checks, an optional preset-dictionary pause handled by
 * setDictionary, the block data, and a four-byte checksum trailer. After a data error, sync scans
 * forward for a flush marker and restarts block decoding there.
 */
package com.elrorio.inet;

final class InflaterCore
{

    /**
     * Largest window exponent. init enforces the same bound as a literal 15, with a lower bound of
     * 8.
     */
    private static final int MAX_WBITS = 15; // 32K LZ77 window
    private static final int PRESET_DICT = 32;
    /**
     * Flush modes for inflate. Only Z_FINISH (4) changes its behaviour, turning the plain progress
     * result into Z_BUF_ERROR.
     */
    static final int Z_NO_FLUSH = 0;
    static final int Z_PARTIAL_FLUSH = 1;
    static final int Z_SYNC_FLUSH = 2;
    static final int Z_FULL_FLUSH = 3;
    static final int Z_FINISH = 4;
    
    /**
     * Result codes. The methods return them as literals, for example -2 for a missing stream, -3
     * for bad data, 2 when a dictionary is needed and 1 at stream end.
     */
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
    /**
     * Values stored in mode. The switch in inflate tests them as the literals 0 to 13, in this
     * same order.
     */
    private static final int MODE_METHOD = 0;
    private static final int MODE_FLAG = 1;
    private static final int MODE_DICT4 = 2;
    private static final int MODE_DICT3 = 3;
    private static final int MODE_DICT2 = 4;
    private static final int MODE_DICT1 = 5;
    private static final int MODE_DICT0 = 6;
    private static final int MODE_BLOCKS = 7;
    private static final int MODE_CHECK4 = 8;
    private static final int MODE_CHECK3 = 9;
    private static final int MODE_CHECK2 = 10;
    private static final int MODE_CHECK1 = 11;
    private static final int MODE_DONE = 12;
    private static final int MODE_BAD = 13;
    int mode;
    /**
     * The first header byte, kept so the second byte can be checked together with it.
     */
    int lastByte;
    /**
     * One-slot array that blocks.reset fills with the checksum computed over the output. In mode
     * 11 it is compared with the trailer.
     */
    long check_holder[] = new long[1];
    /**
     * Four-byte value assembled most significant byte first. It holds the dictionary id first and
     * later the trailer checksum.
     */
    long check;
    /**
     * Number of sync marker bytes matched so far while in mode 13. Error paths set it to 5, which
     * makes sync fail at once, or to 0, which lets sync scan.
     */
    int syncState;
    /**
     * Nonzero for raw deflate data that has no zlib header or trailer.
     */
    int nowrap;
    int wbits;
    InflateBlocks blocks;
    private static byte SYNC_MARKER[];
    private static final String ERROR_MESSAGES[];

    static 
    {
        // The four bytes sync searches for: two zero bytes followed by two 0xff bytes.
        SYNC_MARKER = (new byte[] {
            0, 0, (byte) 0xff, (byte) 0xff
        });
        ERROR_MESSAGES = (new String[] {
            decodeString(decodeChars(""))
            , decodeString(decodeChars(""))
            , decodeString(decodeChars(""))
            , decodeString(decodeChars(""))
            , decodeString(decodeChars("")) 
        });
    }

    /**
     * Zeroes the byte counters and the message, then restarts at the header, or directly at block
     * data for raw streams. It relies on init having created blocks.
     */
    int reset(ZStream2 zstream)
    {
        if(zstream == null || zstream.inflateState == null)
            return -2;
        zstream.totalIn = zstream.totalOut = 0L;
        zstream.msg = null;
        zstream.inflateState.mode = zstream.inflateState.nowrap != 0 ? 7 : 0;
        zstream.inflateState.blocks.reset(zstream, null);
        return 0;
    }

    /**
     * Releases the block decoder. A second call finds blocks null and just returns 0.
     */
    int end(ZStream2 zstream)
    {
        if(blocks != null)
            blocks.free(zstream);
        blocks = null;
        return 0;
    }

    /**
     * A negative i selects raw mode and uses -i as the window exponent. Anything outside 8..15
     * after that returns -2. Example: -15 gives a raw stream with a 32768-byte window.
     */
    int init(ZStream2 zstream, int i)
    {
        zstream.msg = null;
        blocks = null;
        nowrap = 0;
        if(i < 0)
        {
            i = -i;
            nowrap = 1;
        }
        if(i < 8 || i > 15)
        {
            end(zstream);
            return -2;
        }
        wbits = i;
        // The window is 1 << i bytes. This core is handed to the block decoder only for wrapped
        // streams.
        zstream.inflateState.blocks = new InflateBlocks(zstream, zstream.inflateState.nowrap != 0 ? null : this, 1 << i);
        reset(zstream);
        return 0;
    }

    int inflate(ZStream2 zstream, int flush)
    {
        boolean flag = DefaultBufferFactory.enabled;
        if(zstream == null || zstream.inflateState == null || zstream.nextIn == null)
            return -2;
        // Result reported once input is used up with no other status: 0 normally, or -5 under
        // Z_FINISH. A call that returns before reading any byte reports -5.
        int flushResult = flush != 4 ? 0 : -5;
        int result = -5;
        do
            switch(zstream.inflateState.mode)
            {
            case 0: // '\0'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    // The low nibble of the first header byte must be 8, the deflate method.
                    if(((zstream.inflateState.lastByte = zstream.nextIn[zstream.nextInIndex++]) & 0xf) != 8)
                    {
                        zstream.inflateState.mode = 13;
                        zstream.msg = ERROR_MESSAGES[4];
                        zstream.inflateState.syncState = 5;
                        if(!flag)
                            continue;
                    }
                    // The high nibble plus 8 is the window exponent the data needs, and it must
                    // not exceed wbits. Example: 0x78 has method 8 and needs 7 + 8 = 15.
                    if((zstream.inflateState.lastByte >> 4) + 8 > zstream.inflateState.wbits)
                    {
                        zstream.inflateState.mode = 13;
                        zstream.msg = ERROR_MESSAGES[1];
                        zstream.inflateState.syncState = 5;
                        if(!flag)
                            continue;
                    }
                    zstream.inflateState.mode = 1;
                }
                // fall through

            case 1: // '\001'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    int k = zstream.nextIn[zstream.nextInIndex++] & 0xff;
                    // The two header bytes, read as one 16-bit number, must be a multiple of 31.
                    // Example: 0x78 0x9C gives 30876 = 31 × 996, and 0x9C has bit 0x20 clear, so
                    // decoding goes straight to mode 7.
                    if(((zstream.inflateState.lastByte << 8) + k) % 31 != 0)
                    {
                        zstream.inflateState.mode = 13;
                        zstream.msg = ERROR_MESSAGES[0];
                        zstream.inflateState.syncState = 5;
                        if(!flag)
                            continue;
                    }
                    // Bit 0x20 of the second byte asks for a preset dictionary. Without it, the
                    // four dictionary id bytes are skipped.
                    if((k & 0x20) == 0)
                    {
                        zstream.inflateState.mode = 7;
                        if(!flag)
                            continue;
                    }
                    zstream.inflateState.mode = 2;
                }
                // fall through

            case 2: // '\002'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    // Each of modes 2 to 5 adds one id byte, so a call can stop between bytes and
                    // resume later.
                    zstream.inflateState.check = (zstream.nextIn[zstream.nextInIndex++] & 0xff) << 24 & 0xff000000L;
                    zstream.inflateState.mode = 3;
                }
                // fall through

            case 3: // '\003'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    zstream.inflateState.check += (zstream.nextIn[zstream.nextInIndex++] & 0xff) << 16 & 0xff0000L;
                    zstream.inflateState.mode = 4;
                }
                // fall through

            case 4: // '\004'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    zstream.inflateState.check += (zstream.nextIn[zstream.nextInIndex++] & 0xff) << 8 & 0xff00L;
                    zstream.inflateState.mode = 5;
                }
                // fall through

            case 5: // '\005'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    zstream.inflateState.check += zstream.nextIn[zstream.nextInIndex++] & 0xffL;
                    zstream.adler = zstream.inflateState.check;
                    zstream.inflateState.mode = 6;
                    // Returns Z_NEED_DICT (2) with the id in zstream.adler. setDictionary must be
                    // called before inflating further.
                    return 2;
                }

            case 6: // '\006'
                // Calling inflate while a dictionary is still awaited is treated as a usage error.
                zstream.inflateState.mode = 13;
                zstream.msg = ERROR_MESSAGES[2];
                zstream.inflateState.syncState = 0;
                return -2;

            case 7: // '\007'
                // process receives the current result. It returns -3 on bad data, 0 for progress,
                // 1 at the end of the last block, or another code that is passed straight back.
                result = zstream.inflateState.blocks.process(zstream, result);
                if(result == -3)
                {
                    zstream.inflateState.mode = 13;
                    zstream.inflateState.syncState = 0;
                    if(!flag)
                        continue;
                }
                if(result == 0)
                    result = flushResult;
                if(result != 1)
                    return result;
                result = flushResult;
                // Resetting with check_holder captures the checksum of all output before the
                // trailer is read.
                zstream.inflateState.blocks.reset(zstream, zstream.inflateState.check_holder);
                // Raw streams have no trailer, so they finish here.
                if(zstream.inflateState.nowrap != 0)
                {
                    zstream.inflateState.mode = 12;
                    if(!flag)
                        continue;
                }
                zstream.inflateState.mode = 8;
                // fall through

            case 8: // '\b'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    zstream.inflateState.check = (zstream.nextIn[zstream.nextInIndex++] & 0xff) << 24 & 0xff000000L;
                    zstream.inflateState.mode = 9;
                }
                // fall through

            case 9: // '\t'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    zstream.inflateState.check += (zstream.nextIn[zstream.nextInIndex++] & 0xff) << 16 & 0xff0000L;
                    zstream.inflateState.mode = 10;
                }
                // fall through

            case 10: // '\n'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    zstream.inflateState.check += (zstream.nextIn[zstream.nextInIndex++] & 0xff) << 8 & 0xff00L;
                    zstream.inflateState.mode = 11;
                }
                // fall through

            case 11: // '\013'
                if(zstream.availIn == 0)
                {
                    return result;
                } else
                {
                    result = flushResult;
                    zstream.availIn--;
                    zstream.totalIn++;
                    zstream.inflateState.check += (long)zstream.nextIn[zstream.nextInIndex++] & 255L;
                    // Only the low 32 bits of the two values are compared.
                    if((int)zstream.inflateState.check_holder[0] != (int)zstream.inflateState.check)
                    {
                        zstream.inflateState.mode = 13;
                        zstream.msg = ERROR_MESSAGES[3];
                        zstream.inflateState.syncState = 5;
                        if(!flag)
                            continue;
                    }
                    zstream.inflateState.mode = 12;
                }
                // fall through

            case 12: // '\f'
                // Once decoding is done, every later call returns 1 without reading input, until
                // reset.
                return 1;

            case 13: // '\r'
                // The bad state persists, returning -3 until sync or reset changes mode.
                return -3;

            default:
                return -2;
            }
        while(true);
    }

    /**
     * Allowed only in mode 6, right after inflate returned 2. The checksum that checksumCalc
     * computes over the dictionary, starting from 1, must equal the id read from the header, or
     * the call returns -3.
     */
    int setDictionary(ZStream2 zstream, byte dictionary[], int dictLength)
    {
        int start = 0;
        int length = dictLength;
        if(zstream == null || zstream.inflateState == null || zstream.inflateState.mode != 6)
            return -2;
        if(zstream.checksumCalc.update(1L, dictionary, 0, length) != zstream.adler)
            return -3;
        zstream.adler = zstream.checksumCalc.update(0L, null, 0, 0);
        // A dictionary at least as large as the window keeps only its last window-1 bytes.
        // Example: with wbits 15, a 40000-byte dictionary gives length 32767 starting at index
        // 7233.
        if(length >= 1 << zstream.inflateState.wbits)
        {
            length = (1 << zstream.inflateState.wbits) - 1;
            start = dictLength - length;
        }
        zstream.inflateState.blocks.write(dictionary, start, length);
        zstream.inflateState.mode = 7;
        return 0;
    }

    /**
     * Advances through the input looking for the marker, possibly over several calls, because
     * progress is kept in syncState. Returns -5 when there is no input, -3 when the input ends
     * first, or 0 after block decoding has been restarted at the byte after the marker.
     */
    int sync(ZStream2 zstream)
    {
        boolean flag = DefaultBufferFactory.enabled;
        if(zstream == null || zstream.inflateState == null)
            return -2;
        // Entering sync from a non-error state starts a fresh match count.
        if(zstream.inflateState.mode != 13)
        {
            zstream.inflateState.mode = 13;
            zstream.inflateState.syncState = 0;
        }
        int i;
        if((i = zstream.availIn) == 0)
            return -5;
        int j = zstream.nextInIndex;
        int k = zstream.inflateState.syncState;
        // scan the input for the sync marker, k counts the matched marker bytes
        while(i != 0 && k < 4)
        {
            matched:
            {
                if(zstream.nextIn[j] == SYNC_MARKER[k])
                {
                    k++;
                    if(!flag)
                        break matched;
                }
                if(zstream.nextIn[j] != 0)
                {
                    k = 0;
                    if(flag)
                        k = 4 - k;
                } else
                {
                    k = 4 - k;
                }
            }
            j++;
            i--;
            if(flag)
                break;
        }
        // Bytes examined by the scan are added to totalIn and dropped from the buffer whether or
        // not the marker was found. The match count is stored for the next call.
        zstream.totalIn += j - zstream.nextInIndex;
        zstream.nextInIndex = j;
        zstream.availIn = i;
        zstream.inflateState.syncState = k;
        if(k != 4)
            return -3;
        // reset clears the byte counters, so they are saved and restored to keep the running
        // totals across the resync.
        long savedTotalIn = zstream.totalIn;
        long savedTotalOut = zstream.totalOut;
        reset(zstream);
        zstream.totalIn = savedTotalIn;
        zstream.totalOut = savedTotalOut;
        zstream.inflateState.mode = 7;
        return 0;
    }

    /**
     * Reports the block decoder's status, or -2 when there is no decoder.
     */
    int syncPoint(ZStream2 zstream)
    {
        if(zstream == null || zstream.inflateState == null || zstream.inflateState.blocks == null)
            return -2;
        else
            return zstream.inflateState.blocks.getStatus();
    }

    /**
     * XORs a single-character input with the fifth key before decodeString runs; longer inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x75;
        return ac;
    }

    /**
     * Builds an interned string by XORing each char with one of five keys, chosen by the char's
     * index modulo 5.
     */
    private static String decodeString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
            switch(j % 5)
            {
            case 0: // '\0'
                ac[j] ^= 0x18;
                break;

            case 1: // '\001'
                ac[j] ^= '&';
                break;

            case 2: // '\002'
                ac[j] ^= '\024';
                break;

            case 3: // '\003'
                ac[j] ^= 'e';
                break;

            default:
                ac[j] ^= 0x75;
                break;
            }

        return (new String(ac)).intern();
    }

}
