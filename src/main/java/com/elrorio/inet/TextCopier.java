package com.elrorio.inet;

import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.ftp2.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies text from a reader to a writer in chunks, telling the listener of a
 * {@link Transfer} about each chunk.
 */
class TextCopier {

    protected final Transfer transfer;
    protected final Reader reader;
    protected final Writer writer;
    protected final TransferListener listener;
    protected final int chunkSize;

    TextCopier(Transfer transfer, Reader reader, Writer writer, TransferListener listener, int chunkSize) {
        this.transfer = transfer;
        this.reader = reader;
        this.writer = writer;
        this.listener = listener;
        this.chunkSize = chunkSize;
    }

    /**
     * Copies until the end of the reader and flushes the writer.
     *
     * @return the number of characters read
     */
    public long copy() throws IOException {
        // chunkSize must not be negative, or this line throws NegativeArraySizeException.
        char[] buffer = new char[chunkSize];
        long total = 0L;
        int count;
        // A read may return fewer chars than chunkSize. Only count chars are passed on.
        while ((count = reader.read(buffer)) != -1) {
            write(buffer, count);
            // The total is a long, so texts of more than Integer.MAX_VALUE chars still count
            // correctly.
            total += count;
            // Reported after each chunk is written. For example, chunks of 4096 and 100 report
            // totals of 4096 and 4196.
            listener.dataTransferred(transfer, count, total);
        }
        // finish runs before the flush so that text held back at the end is flushed too.
        finish();
        writer.flush();
        return total;
    }

    /**
     * Writes the chars just read.
     */
    protected void write(char[] buffer, int count) throws IOException {
        // Subclasses may override this. The total still counts the chars read, not the chars
        // written.
        writer.write(buffer, 0, count);
    }

    /**
     * Writes what is still held back at the end of the text.
     */
    protected void finish() throws IOException {
    }
}
