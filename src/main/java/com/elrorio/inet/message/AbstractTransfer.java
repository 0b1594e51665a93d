/*
 * Moves file data between Request2 endpoints and plain streams in both directions, leaving the
 * opening of streams and the copy loop to subclasses. Each public method first sets direction (and
 * total), then opens streams through openInput/openOutput and runs copy. It closes the streams in
 * finally and only then dispatches a DownloadInfo or UploadInfo event. reportProgress, called from
 * a subclass's copy, reads the direction and total set for the running transfer.
 */
package com.elrorio.inet.message;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.progress.DownloadInfo;
import com.elrorio.inet.progress.TransferProgress;
import com.elrorio.inet.progress.UploadInfo;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the transfer modes: opens the files, copies the data and reports the progress.
 */
abstract class AbstractTransfer implements TransferMode {

    private final SftpClient client;

    protected final int mode;

    protected long bytesTransferred;

    protected long startTime;

    protected long endTime;

    /**
     * Set at the start of each public transfer method, so that progress events raised during copy
     * carry the direction of that transfer.
     */
    private int direction = TransferProgress.DIRECTION_READ;

    /**
     * Used as the full amount in progress events: the source size for downloads and copies, -1 for
     * uploads from a stream of unknown length.
     */
    private long total;

    protected AbstractTransfer(SftpClient client, int mode) {
        this.client = client;
        this.mode = mode;
    }

    public int getCode() {
        return mode;
    }

    /**
     * Copies the data; modes that pick another mode for each file leave it to that mode.
     */
    protected void copy(InputStream input, OutputStream output, byte[] buffer) throws ProtocolException {
        throw new UnsupportedOperationException();
    }

    /**
     * Like copy, these base versions throw UnsupportedOperationException, so a mode that moves
     * data itself must override all three.
     */
    protected InputStream openInput(Request2 request, long position) throws IOException {
        throw new UnsupportedOperationException();
    }

    protected OutputStream openOutput(Request2 request, long position) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies a remote file into a local one from the given position.
     */
    public void copyFile(Request2 source, Request2 target, long position) throws ProtocolException {
        direction = TransferProgress.DIRECTION_READ;
        transfer(source, target, position, SftpClient.readBuffer(client));
        // Reached only when transfer returned without an exception, so a failed copy sends no
        // DownloadInfo.
        SftpClient.dispatchEvent(client, new DownloadInfo(client, source.getPath(), target.getPath(), bytesTransferred, startTime, endTime));
    }

    public void download(Request2 source, OutputStream target, long position) throws ProtocolException {
        direction = TransferProgress.DIRECTION_READ;
        InputStream input = null;
        try {
            // Read before the stream is opened, so progress events raised by copy already have the
            // full size.
            total = source.getSize();
            input = openInput(source, position);
            copy(input, target, SftpClient.readBuffer(client));
        } catch (ProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            IOTools.close(input);
        }
        // Sent after the input stream was closed in finally, and only if copy succeeded.
        SftpClient.dispatchEvent(client, new DownloadInfo(client, source.getPath(), source.getName(), bytesTransferred, startTime, endTime));
    }

    /**
     * Copies a local file into a remote one from the given position.
     */
    public void moveFile(Request2 source, Request2 target, long position) throws ProtocolException {
        direction = TransferProgress.DIRECTION_WRITE;
        transfer(source, target, position, SftpClient.writeBuffer(client));
        fireUpload(target);
    }

    public void upload(InputStream source, Request2 target, long position) throws ProtocolException {
        direction = TransferProgress.DIRECTION_WRITE;
        // An InputStream gives no length, so the total is marked as unknown.
        total = -1;
        OutputStream output = null;
        try {
            output = openOutput(target, position);
            copy(source, output, SftpClient.writeBuffer(client));
        } catch (ProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            // Only the stream opened here is closed; the source stream stays open and belongs to
            // the caller.
            IOTools.close(output);
        }
        fireUpload(target);
    }

    /**
     * Shared by copyFile and moveFile; both endpoints open at the same position, so a resumed
     * transfer continues at the same offset in both files.
     */
    private void transfer(Request2 source, Request2 target, long position, byte[] buffer) throws ProtocolException {
        InputStream input = null;
        OutputStream output = null;
        try {
            total = source.getSize();
            input = openInput(source, position);
            output = openOutput(target, position);
            copy(input, output, buffer);
        } catch (ProtocolException e) {
            throw e;
        } catch (IOException e) {
            throw new ProtocolException(e.getMessage(), e);
        } finally {
            // Both streams are closed even when opening or copying failed; output is still null if
            // openOutput threw.
            IOTools.close(input);
            IOTools.close(output);
        }
    }

    private void fireUpload(Request2 target) {
        // For a target /home/a/x.txt the event gets /home/a as the path and x.txt as the name; a
        // target without a parent reports its own path.
        Request2 parent = target.getParent();
        SftpClient.dispatchEvent(client, new UploadInfo(client, parent != null ? parent.getPath() : target.getPath(),
                target.getName(), bytesTransferred, startTime, endTime));
    }

    /**
     * Tells the listeners how far the running transfer is.
     */
    protected void reportProgress() {
        SftpClient.dispatchEvent(client, new TransferProgress(client, client.getHost(), direction, bytesTransferred, total));
    }
}
