/*
 * Copies bytes between two streams with simple framing. send doubles each 0xFF, appends 0xFF 0x03
 * and deflates its output when compress is set. receive inflates its input when compress is set,
 * undoes the doubling and stops at an end code or end of stream. Both methods buffer with
 * bufferSize and report progress to the TransferListener. Neither method throws: any Throwable is
 * passed to transferCompleted, which runs in a finally block. Both ends must use the same compress
 * flag, because only send's output and receive's input are (de)compressed.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class DeflateTransfer
        implements Transfer {

    private static final int DEFAULT_BUFFER_SIZE = 8092;
    private final int bufferSize;
    private final boolean compress;
    private static final String message = decrypt(toChars(""));

    public DeflateTransfer(int bufferSize, boolean compress) {
        // bufferSize is checked against zero here because it later sizes both buffered wrappers.
        Assert.greater(bufferSize, 0L, message);
        this.bufferSize = bufferSize;
        this.compress = compress;
    }

    public DeflateTransfer(boolean compress) {
        this(DEFAULT_BUFFER_SIZE, compress);
    }

    public DeflateTransfer() {
        this(DEFAULT_BUFFER_SIZE, false);
    }

    public boolean isFinished() {
        return false;
    }

    public void send(InputStream in, OutputStream out, TransferListener l) {
        Throwable err = null;
        long total = 0;
        try {
            in = wrapInput(in, false);
            // Only the outgoing side is deflated here; the input is just buffered.
            out = wrapOutput(out, compress);

            // 0xFF bytes are escaped by doubling them
            for (int n; (n = in.read()) != -1; ) {
                // increment counts uncompressed bytes written for this input byte: 2 for a doubled
                // 0xFF, otherwise 1.
                int increment = 0;
                if (n == 255) {
                    out.write(255);
                    increment = 1;
                }

                out.write(n);
                increment += 1;

                total += increment;
                l.dataTransferred(this, increment, total);
            }

            // 0xFF 0x03 marks the end of the data
            out.write(255);
            out.write(3);

            // For input 0x41 0xFF the listener sees totals 1, then 3, and finally 5 once the two
            // terminator bytes are added.
            total += 2;

            l.dataTransferred(this, 2, total);
            // Finishes the deflater if there is one and flushes the buffer. out is not closed,
            // while in is closed in the finally block.
            finishStream(out);
        } catch (Throwable e) {
            err = e;
        } finally {
            IOTools.close(in);
            // Runs whether or not the copy failed, so the listener gets one completion callback
            // per call.
            l.transferCompleted(this, total, err);
        }
    }

    public void receive(InputStream in, OutputStream out, TransferListener l) {
        Throwable err = null;
        long total = 0;
        try {
            in = wrapInput(in, compress);
            out = wrapOutput(out, false);

            // Declared outside the loop so its last value is still available for the report after
            // the loop. It is 1 for a plain byte and 2 for a pair starting with 0xFF.
            int increment = 0;
            for (int n; (n = in.read()) != -1; ) {
                increment = 1;
                // after 0xFF: 0x01 is skipped, a terminator code ends the data, anything else is written
                if (n == 255) {
                    // A 0xFF at end of stream ends reception without writing it.
                    if ((n = in.read()) == -1) {
                        break;
                    }
                    increment += 1;
                    // A 0xFF 0x01 pair is dropped without being written or added to total.
                    if (n == 1) {
                        continue;
                    }
                    // ControlCodes.isEnd decides which codes end the data. Any other byte after
                    // 0xFF, including a second 0xFF, is written once, which undoes send's
                    // doubling.
                    if (ControlCodes.isEnd((char) n)) {
                        break;
                    }
                }

                out.write(n);
                total += increment;
                l.dataTransferred(this, increment, total);
            }

            // The most recent increment is added again here: 2 after stopping on a 0xFF pair, 1
            // after a plain last byte, or 0 for empty input.
            total += increment;
            l.dataTransferred(this, increment, total);

            out.flush();
        } catch (Throwable e) {
            err = e;
        } finally {
            // receive closes its output and leaves the input open, the reverse of send.
            IOTools.close(out);
            l.transferCompleted(this, total, err);
        }
    }

    /**
     * Buffering is always the innermost layer, so the inflater reads from the buffer.
     */
    private InputStream wrapInput(InputStream in, boolean deflate) {
        in = new BufferedInputStream(in, bufferSize);
        if (deflate) {
            in = new InflaterInputStream(in);
        }
        return in;
    }

    private OutputStream wrapOutput(OutputStream out, boolean deflate) {
        out = new BufferedOutputStream(out, bufferSize);
        if (deflate) {
            out = new DeflaterOutputStream(out);
        }
        return out;
    }

    /**
     * DeflaterOutputStream.finish writes the remaining compressed data without closing the stream
     * beneath it; flush then pushes it through the buffer.
     */
    private void finishStream(OutputStream out) throws IOException {
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    /**
     * Only a one-character input is altered, by XOR with 3.
     */
    private static char[] toChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 3;
        }
        return arr;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decrypt(char[] chars) {
        var i = 0;
        for (int len = chars.length; len > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '(';
                    break;
                case 1:
                    chars[i] ^= '2';
                    break;
                case 2:
                    chars[i] ^= 29;
                    break;
                case 3:
                    chars[i] ^= 'X';
                    break;
                default:
                    chars[i] ^= 3;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
