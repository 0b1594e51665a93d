/*
 * Copies file data byte for byte between streams and remote files and reports progress as it goes.
 * The inherited transfer logic gets streams from Request2 objects through openInput and
 * openOutput, then pumps bytes between them with copy. Both open methods seek to the given
 * position, so a transfer can resume part way, and copy polls the shared SftpClient so the copy
 * can be cancelled.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;

import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.inet.filesystem.FileStream;
import com.elrorio.inet.filesystem.RemoteInputStream;
import com.elrorio.inet.filesystem.RemoteOutputStream;
import com.elrorio.inet.filesystem.Request2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <b>BinaryTransfer</b> - File transfer implementation for <i>binary
 * format</i> transfers.
 * <p/>
 * <p/>
 * <b>Details: </b>Data is copied byte for byte without any conversion.
 * <p/>
 */
final class BinaryTransfer extends AbstractTransfer {

    /**
     * Mode code passed to the superclass; ContentTypeTransfer uses 0 and TextTransfer 1 in the
     * same place.
     */
    private static final int MODE_BINARY = 2;

    /**
     * Kept so copy can poll isCancelled on the same client the superclass receives.
     */
    private final SftpClient transfer;

    /**
     * Creates a <i>BinaryTransfer</i> using the given <i>SftpClient</i>.
     *
     * @param transfer file transfer instance with which this transfer will be
     *                 associated.
     */
    public BinaryTransfer(SftpClient transfer) {
        super(transfer, MODE_BINARY);

        this.transfer = transfer;
    }

    protected void copy(InputStream input, OutputStream output, byte[] buffer)
        throws ProtocolException
    {
        // The inherited counters are reset on each call, so a reused instance starts every copy
        // from zero.
        bytesTransferred = 0;
        startTime = System.currentTimeMillis();

        int bytes;

        try {
            // Cancellation is checked after a read and before its write, so the block just read is
            // dropped once the client is cancelled.
            for (bytes = input.read(buffer); bytes != -1 && !transfer.isCancelled(); bytes =
                                                                                         input.read(buffer)) {
                output.write(buffer, 0, bytes);

                // Counts bytes actually written; for example, reads of 8192 and 100 give 8292.
                bytesTransferred += bytes;

                reportProgress();
            }

            // Reached both at end of stream and on cancellation; an exception skips it, leaving
            // endTime unset.
            endTime = System.currentTimeMillis();
        } catch (Exception ex) {
            // A ProtocolException passes through unchanged; any other failure, runtime ones
            // included, is wrapped with its message and cause.
            if (ex instanceof ProtocolException) {
                throw (ProtocolException) ex;
            }

            throw new ProtocolException(ex.getMessage(), ex);
        }
    }

    protected InputStream openInput(Request2 request, long position)
        throws IOException
    {
        ConnectionOptions option = new ConnectionOptions();

        option.setReadData(true);

        FileAttributes attributes = new FileAttributes();
        attributes.setOpenExisting(true);
        attributes.setBlockWrite(true);

        FileStream file = request.openStream(attributes, option);

        file.seek(position);

        return new RemoteInputStream(file);
    }

    protected OutputStream openOutput(Request2 request, long position)
        throws IOException
    {
        ConnectionOptions option = new ConnectionOptions();

        option.setWriteData(true);
        // A nonzero position means resume: the file is opened for append without truncation and
        // written from that offset. Position 0 creates or truncates the file instead; for example,
        // position 500 gives append true and truncate false.
        option.setAppendData(position != 0);

        FileAttributes attributes = new FileAttributes();

        attributes.setAppendData(position != 0);
        attributes.setOpenOrCreate(true);
        attributes.setCreateTruncate(position == 0);
        attributes.setBlockRead(true);

        FileStream file = request.openStream(attributes, option);
        file.seek(position);

        return new RemoteOutputStream(file);
    }
}
