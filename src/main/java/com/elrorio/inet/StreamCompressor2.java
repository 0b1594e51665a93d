/*
 * Copies text between a file stream and a socket stream as a Transfer, optionally compressing the
 * socket side with Deflate. send and receive both wrap their streams in buffers of bufferSize,
 * then choose TextCopier when method equals strings[0] and ConvertingTextCopier otherwise, with
 * the two text forms passed in opposite orders for each direction. Errors are caught rather than
 * thrown: the file stream is closed and the listener gets the byte count and any error. The socket
 * stream is never closed here.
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class StreamCompressor2
        implements Transfer {

    private static final String DEFAULT_LABEL;

    /**
     * Default buffer size for the buffered streams created in wrapInput and wrapOutput.
     */
    private static final int IO_BUFFER_SIZE = 8092;

    /**
     * Default chunk size passed on to the copiers.
     */
    private static final int CHUNK_SIZE = 1024;

    /**
     * Charset for the socket side only; the file-side reader and writer use the platform default.
     */
    private final String charset;

    /**
     * When this equals strings[0] the text is copied unchanged; any other value selects
     * ConvertingTextCopier.
     */
    private final String method;

    private final int bufferSize;

    /**
     * Applies only to the socket side; the file side is never inflated or deflated.
     */
    private final boolean compress;

    private final int chunkSize;

    private static final String[] strings;

    static {
        strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),};
        // Used as the charset by the boolean constructor.
        DEFAULT_LABEL = decodeString(toXorChars(""));
    }

    public StreamCompressor2(final String charset, final String method, final int bufferSize, final boolean compress, final int chunkSize) {
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.isValidString(method);
        this.method = method;
        // Both sizes must be greater than zero, so a value of 0 is rejected.
        Assert.greater(bufferSize, 0L, strings[2]);
        this.bufferSize = bufferSize;
        this.compress = compress;
        Assert.greater(chunkSize, 0L, strings[3]);
        this.chunkSize = chunkSize;
    }

    public StreamCompressor2(final boolean compress) {
        // method comes from the system property named strings[1]; if the property is unset, null
        // reaches Assert.isValidString.
        this(DEFAULT_LABEL, System.getProperty(StreamCompressor2.strings[1]), IO_BUFFER_SIZE, compress, CHUNK_SIZE);
    }

    public StreamCompressor2() {
        // Defaults to no compression.
        this(false);
    }

    public boolean isFinished() {
        // Reports finished at all times, whether or not a transfer has run.
        return true;
    }

    public void send(final InputStream fileStream, final OutputStream socketStream, final TransferListener listener) {
        long bytes = 0L;
        Throwable t = null;
        try {
            // The file side is read with the default charset and not inflated; only the socket
            // output may be deflated.
            final InputStreamReader reader = new InputStreamReader(wrapInput(fileStream, false));
            final OutputStream socketOutStream = wrapOutput(socketStream, this.compress);
            final OutputStreamWriter writer = new OutputStreamWriter(socketOutStream, this.charset);
            if (this.method.equals(StreamCompressor2.strings[0])) {
                bytes = new TextCopier(this, reader, writer, listener, this.chunkSize).copy();
            } else {
                // When sending, ConvertingTextCopier gets method as the source form and strings[0]
                // as the target; receive passes them the other way round.
                bytes = new ConvertingTextCopier(this, reader, writer, listener, this.method, StreamCompressor2.strings[0], this.chunkSize).copy();
            }
            // finish writes the remaining compressed data and the Deflate trailer, and flush
            // empties the buffer; without this, the receiver's InflaterInputStream could end
            // early.
            this.finishStream(socketOutStream);
        } catch (Throwable error) {
            // Any Throwable, including Errors, is kept for the listener instead of being thrown.
            t = error;
        } finally {
            IOTools.close(fileStream);
            // The listener is called exactly once per call; bytes stays 0 if the failure happens
            // before copy returns.
            listener.transferCompleted(this, bytes, t);
        }
    }

    public void receive(final InputStream socketStream, final OutputStream fileStream, final TransferListener listener) {
        long bytes = 0L;
        Throwable t = null;
        try {
            // Socket bytes are inflated first, when compress is set, and then decoded with
            // charset.
            final InputStreamReader reader = new InputStreamReader(wrapInput(socketStream, this.compress), this.charset);
            final OutputStreamWriter writer = new OutputStreamWriter(wrapOutput(fileStream, false));
            if (this.method.equals(StreamCompressor2.strings[0])) {
                bytes = new TextCopier(this, reader, writer, listener, this.chunkSize).copy();
            } else {
                bytes = new ConvertingTextCopier(this, reader, writer, listener, StreamCompressor2.strings[0], this.method, this.chunkSize).copy();
            }
        } catch (Throwable error) {
            t = error;
        } finally {
            IOTools.close(fileStream);
            listener.transferCompleted(this, bytes, t);
        }
    }

    private InputStream wrapInput(final InputStream in, final boolean compressed) {
        // The Inflater sits above the buffer, so compressed bytes are read through it.
        InputStream out = new BufferedInputStream(in, this.bufferSize);
        if (compressed) {
            out = new InflaterInputStream(out);
        }
        return out;
    }

    private OutputStream wrapOutput(final OutputStream out, final boolean compressed) {
        OutputStream stream = new BufferedOutputStream(out, this.bufferSize);
        if (compressed) {
            // The Deflater writes compressed bytes into the buffer, which forwards them to out.
            stream = new DeflaterOutputStream(stream);
        }
        return stream;
    }

    private void finishStream(final OutputStream out) throws IOException {
        // Only a deflating stream needs finish; it completes the compressed data without closing
        // the socket stream under it.
        if (out instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) out).finish();
        }
        out.flush();
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed.
            chars[0] ^= 111;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(final char[] cryptic) {
        final char[] clear = cryptic;
        // For example, index 5 wraps back to key 75 at position 0.
        for (int i = 0, j = clear.length; i < j; ++i) {
            final int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 75;
                    break;
                case 1:
                    keyByte = 16;
                    break;
                case 2:
                    keyByte = 94;
                    break;
                case 3:
                    keyByte = 100;
                    break;
                default:
                    keyByte = 111;
                    break;
            }
            clear[i] ^= keyByte;
        }
        return new String(clear).intern();
    }
}
