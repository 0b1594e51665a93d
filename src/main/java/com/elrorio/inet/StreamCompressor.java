/*
 * Copies one stream into another in chunks through buffered wrappers, and can deflate or inflate
 * the data. send deflates what it writes when compress is set, and receive inflates what it reads,
 * so send and receive pair up when both use the same flag. Each chunk is reported to the
 * TransferListener with its size and the running total. transferCompleted is called from a finally
 * block with the total and any Throwable that was caught, so neither method lets an exception out
 * of the copy.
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

public final class StreamCompressor implements Transfer {

    private static final int DEFAULT_CHUNK_SIZE = 1024;
    private static final int DEFAULT_BUFFER_SIZE = 8092;

    /**
     * Size of the copy array; each read returns at most this many bytes.
     */
    private final int chunkSize;
    /**
     * Buffer size passed to the BufferedInputStream and BufferedOutputStream wrappers.
     */
    private final int bufferSize;
    private final boolean compress;
    private static final String [] strings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),

    };

    public StreamCompressor(int bufferSize, int chunkSize, boolean compress) {
        Assert.greater(bufferSize, 0L, strings[0]);
        this.bufferSize = bufferSize;

        Assert.greater(chunkSize, 0L, strings[1]);
        this.chunkSize = chunkSize;
        this.compress = compress;
    }

    public StreamCompressor(boolean compress) {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_CHUNK_SIZE, compress);
    }

    public StreamCompressor() {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_CHUNK_SIZE, false);
    }

    /**
     * Always returns true, because send and receive copy all the data before they return.
     */
    public boolean isFinished() {
        return true;
    }

    public void send(InputStream sourceStream, OutputStream targetStream, TransferListener listener) {
        Throwable error = null;
        long totalTransferred = 0;
        try {
            // On send the input is only buffered, never inflated; compression applies only to the
            // output side.
            sourceStream = wrapInput(sourceStream, false);
            OutputStream outputStream = wrapOutput(targetStream, compress);

            // Example: with chunkSize 1024 and a 2500-byte source, the reads might return 1024,
            // 1024 and 452, giving running totals of 1024, 2048 and 2500.
            byte[] buffer = new byte[chunkSize];
            int numberOfBytesRead;
            while ((numberOfBytesRead = sourceStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, numberOfBytesRead);
                totalTransferred += numberOfBytesRead;
                listener.dataTransferred(this, numberOfBytesRead, totalTransferred);
            }

            // finish writes the rest of the deflate stream. Without it, an InflaterInputStream on
            // the receiving side cannot reach the end of the data.
            finishOutput(outputStream);
        } catch (Throwable e) {
            error = e;
        } finally {
            // Only the source is closed here. The target stays open for the caller, and the flush
            // in finishOutput has already pushed the data into it.
            IOTools.close(sourceStream);
            listener.transferCompleted(this, totalTransferred, error);
        }
    }

    public void receive(InputStream sourceStream, OutputStream targetStream, TransferListener listener) {
        Throwable error = null;
        long totalTransferred = 0;
        try {
            // Inflation happens on the read side here, which matches the deflation done by send.
            InputStream inputStream = wrapInput(sourceStream, compress);
            targetStream = wrapOutput(targetStream, false);

            byte[] buffer = new byte[chunkSize];
            int numberOfBytesRead;
            while ((numberOfBytesRead = inputStream.read(buffer)) != -1) {
                targetStream.write(buffer, 0, numberOfBytesRead);
                totalTransferred += numberOfBytesRead;
                listener.dataTransferred(this, numberOfBytesRead, totalTransferred);
            }

            // Pushes the buffered bytes into the target before it is closed.
            targetStream.flush();
        } catch (Throwable e) {
            error = e;
        } finally {
            // Closing the buffered wrapper also closes the caller's target stream; the source is
            // left open.
            IOTools.close(targetStream);
            listener.transferCompleted(this, totalTransferred, error);
        }
    }

    /**
     * The compress parameter hides the field, so each caller picks the mode for its own direction.
     */
    private InputStream wrapInput(InputStream inputStream, boolean compress) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, bufferSize);
        return compress
                ? new InflaterInputStream(bufferedInputStream)
                : bufferedInputStream;
    }

    private OutputStream wrapOutput(OutputStream outputStream, boolean compress) {
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, bufferSize);
        return compress
                ? new DeflaterOutputStream(bufferedOutputStream)
                : bufferedOutputStream;
    }

    /**
     * DeflaterOutputStream.finish completes the compressed data without closing the underlying
     * stream; a plain buffered stream is only flushed.
     */
    private void finishOutput(OutputStream outputStream) throws IOException {
        if (outputStream instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) outputStream).finish();
        }
        outputStream.flush();
    }


    
    /** 
     * Decodes a char array by XOR-ing each character with a key chosen by its position.
     * @param xorChars chars produced by {@link StreamCompressor#toXorChars(String)}
     * @return decoded string
     */
    private static String decodeString(char [] xorChars) {
        for (int i = 0, max = xorChars.length; i < max; i++) {
            String constant = null;
            switch (i % 5) {
                case 0:
                    constant = "_";
                    break;
                case 1:
                    constant = "\u0014";
                    break;
                case 2:
                    constant = "F";
                    break;
                case 3:
                    constant = "\"";
                    break;
                default:
                    constant = "N";
            }

            //xor with constant
            xorChars[i] = (char) (xorChars[i] ^ constant.charAt(0));
        }

        // intern returns the pooled instance, so equal decoded strings are the same object.
        String result = new String(xorChars);
        return result.intern();
    }

    
    /** 
     * Converts the string to a char array; a string shorter than two characters gets its first character XOR-ed with 'N'.
     * @param plainText string to convert
     * @return the chars of the string
     */
    private static char[] toXorChars(String plainText) {
        char[] chars = plainText.toCharArray();
        // Only a one-character input is XOR-ed with 'N'; decodeString then also applies its
        // position-0 key to that character.
        if (plainText.length() == 1) {
            chars[0] ^= 'N';
        }
        return chars;
    }

}
