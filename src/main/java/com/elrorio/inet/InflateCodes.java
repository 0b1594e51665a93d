/*
 * Decodes the literal/length and distance codes of one compressed block into a circular output
 * window, as a state machine that can stop and resume. process keeps the bit buffer, input
 * position and write position in locals. It writes them back into the OutputWindow and ZStream
 * before every call and every return, and the next call picks up from the mode field. While at
 * least 258 bytes of window space and 10 input bytes remain, process hands off to inflateFast,
 * which decodes many symbols in a row and reports end of block or a data error through its return
 * value.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

/**
 * Decodes the literal/length and distance codes of a compressed block into the output window.
 */
final class InflateCodes {
    /**
     * Entry n has the low n bits set, for n from 0 to 16, so value & BIT_MASKS[n] takes the next n
     * bits from the bottom of a bit buffer. For example, BIT_MASKS[3] is 7 and keeps 3 bits.
     */
    private static final int[] BIT_MASKS;
    /**
     * Result codes. inflateFast returns the literals 0, 1 or -3, and process hands 0, 1, -2 or -3
     * to flushWindow for progress, end of block, an unknown mode and corrupt data.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_STREAM_END = 1;
    private static final int RESULT_NEED_DICT = 2;
    private static final int RESULT_ERRNO = -1;
    private static final int RESULT_STREAM_ERROR = -2;
    private static final int RESULT_DATA_ERROR = -3;
    private static final int RESULT_MEM_ERROR = -4;
    private static final int RESULT_BUF_ERROR = -5;
    private static final int RESULT_VERSION_ERROR = -6;
    /**
     * Values of mode. process switches on the same numbers written as literals, so renumbering a
     * constant here does not change the state machine.
     */
    private static final int STATE_START = 0;
    private static final int STATE_LEN = 1;
    private static final int STATE_LENEXT = 2;
    private static final int STATE_DIST = 3;
    private static final int STATE_DISTEXT = 4;
    private static final int STATE_COPY = 5;
    private static final int STATE_LIT = 6;
    private static final int STATE_WASH = 7;
    private static final int STATE_END = 8;
    private static final int STATE_BADCODE = 9;
    /**
     * Current state, 0 to 9 in the order of the STATE_ constants. It survives between calls, so a
     * decode that stops for input or window space resumes where it left off.
     */
    int mode;
    /**
     * Match length. It is set to the length base from the table, raised by the extra bits in mode
     * 2, and counted down while the match is copied.
     */
    int copyLength;
    /**
     * Table being walked for the pending code, either litTree or distTree. treeIndex is the entry
     * where the current root or subtable starts.
     */
    int[] tree;
    int treeIndex = 0;
    /**
     * Bit width of the current table. It starts at litBits or distBits and takes the operation
     * value when an entry links to a subtable.
     */
    int needBits;
    /**
     * Byte value of a decoded literal, held across a suspension until mode 6 finds window space
     * for it.
     */
    int literal;
    /**
     * Number of extra bits to read after a length or distance base, taken from the low four bits
     * of the table operation.
     */
    int extraBits;
    /**
     * Match distance: the distance base, plus its extra bits once mode 4 has read them.
     */
    int distance;
    /**
     * Index widths of the root literal/length and distance tables.
     */
    byte litBits;
    byte distBits;
    /**
     * Tables hold three ints per entry: operation, code length in bits, and a value that is a
     * literal byte, a base or a subtable offset. The matching Index field is the root table's
     * first entry inside the array.
     */
    int[] litTree;
    int litTreeIndex;
    int[] distTree;
    int distTreeIndex;
    /**
     * Messages stored into stream.message: index 0 for an invalid literal/length code, index 1 for
     * an invalid distance code.
     */
    private static final String[] codeStrings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars(""))};

    /**
     * Keeps the table arrays by reference, so they must not change while this decoder is in use.
     * Mode 0 makes the first process call try the fast path.
     */
    InflateCodes(int litBits, int distBits, int[] litTree, int litTreeIndex, int[] distTree, int distTreeIndex, ZStream stream) {
        mode = 0;
        this.litBits = (byte) litBits;
        this.distBits = (byte) distBits;
        this.litTree = litTree;
        this.litTreeIndex = litTreeIndex;
        this.distTree = distTree;
        this.distTreeIndex = distTreeIndex;
    }

    /**
     * Same as the other constructor, with both root tables starting at index 0.
     */
    InflateCodes(int litBits, int distBits, int[] litTree, int[] distTree, ZStream stream) {
        mode = 0;
        this.litBits = (byte) litBits;
        this.distBits = (byte) distBits;
        this.litTree = litTree;
        litTreeIndex = 0;
        this.distTree = distTree;
        distTreeIndex = 0;
    }

    /**
     * Runs the decoding state machine until input or window space runs out, the block ends or an error occurs.
     */
    int process(OutputWindow window, ZStream stream, int result) {
        // Every exit path stores the locals back and writes inputOffset last. The order matters
        // because totalIn is advanced by the difference between the local offset and the stored
        // one.
        boolean verbose = ZStream.verbose;
        int bitsNeeded = 0;
        int entryIndex = 0;
        int operation = 0;
        int inputOffset = stream.inputOffset;
        int availableIn = stream.availableIn;
        // bitBuffer holds pending input bits, least significant first, and bitCount is how many of
        // its low bits are valid.
        int bitBuffer = window.bitBuffer;
        int bitCount = window.bitCount;
        int writePos = window.writePos;
        // Contiguous free space. When the writer is behind the reader, it runs up to one byte
        // short of readPos; otherwise it runs to the window end. With windowSize 32768, readPos
        // 100 and writePos 50 this is 49; with writePos 32000 it is 768.
        int windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;

        // Each pass runs one step, and the labeled blocks turn a break into a jump. break
        // lengthCode goes to the literal/length decoder after the outer block, break distanceCode
        // to the distance decoder, and break finish to the stream-end return. break wash goes to
        // the bit flush, break literalOut to literal output, and a plain break out of the switch
        // to the match copy.
        while (true) {
            lengthCode: {
                distanceCode: {
                    finish: {
                        wash: {
                            literalOut: {
                                switch (mode) {
                                    case 0:
                                        // These margins let inflateFast read input and write
                                        // output without checks per byte. The synced state is
                                        // handed over, and its results are reloaded into the
                                        // locals afterwards.
                                        if (windowFree >= 258 && availableIn >= 10) {
                                            window.bitBuffer = bitBuffer;
                                            window.bitCount = bitCount;
                                            stream.availableIn = availableIn;
                                            stream.totalIn += inputOffset - stream.inputOffset;
                                            stream.inputOffset = inputOffset;
                                            window.writePos = writePos;
                                            // inflateFast always starts from the root tables,
                                            // never from a saved subtable position.
                                            result = inflateFast(litBits, distBits, litTree, litTreeIndex, distTree, distTreeIndex, window, stream);
                                            inputOffset = stream.inputOffset;
                                            availableIn = stream.availableIn;
                                            bitBuffer = window.bitBuffer;
                                            bitCount = window.bitCount;
                                            writePos = window.writePos;
                                            windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
                                            // A nonzero result of 1 means end of block and moves
                                            // to wash (mode 7); anything else moves to the sticky
                                            // error mode 9. On 0, decoding falls through to the
                                            // slow path for the next symbol.
                                            if (result != 0) {
                                                mode = result == 1 ? 7 : 9;
                                                if (!verbose) {
                                                    continue;
                                                }
                                            }
                                        }

                                        // Starts a literal/length code at the root table. Mode 1
                                        // keeps this position if the code has to be resumed on a
                                        // later call.
                                        needBits = litBits;
                                        tree = litTree;
                                        treeIndex = litTreeIndex;
                                        mode = 1;
                                        break lengthCode;
                                    // Resuming mode 1 re-enters the literal/length decoder with
                                    // needBits, tree and treeIndex as saved, which may point into
                                    // a subtable.
                                    case 1:
                                        break lengthCode;
                                    // Mode 2 reads the length extra bits. When input runs out, it
                                    // syncs state, returns through flushWindow and stays in mode 2
                                    // so the next call retries.
                                    case 2:
                                        bitsNeeded = extraBits;

                                        while (bitCount < bitsNeeded) {
                                            if (availableIn != 0) {
                                                // result is reset to 0 as soon as a byte is
                                                // consumed, so only a call that made no progress
                                                // passes the caller's result on to flushWindow.
                                                result = 0;
                                                if (!verbose) {
                                                    --availableIn;
                                                    // Each byte enters above the valid bits: with
                                                    // bitCount 3, a new byte is shifted left by 3 and
                                                    // bitCount becomes 11.
                                                    bitBuffer |= (stream.inputBuffer[inputOffset++] & 255) << bitCount;
                                                    bitCount += 8;
                                                    if (verbose) {
                                                        break;
                                                    }
                                                    continue;
                                                }
                                            }

                                            window.bitBuffer = bitBuffer;
                                            window.bitCount = bitCount;
                                            stream.availableIn = availableIn;
                                            stream.totalIn += inputOffset - stream.inputOffset;
                                            stream.inputOffset = inputOffset;
                                            window.writePos = writePos;
                                            return window.flushWindow(stream, result);
                                        }

                                        // Length is base plus extra bits; a base of 11 with one
                                        // extra bit set gives 12. The distance code is then
                                        // decoded from the root distance table.
                                        copyLength += bitBuffer & BIT_MASKS[bitsNeeded];
                                        bitBuffer >>= bitsNeeded;
                                        bitCount -= bitsNeeded;
                                        needBits = distBits;
                                        tree = distTree;
                                        treeIndex = distTreeIndex;
                                        mode = 3;
                                        break distanceCode;
                                    // Resuming mode 3 re-enters the distance decoder at its saved
                                    // table position.
                                    case 3:
                                        break distanceCode;
                                    // Mode 4 reads the distance extra bits the same way mode 2
                                    // reads the length extra bits.
                                    case 4:
                                        bitsNeeded = extraBits;

                                        while (bitCount < bitsNeeded) {
                                            if (availableIn != 0) {
                                                result = 0;
                                                if (!verbose) {
                                                    --availableIn;
                                                    bitBuffer |= (stream.inputBuffer[inputOffset++] & 255) << bitCount;
                                                    bitCount += 8;
                                                    if (verbose) {
                                                        break;
                                                    }
                                                    continue;
                                                }
                                            }

                                            window.bitBuffer = bitBuffer;
                                            window.bitCount = bitCount;
                                            stream.availableIn = availableIn;
                                            stream.totalIn += inputOffset - stream.inputOffset;
                                            stream.inputOffset = inputOffset;
                                            window.writePos = writePos;
                                            return window.flushWindow(stream, result);
                                        }

                                        // Distance is base plus extra bits, and mode 5 then copies
                                        // the match.
                                        distance += bitBuffer & BIT_MASKS[bitsNeeded];
                                        bitBuffer >>= bitsNeeded;
                                        bitCount -= bitsNeeded;
                                        mode = 5;
                                        break;
                                    // Mode 5 resumes a match copy that stopped when the window
                                    // filled, using the saved copyLength and distance.
                                    case 5:
                                        break;
                                    // Modes 6, 7 and 8 jump to literal output, the bit flush and
                                    // the stream-end return.
                                    case 6:
                                        break literalOut;
                                    case 7:
                                        break wash;
                                    case 8:
                                        break finish;
                                    // Mode 9 is sticky: once a bad code has been seen, every later
                                    // call reports -3 without reading more input.
                                    case 9:
                                        result = -3;
                                        window.bitBuffer = bitBuffer;
                                        window.bitCount = bitCount;
                                        stream.availableIn = availableIn;
                                        stream.totalIn += inputOffset - stream.inputOffset;
                                        stream.inputOffset = inputOffset;
                                        window.writePos = writePos;
                                        return window.flushWindow(stream, result);
                                    // Any other mode value reports -2.
                                    default:
                                        result = -2;
                                        window.bitBuffer = bitBuffer;
                                        window.bitCount = bitCount;
                                        stream.availableIn = availableIn;
                                        stream.totalIn += inputOffset - stream.inputOffset;
                                        stream.inputOffset = inputOffset;
                                        window.writePos = writePos;
                                        return window.flushWindow(stream, result);
                                }

                                // copy the match from earlier window contents, wrapping around the window end
                                int source = writePos - distance;

                                // Adding windowSize wraps a source that falls before the window
                                // start. writePos 10 with distance 30 in a 32768-byte window gives
                                // source 32748.
                                while (source < 0) {
                                    source += window.windowSize;
                                    if (verbose) {
                                        break;
                                    }
                                }

                                // Bytes are copied one at a time, so a distance shorter than the
                                // length repeats earlier output; distance 1 with length 5 writes
                                // the last byte five times. copyLength lives in a field, so a copy
                                // cut short by a full window resumes in mode 5.
                                while (copyLength != 0) {
                                    if (windowFree == 0) {
                                        // When the free space ends at the window end and the
                                        // reader has moved past 0, writing wraps to the start of
                                        // the window.
                                        if (writePos == window.windowSize && window.readPos != 0) {
                                            writePos = 0;
                                            windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
                                        }

                                        // With still no room, flushWindow passes written bytes on,
                                        // which can move readPos. Free space is recomputed and the
                                        // wrap retried, and if there is still none the method
                                        // returns in mode 5.
                                        if (windowFree == 0) {
                                            window.writePos = writePos;
                                            result = window.flushWindow(stream, result);
                                            writePos = window.writePos;
                                            windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
                                            if (writePos == window.windowSize && window.readPos != 0) {
                                                writePos = 0;
                                                windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
                                            }

                                            if (windowFree == 0) {
                                                window.bitBuffer = bitBuffer;
                                                window.bitCount = bitCount;
                                                stream.availableIn = availableIn;
                                                stream.totalIn += inputOffset - stream.inputOffset;
                                                stream.inputOffset = inputOffset;
                                                window.writePos = writePos;
                                                return window.flushWindow(stream, result);
                                            }
                                        }
                                    }

                                    window.buffer[writePos++] = window.buffer[source++];
                                    --windowFree;
                                    // source wraps at the window end on its own, separately from
                                    // writePos.
                                    if (source == window.windowSize) {
                                        source = 0;
                                    }

                                    --copyLength;
                                    if (verbose) {
                                        break;
                                    }
                                }

                                // A finished match returns to mode 0 to decode the next symbol.
                                mode = 0;
                                if (!verbose) {
                                    continue;
                                }
                            }

                            // A literal needs one free byte. Room is made the same way as for the
                            // match copy, and the method returns in mode 6 if the window stays
                            // full.
                            if (windowFree == 0) {
                                if (writePos == window.windowSize && window.readPos != 0) {
                                    writePos = 0;
                                    windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
                                }

                                if (windowFree == 0) {
                                    window.writePos = writePos;
                                    result = window.flushWindow(stream, result);
                                    writePos = window.writePos;
                                    windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
                                    if (writePos == window.windowSize && window.readPos != 0) {
                                        writePos = 0;
                                        windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
                                    }

                                    if (windowFree == 0) {
                                        window.bitBuffer = bitBuffer;
                                        window.bitCount = bitCount;
                                        stream.availableIn = availableIn;
                                        stream.totalIn += inputOffset - stream.inputOffset;
                                        stream.inputOffset = inputOffset;
                                        window.writePos = writePos;
                                        return window.flushWindow(stream, result);
                                    }
                                }
                            }

                            // Writing a byte counts as progress, so result becomes 0.
                            result = 0;
                            window.buffer[writePos++] = (byte) literal;
                            --windowFree;
                            mode = 0;
                            if (!verbose) {
                                continue;
                            }
                        }

                        // return unused whole bytes of the bit buffer to the input
                        if (bitCount > 7) {
                            // Moves one whole unused byte back to the input by stepping
                            // inputOffset back and availableIn up, so the stream reads it again
                            // after this block.
                            bitCount -= 8;
                            ++availableIn;
                            --inputOffset;
                        }

                        // All output must be flushed before end of block is reported. If readPos
                        // still differs from writePos, the method returns in mode 7 and retries on
                        // the next call.
                        window.writePos = writePos;
                        result = window.flushWindow(stream, result);
                        writePos = window.writePos;
                        windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
                        if (window.readPos != window.writePos) {
                            window.bitBuffer = bitBuffer;
                            window.bitCount = bitCount;
                            stream.availableIn = availableIn;
                            stream.totalIn += inputOffset - stream.inputOffset;
                            stream.inputOffset = inputOffset;
                            window.writePos = writePos;
                            return window.flushWindow(stream, result);
                        }

                        mode = 8;
                    }

                    // Reached after a complete wash, or directly on any call in mode 8; it reports
                    // 1 without touching input.
                    result = 1;
                    window.bitBuffer = bitBuffer;
                    window.bitCount = bitCount;
                    stream.availableIn = availableIn;
                    stream.totalIn += inputOffset - stream.inputOffset;
                    stream.inputOffset = inputOffset;
                    window.writePos = writePos;
                    return window.flushWindow(stream, result);
                }

                // Distance decoder. It buffers needBits bits first and returns in mode 3 if input
                // runs out.
                bitsNeeded = needBits;

                while (bitCount < bitsNeeded) {
                    if (availableIn != 0) {
                        result = 0;
                        if (!verbose) {
                            --availableIn;
                            bitBuffer |= (stream.inputBuffer[inputOffset++] & 255) << bitCount;
                            bitCount += 8;
                            if (verbose) {
                                break;
                            }
                            continue;
                        }
                    }

                    window.bitBuffer = bitBuffer;
                    window.bitCount = bitCount;
                    stream.availableIn = availableIn;
                    stream.totalIn += inputOffset - stream.inputOffset;
                    stream.inputOffset = inputOffset;
                    window.writePos = writePos;
                    return window.flushWindow(stream, result);
                }

                // The entry index is the table start plus the next needBits bits, times three ints
                // per entry. The entry's second int is how many bits the code really used, so only
                // those are dropped.
                entryIndex = (treeIndex + (bitBuffer & BIT_MASKS[bitsNeeded])) * 3;
                bitBuffer >>= tree[entryIndex + 1];
                bitCount -= tree[entryIndex + 1];
                operation = tree[entryIndex];
                // Bit 16 marks a distance base, and its low four bits give the extra-bit count;
                // operation 19, for example, means 3 extra bits.
                if ((operation & 16) != 0) {
                    extraBits = operation & 15;
                    distance = tree[entryIndex + 2];
                    mode = 4;
                    if (!verbose) {
                        continue;
                    }
                }

                // With bits 16 and 64 both clear, the entry links to a subtable. The operation is
                // that subtable's index width and the third int its offset; mode stays 3 and
                // decoding repeats there.
                if ((operation & 64) == 0) {
                    needBits = operation;
                    treeIndex = entryIndex / 3 + tree[entryIndex + 2];
                    if (!verbose) {
                        continue;
                    }
                }

                // Bit 64 without bit 16 marks an invalid distance code, and mode 9 makes the error
                // permanent.
                mode = 9;
                stream.message = codeStrings[1];
                result = -3;
                window.bitBuffer = bitBuffer;
                window.bitCount = bitCount;
                stream.availableIn = availableIn;
                stream.totalIn += inputOffset - stream.inputOffset;
                stream.inputOffset = inputOffset;
                window.writePos = writePos;
                return window.flushWindow(stream, result);
            }

            // Literal/length decoder. It uses the same buffering and table walk as the distance
            // decoder but has more outcomes.
            bitsNeeded = needBits;

            while (true) {
                fill: {
                    // The fill block repeats through continue until needBits bits are present, or
                    // returns in mode 1 when input runs out.
                    if (bitCount < bitsNeeded) {
                        if (availableIn != 0) {
                            result = 0;
                            if (!verbose) {
                                --availableIn;
                                bitBuffer |= (stream.inputBuffer[inputOffset++] & 255) << bitCount;
                                bitCount += 8;
                                if (verbose) {
                                    break fill;
                                }
                                continue;
                            }
                        }

                        window.bitBuffer = bitBuffer;
                        window.bitCount = bitCount;
                        stream.availableIn = availableIn;
                        stream.totalIn += inputOffset - stream.inputOffset;
                        stream.inputOffset = inputOffset;
                        window.writePos = writePos;
                        return window.flushWindow(stream, result);
                    }
                }

                entryIndex = (treeIndex + (bitBuffer & BIT_MASKS[bitsNeeded])) * 3;
                bitBuffer >>>= tree[entryIndex + 1];
                bitCount -= tree[entryIndex + 1];
                operation = tree[entryIndex];
                // Operation 0 is a literal whose byte is the third int; mode 6 writes it.
                if (operation == 0) {
                    literal = tree[entryIndex + 2];
                    mode = 6;
                    if (!verbose) {
                        break;
                    }
                }

                // Bit 16 marks a length base with operation & 15 extra bits, which mode 2 reads.
                if ((operation & 16) != 0) {
                    extraBits = operation & 15;
                    copyLength = tree[entryIndex + 2];
                    mode = 2;
                    if (!verbose) {
                        break;
                    }
                }

                // A subtable link keeps mode 1 and repeats the decode with the new needBits and
                // treeIndex.
                if ((operation & 64) == 0) {
                    needBits = operation;
                    // entryIndex / 3 turns the int offset back into an entry number before the
                    // offset is added; entry 40 with offset 12 moves the table start to entry 52.
                    treeIndex = entryIndex / 3 + tree[entryIndex + 2];
                    if (!verbose) {
                        break;
                    }
                }

                // Bit 32 marks the end-of-block code, and mode 7 flushes before it is reported.
                if ((operation & 32) != 0) {
                    mode = 7;
                    if (!verbose) {
                        break;
                    }
                }

                // Any other entry is an invalid literal/length code.
                mode = 9;
                stream.message = codeStrings[0];
                result = -3;
                window.bitBuffer = bitBuffer;
                window.bitCount = bitCount;
                stream.availableIn = availableIn;
                stream.totalIn += inputOffset - stream.inputOffset;
                stream.inputOffset = inputOffset;
                window.writePos = writePos;
                return window.flushWindow(stream, result);
            }
        }
    }

    void reset(ZStream stream) {
    }

    /**
     * Fast decoding loop used while at least 258 bytes of window space and 10 input bytes are available.
     */
    int inflateFast(int litBits, int distBits, int[] litTree, int litTreeIndex, int[] distTree, int distTreeIndex, OutputWindow window, ZStream stream) {
        // Works on local copies like process and syncs them only on return. The margins process
        // checks before calling let the byte reads below skip availableIn checks.
        boolean verbose = ZStream.verbose;
        int inputOffset = stream.inputOffset;
        int availableIn = stream.availableIn;
        int bitBuffer = window.bitBuffer;
        int bitCount = window.bitCount;
        int writePos = window.writePos;
        int windowFree = writePos < window.readPos ? window.readPos - writePos - 1 : window.windowSize - writePos;
        // Masks for the root table widths, taken once instead of on every symbol.
        int litMask = BIT_MASKS[litBits];
        int distMask = BIT_MASKS[distBits];

        while (true) {
            // Keeps at least 20 bits buffered before each literal/length decode, enough for a code
            // and its length extra bits without another check.
            if (bitCount < 20) {
                --availableIn;
                bitBuffer |= (stream.inputBuffer[inputOffset++] & 255) << bitCount;
                bitCount += 8;
                if (!verbose) {
                    continue;
                }
            }

            int litIndex = bitBuffer & litMask;
            // table and tableBase follow the literal/length walk, and litIndex is relative to
            // tableBase, also inside a subtable.
            int[] table = litTree;
            int tableBase = litTreeIndex;
            decoded: {
                int op;
                // Operation 0 at the root is a literal: its code bits are dropped and the byte is
                // written directly.
                if ((op = table[(tableBase + litIndex) * 3]) == 0) {
                    bitBuffer >>= table[(tableBase + litIndex) * 3 + 1];
                    bitCount -= table[(tableBase + litIndex) * 3 + 1];
                    window.buffer[writePos++] = (byte) table[(tableBase + litIndex) * 3 + 2];
                    --windowFree;
                    if (!verbose) {
                        break decoded;
                    }
                }

                // lengthLoop walks literal/length subtables until it reaches a literal, a length,
                // end of block or an invalid entry.
                lengthLoop:
                while (true) {
                    bitBuffer >>= table[(tableBase + litIndex) * 3 + 1];
                    bitCount -= table[(tableBase + litIndex) * 3 + 1];
                    // A length is the entry's base plus op & 15 extra bits.
                    if ((op & 16) != 0) {
                        int extra = op & 15;
                        int count = table[(tableBase + litIndex) * 3 + 2] + (bitBuffer & BIT_MASKS[extra]);
                        bitBuffer >>= extra;
                        bitCount -= extra;

                        // Refills to at least 15 bits, the longest distance code, before the
                        // distance is decoded.
                        while (bitCount < 15) {
                            --availableIn;
                            bitBuffer |= (stream.inputBuffer[inputOffset++] & 255) << bitCount;
                            bitCount += 8;
                            if (verbose) {
                                break;
                            }
                        }

                        int distIndex = bitBuffer & distMask;
                        int[] distTable = distTree;
                        int distBase = distTreeIndex;
                        int distOp = distTable[(distBase + distIndex) * 3];

                        // The do loop walks distance subtables, and each pass first drops the
                        // current entry's code bits.
                        do {
                            bitBuffer >>= distTable[(distBase + distIndex) * 3 + 1];
                            bitCount -= distTable[(distBase + distIndex) * 3 + 1];
                            if ((distOp & 16) != 0) {
                                distOp &= 15;

                                // Distance extra bits can need up to 13 more bits, so the buffer
                                // is topped up again.
                                while (bitCount < distOp) {
                                    --availableIn;
                                    bitBuffer |= (stream.inputBuffer[inputOffset++] & 255) << bitCount;
                                    bitCount += 8;
                                    if (verbose) {
                                        break;
                                    }
                                }

                                // Distance is the entry's base plus the extra bits just buffered.
                                int dist = distTable[(distBase + distIndex) * 3 + 2] + (bitBuffer & BIT_MASKS[distOp]);
                                bitBuffer >>= distOp;
                                bitCount -= distOp;
                                // Free space is reduced once for the whole match. The 258-byte
                                // margin checked before each symbol covers the longest match.
                                windowFree -= count;
                                int source;
                                copied: {
                                    // When the source lies at or after the window start, the first
                                    // two bytes are copied here. With distance 1 they go one at a
                                    // time, so the second copy sees the first.
                                    if (writePos >= dist) {
                                        source = writePos - dist;
                                        if (writePos - source > 0 && 2 > writePos - source) {
                                            window.buffer[writePos++] = window.buffer[source++];
                                            --count;
                                            window.buffer[writePos++] = window.buffer[source++];
                                            --count;
                                            if (!verbose) {
                                                break copied;
                                            }
                                        }

                                        System.arraycopy(window.buffer, source, window.buffer, writePos, 2);
                                        writePos += 2;
                                        source += 2;
                                        count -= 2;
                                        if (!verbose) {
                                            break copied;
                                        }
                                    }

                                    // the match starts before the window origin: copy the tail first
                                    source = writePos - dist;
                                    // source is raised by windowSize until it is non-negative.
                                    // Bytes from there to the window end go first, then source
                                    // restarts at 0. With windowSize 32768, writePos 5, distance
                                    // 10 and length 8: source is 32763, 5 tail bytes are copied,
                                    // then 3 bytes from 0.
                                    while (true) {
                                        source += window.windowSize;
                                        if (source >= 0) {
                                            distOp = window.windowSize - source;
                                            if (count > distOp) {
                                                count -= distOp;
                                                if (writePos - source > 0 && distOp > writePos - source) {
                                                    do {
                                                        window.buffer[writePos++] = window.buffer[source++];
                                                    } while (--distOp != 0);
                                                } else {
                                                    System.arraycopy(window.buffer, source, window.buffer, writePos, distOp);
                                                    writePos += distOp;
                                                    source += distOp;
                                                    distOp = 0;
                                                }

                                                source = 0;
                                            }
                                            break;
                                        }
                                    }
                                }

                                // When the rest of the match overlaps its own output, bytes go one
                                // at a time to repeat the pattern. System.arraycopy copies as if
                                // through a temporary array and would not repeat it.
                                if (writePos - source > 0 && count > writePos - source) {
                                    do {
                                        window.buffer[writePos++] = window.buffer[source++];
                                    } while (--count != 0);
                                    break lengthLoop;
                                }

                                System.arraycopy(window.buffer, source, window.buffer, writePos, count);
                                writePos += count;
                                source += count;
                                count = 0;
                                if (!verbose) {
                                    break lengthLoop;
                                }
                            }

                            // Bit 64 on an entry that is not a base is invalid. Otherwise the
                            // entry links to a subtable, and the next distOp bits index it.
                            if ((distOp & 64) != 0) {
                                break;
                            }

                            distIndex = distIndex + distTable[(distBase + distIndex) * 3 + 2] + (bitBuffer & BIT_MASKS[distOp]);
                            distOp = distTable[(distBase + distIndex) * 3];
                        } while (!verbose);

                        // Error exits give back the whole unused bytes from the bit buffer, as the
                        // normal exit does, before returning -3.
                        stream.message = codeStrings[1];
                        int consumed = stream.availableIn - availableIn;
                        consumed = bitCount >> 3 < consumed ? bitCount >> 3 : consumed;
                        availableIn += consumed;
                        inputOffset -= consumed;
                        bitCount -= consumed << 3;
                        window.bitBuffer = bitBuffer;
                        window.bitCount = bitCount;
                        stream.availableIn = availableIn;
                        stream.totalIn += inputOffset - stream.inputOffset;
                        stream.inputOffset = inputOffset;
                        window.writePos = writePos;
                        return -3;
                    }

                    // A subtable link: the new index is the entry number plus its offset plus the
                    // next op bits. A nonzero operation there loops back; a zero one is a literal.
                    if ((op & 64) == 0) {
                        litIndex = litIndex + table[(tableBase + litIndex) * 3 + 2] + (bitBuffer & BIT_MASKS[op]);
                        if ((op = table[(tableBase + litIndex) * 3]) != 0) {
                            continue;
                        }
                        bitBuffer >>= table[(tableBase + litIndex) * 3 + 1];
                        bitCount -= table[(tableBase + litIndex) * 3 + 1];
                        window.buffer[writePos++] = (byte) table[(tableBase + litIndex) * 3 + 2];
                        --windowFree;
                        if (!verbose) {
                            break;
                        }
                    }

                    // Bit 32 is end of block, returned as 1 so process moves to its wash state.
                    if ((op & 32) != 0) {
                        int consumed = stream.availableIn - availableIn;
                        consumed = bitCount >> 3 < consumed ? bitCount >> 3 : consumed;
                        availableIn += consumed;
                        inputOffset -= consumed;
                        bitCount -= consumed << 3;
                        window.bitBuffer = bitBuffer;
                        window.bitCount = bitCount;
                        stream.availableIn = availableIn;
                        stream.totalIn += inputOffset - stream.inputOffset;
                        stream.inputOffset = inputOffset;
                        window.writePos = writePos;
                        return 1;
                    }

                    // Any other entry is an invalid literal/length code.
                    stream.message = codeStrings[0];
                    int consumed = stream.availableIn - availableIn;
                    consumed = bitCount >> 3 < consumed ? bitCount >> 3 : consumed;
                    availableIn += consumed;
                    inputOffset -= consumed;
                    bitCount -= consumed << 3;
                    window.bitBuffer = bitBuffer;
                    window.bitCount = bitCount;
                    stream.availableIn = availableIn;
                    stream.totalIn += inputOffset - stream.inputOffset;
                    stream.inputOffset = inputOffset;
                    window.writePos = writePos;
                    return -3;
                }
            }

            // Stops once the margins that let the loop skip checks no longer hold, leaving process
            // to continue one symbol at a time.
            if (windowFree < 258 || availableIn < 10) {
                break;
            }
        }

        // consumed is the number of input bytes taken, and up to bitCount / 8 of them are still
        // unread in the bit buffer and are given back. With bitCount 19 and 7 bytes consumed, 2
        // bytes return and bitCount becomes 3.
        int consumed = stream.availableIn - availableIn;
        consumed = bitCount >> 3 < consumed ? bitCount >> 3 : consumed;
        availableIn += consumed;
        inputOffset -= consumed;
        bitCount -= consumed << 3;
        window.bitBuffer = bitBuffer;
        window.bitCount = bitCount;
        stream.availableIn = availableIn;
        stream.totalIn += inputOffset - stream.inputOffset;
        stream.inputOffset = inputOffset;
        window.writePos = writePos;
        if (Event.eventToggle) {
            ZStream.verbose = !verbose;
        }

        return 0;
    }

    static {
        BIT_MASKS = new int[]{0x00000000, 0x00000001, 0x00000003, 0x00000007, 0x0000000f, 0x0000001f, 0x0000003f,
                0x0000007f, 0x000000ff, 0x000001ff, 0x000003ff, 0x000007ff, 0x00000fff, 0x00001fff, 0x00003fff,
                0x00007fff, 0x0000ffff};
    }

    /**
     * Flips the only char of a one-character string with a fixed char; text of any other length
     * comes back as its char array unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'E';
        }

        return chars;
    }

    /**
     * Replaces each char by its XOR with a key picked by the index modulo 5, so the keys repeat
     * every five chars, and returns the interned result.
     */
    private static String decryptString(char[] chars) {
        for (int index = 0; index < chars.length; ++index) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 69;
                    break;
            }

            chars[index] = (char) (chars[index] ^ key);
        }

        return (new String(chars)).intern();
    }
}
