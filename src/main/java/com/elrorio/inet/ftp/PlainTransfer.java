/*
 * Binary copy loop. It fills a buffer sized by the session, writes each chunk unchanged, and
 * raises progress events based on the bytes copied so far.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.TransferProgressEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

/**
 * Binary transfer: copies the bytes as they are and reports progress.
 */
class PlainTransfer extends StreamTransfer {

    public PlainTransfer(ClientConfig session) {
        // Type 2 is the binary transfer type.
        super(session, 2);
    }

    public long transfer(InputStream in, OutputStream out, String path, int direction, long fileSize, long offset)
            throws FtpClientException {
        try {
            byte[] buffer = new byte[session.getBufferSize()];
            long bytes = 0L;
            // An event fires each time another interval's worth of bytes has been copied. With an
            // interval of 1000 and reads of 4096 bytes, the first chunk fires at 4096 and the next
            // threshold becomes 5096.
            long nextPause = ClientConfig.getProgressInterval(session);
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (ClientConfig.isAborted(session))
                    break;
                out.write(buffer, 0, count);
                bytes += count;
                if (bytes >= nextPause && session.hasProgressListeners()) {
                    // Reported positions add offset, so a resumed transfer counts from where it
                    // started in the file.
                    session.fireProgress(new TransferProgressEvent(this, path, path, direction, bytes + offset, fileSize));
                    nextPause = bytes + ClientConfig.getProgressInterval(session);
                }
            }
            out.flush();
            session.fireProgress(new TransferProgressEvent(this, path, path, direction, bytes + offset, fileSize));
            return bytes;
        } catch (IOException ex) {
            if (ex instanceof SSLHandshakeException)
                return 0;
            throw new FtpClientException(ex.getMessage(), ex);
        }
    }
}
