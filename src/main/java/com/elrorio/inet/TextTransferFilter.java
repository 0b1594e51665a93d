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
import java.io.Writer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Transfers text line by line. On encoding, line breaks are replaced by
 * control codes; on decoding, control codes are replaced by the local line
 * separator. The transferred data may be compressed.
 */
public final class TextTransferFilter implements Transfer {

    private static final String defaultCharset;
    private static final String lineSeparator;
    private static final int defaultBufferSize = 8092;

    private final String charset;
    private final int bufferSize;
    private final boolean compressed;

    private final static String[] strings;
    static {
        defaultCharset = decodeString(prepareChars(""));
        strings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
        };
        lineSeparator = System.getProperty(strings[0]);
    }

    /**
     * Constructs a TextTransferFilter using the default encoding.
     *
     * @param compressed
     *        if the data is compressed.
     */
    public TextTransferFilter(boolean compressed) {
        this(defaultCharset, defaultBufferSize, compressed);
    }

    /**
     * Default constructor using the default encoding and no compression.
     */
    public TextTransferFilter() {
        this(defaultCharset, defaultBufferSize, false);
    }

    /**
     * Constructs a TextTransferFilter using the given charset.
     *
     * @param charset
     *        encoding to use
     * @param bufferSize
     *        size of buffer to use
     * @param compressed
     *        if the data is compressed.
     */
    public TextTransferFilter(String charset, int bufferSize, boolean compressed) {
        Assert.isValidString(charset);
        this.charset = charset;

        Assert.greater(bufferSize, 0L, strings[1]);
        this.bufferSize = bufferSize;

        this.compressed = compressed;
    }

    /**
     * Seek capability.
     * @return The seek capability.
     */
    public boolean isFinished() {
        return false;
    }

     /**
     * Converts text: sequences of chars ended with end line string takes ones
     * by one from underlying input stream, converts them appropriately and write
     * to the output stream.
     *
     * @param source
     *            source input stream with text to be encoded
     * @param destination
     *            output stream into which encoded text data will be written
     * @param transferListener
     *            event handler that tracts all related data transfer scenario
     *            events
     */
    public void send(InputStream source, OutputStream destination, TransferListener transferListener) {
        Throwable throwable = null;
        long totalSize = 0L;
        try {
            InputStream in = wrapInput(source, false);
            OutputStream out = wrapOutput(destination, compressed);

            InputStreamReader r = new InputStreamReader(in);
            boolean first = true;
            StringBuffer buff = new StringBuffer();
            String lineSeparator = System.getProperty(strings[0]);
            while (IOTools.readSequence(r, buff, lineSeparator, false) != -1) {
                if (!first) {
                    out.write(255);
                    out.write(1);
                }
                out.write(buff.toString().getBytes(charset));
                totalSize += buff.length() + 2;
                transferListener.dataTransferred(this, buff.length() + 2, totalSize);
                if (first) first = false;
                buff.setLength(0);
            }

            out.write(255);
            out.write(03);
            totalSize += 2;
            transferListener.dataTransferred(this, 2L, totalSize);

            finishOutput(out);
        }
        catch (Throwable th) {
            throwable = th;
        }
        finally {
            IOTools.close(source);
            transferListener.transferCompleted(this, totalSize, throwable);
        }
    }

    /**
     * Converts end line characters of text: sequences of chars ended with
     * end line character take one by one from underlying input stream,
     * converts them appropriately and write to the output stream.
     *
     * @param source
     *            source input stream with text to be decoded
     * @param destination
     *            output stream into which decoded text data will be written
     * @param transferListener
     *            event handler that tracts all related data transfer scenario
     *            events
     */
    public void receive(InputStream source, OutputStream destination, TransferListener transferListener) {
        Throwable throwable = null;
        long totalSize = 0L;
        try {
            InputStream in = wrapInput(source, compressed);
            Writer w = new OutputStreamWriter(wrapOutput(destination, false), charset);

            int b;
            int size = 0;
            while ((b = in.read()) != -1) {
                size = 1;
                if (b == 255) {
                    b = in.read();
                    size++;
                    if (b != -1) {
                        if (ControlCodes.isLineBreak(b)) {
                            w.write(lineSeparator);
                            size += lineSeparator.length();
                            if (ControlCodes.isEnd(b)) {
                                break;
                            }
                            continue;
                        }
                    }
                    else break;
                }
                w.write(b);
                totalSize += size;
                transferListener.dataTransferred(this, size, totalSize);
            }
            totalSize += size;
            transferListener.dataTransferred(this, size, totalSize);

            w.flush();
        }
        catch (Throwable th) {
            throwable = th;
        }
        finally {
            IOTools.close(destination);
            transferListener.transferCompleted(this, totalSize, throwable);
        }
    }

    /**
     * Returns a decorated by buffering and compressing streams input stream.
     *
     * @param source    source input stream to be decorated.
     * @return a decorated by buffering and possibly compressing streams input
     *         stream.
     */
    private InputStream wrapInput(InputStream source, boolean compressed) {
        InputStream cached = new BufferedInputStream(source, bufferSize);
        return compressed ? new InflaterInputStream(cached) : cached;
    }

    /**
     * Returns a decorated by buffering and compressing streams output stream.
     *
     * @param destination output stream to be decorated.
     * @return a decorated by buffering and possibly compressing streams output
     *         stream.
     */
    private OutputStream wrapOutput(OutputStream destination, boolean compressed) {
        OutputStream cached = new BufferedOutputStream(destination, bufferSize);
        return compressed ? new DeflaterOutputStream(cached) : cached;
    }

    /**
     * Finishes the output process. Essential process if compressed.
     *
     * @param output    the stream to finish.
     * @exception IOException if flush fails.
     */
    private void finishOutput(OutputStream output) throws IOException {
        if (output instanceof DeflaterOutputStream)
            ((DeflaterOutputStream)output).finish();
        output.flush();
    }

    /**
     * Depending on option used to obfuscate the code prepares encoded characters
     * @param strValue the encoded characters form
     * @return the prepared characters array
     */
    private static char[] prepareChars(String strValue) {
        char[] chars = strValue.toCharArray();
        if (chars.length == 1) {
            chars [0] = (char)((int)chars[0] ^  70);
        }
        return chars;
    }

    /**
     * Decodes encoded characters array with XOR obfuscation logic
     * @param chars the encoded characters array
     * @return the decoded internalized string
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for(int i = 0; i < length; i++) {
            switch(i%5) {
    case 0: chars[i] = (char)((int)chars[i] ^  109);
        break;
    case 1: chars[i] = (char)((int)chars[i] ^  92);
        break;
    case 2: chars[i] = (char)((int)chars[i] ^  68);
        break;
    case 3: chars[i] = (char)((int)chars[i] ^  51);
        break;
    default: chars[i] = (char)((int)chars[i] ^  70);
        break;
            }
        }
        return new String(chars).intern();
    }

}
