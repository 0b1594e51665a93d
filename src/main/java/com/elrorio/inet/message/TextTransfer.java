package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.FileStream;
import com.elrorio.inet.filesystem.RemoteInputStream;
import com.elrorio.inet.filesystem.RemoteOutputStream;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.util.LineReader;
import com.elrorio.inet.util.LineWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <b>TextTransfer</b> - File transfer implementation for <i>text format</i>
 * transfers.
 * <p/>
 * <p/>
 * <b>Details: </b>Data is copied line by line, writing each line with the
 * line separator chosen for the target side.
 * <p/>
 */
final class TextTransfer extends AbstractTransfer {

    private static final String defaultSeparator;

    private static final int MODE_TEXT = 1;

    private final SftpClient transfer;

    private static final String[] encodedStrings;

    static {
        String[] encodeds = new String[2];

        defaultSeparator = decodeXor(toXorChars(""));
        encodeds[0] = decodeXor(toXorChars(""));
        encodeds[1] = decodeXor(toXorChars(""));

        encodedStrings = encodeds;
    }

    /**
     * Creates a <i>TextTransfer</i> using the given <i>SftpClient</i>.
     *
     * @param transfer file transfer instance with which this transfer will be
     *                 associated.
     */
    public TextTransfer(SftpClient transfer) {
        super(transfer, MODE_TEXT);

        this.transfer = transfer;
    }

    /**
     * <i>Copies</i> the lines of the <i>input stream</i> to the
     * <i>output stream</i>.
     *
     * @param input  input stream from which data will be obtained.
     * @param output data written to this stream.
     * @param buffer byte array to use as buffer space for this copy operation.
     */
    protected void copy(InputStream input, OutputStream output, byte[] buffer)
        throws ProtocolException
    {
        bytesTransferred = 0;
        startTime = System.currentTimeMillis();

        String line;
        int bytes = 0;
        LineReader reader = createReader(input);
        LineWriter writer = createWriter(output);

        try {
            for (line = reader.readLine(); line != null && !transfer.isCancelled(); line =
                                                                                        reader.readLine()) {
                if (reader.hasDelimiter()) {
                    writer.writeLine(line);
                } else {
                    writer.write(line);
                }

                bytes = line.length();

                bytesTransferred += bytes;

                reportProgress();
            }

            endTime = System.currentTimeMillis();
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            reader.safeClose();
            writer.safeClose();
        }
    }

    /**
     * Opens an <i>input</i> <i>stream</i> for the given request.
     * The stream is positioned to the indicated <i>offset</i>.  This
     * represents the <i>source</i> of the transfer.
     *
     * @param request request used to open the file for <i>input</i>.
     * @param offset  position to <i>seek</i> at after the file is opened.
     * @return input stream reading the remote file from the indicated
     *         <i>offset</i>.
     */
    protected InputStream openInput(Request2 request, long offset)
        throws IOException
    {
        ConnectionOptions options = new ConnectionOptions();

        options.setReadData(true);

        FileAttributes attributes = new FileAttributes();
        attributes.setOpenExisting(true);
        attributes.setBlockWrite(true);
        attributes.setTextMode(true);

        FileStream file = request.openStream(attributes, options);

        file.seek(offset);

        return new RemoteInputStream(file);
    }

    protected OutputStream openOutput(Request2 request, long offset)
        throws IOException
    {
        ConnectionOptions option = new ConnectionOptions();

        option.setWriteData(true);
        option.setAppendData(offset != 0);

        FileAttributes attributes = new FileAttributes();
        attributes.setAppendData(offset != 0);
        attributes.setOpenOrCreate(true);
        attributes.setCreateTruncate(offset == 0);
        attributes.setBlockRead(true);
        attributes.setTextMode(true);

        FileStream file = request.openStream(attributes, option);
        file.seek(offset);

        return new RemoteOutputStream(file);
    }

    private String systemSeparator() {
        String lineSep = System.getProperty(encodedStrings[1]);

        return lineSep != null ? lineSep : defaultSeparator;
    }

    private LineReader createReader(InputStream input) {
        String lineSeparator = (mode == 0 ?
                                systemSeparator() :
                                configuredSeparator());

        return new LineReader(new BufferedInputStream(input), lineSeparator);
    }

    private String configuredSeparator() {
        SessionClient session = (SessionClient) SftpClient.sessionOf(transfer);
        String customLineSep = session.getExtensionText(encodedStrings[0]);

        return (customLineSep != null ? customLineSep :
                SftpClient.workingDirOf(transfer) != null ?
                SftpClient.workingDirOf(transfer) : systemSeparator());
    }

    private LineWriter createWriter(OutputStream output) {
        String lineSeparator = (mode == 0 ?
                                configuredSeparator() :
                                systemSeparator());

        return new LineWriter(new BufferedOutputStream(output), lineSeparator);
    }

    private static char[] toXorChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }

        return chars;
    }

    private static String decodeXor(char[] encoded) {
        int len = encoded.length;

        for (int i = 0; i < len; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 124;
                    break;
                case 1:
                    k = 37;
                    break;
                case 2:
                    k = 1;
                    break;
                case 3:
                    k = 68;
                    break;
                default:
                    k = 19;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ k);
        }

        return new String(encoded).intern();
    }
}
