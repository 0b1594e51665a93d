package com.elrorio.inet;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.ftp2.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies text replacing each line separator <code>from</code> by the line
 * separator <code>to</code>.
 */
class ConvertingTextCopier extends TextCopier {

    private final String from;
    private final String to;

    /** chars read but not written yet: the text after the last separator found */
    private final StringBuffer pending = new StringBuffer();

    ConvertingTextCopier(Transfer transfer, Reader reader, Writer writer, TransferListener listener,
            String from, String to, int chunkSize) {
        super(transfer, reader, writer, listener, chunkSize);
        this.from = from;
        this.to = to;
    }

    protected void write(char[] buffer, int count) throws IOException {
        // An empty separator would match at every index and never advance, so the text passes
        // unchanged.
        if (from.length() == 0) {
            super.write(buffer, count);
            return;
        }
        pending.append(buffer, 0, count);
        int start = 0;
        int index;
        // Replaces each complete separator found in the buffered text.
        while ((index = pending.indexOf(from, start)) != -1) {
            writer.write(pending.substring(start, index));
            writer.write(to);
            start = index + from.length();
        }
        // keep the tail that may begin a separator completed by the next chunk
        int keep = Math.min(from.length() - 1, pending.length() - start);
        // E.g. from "\r\n" and pending "ab\r": keep is 1, so "ab" is written and "\r" waits.
        int end = pending.length() - keep;
        writer.write(pending.substring(start, end));
        // Only the held-back tail stays buffered.
        pending.delete(0, end);
    }

    protected void finish() throws IOException {
        // A held tail that never completed a separator is written as is.
        writer.write(pending.toString());
        pending.setLength(0);
    }
}
