/*
 * Buffer backed by a temporary file opened as a RandomAccessFile. It keeps separate read and write
 * indexes, and each operation first seeks to its own index, so interleaved reads and writes do not
 * disturb each other's position. close releases the file handle and deletes the file. As
 * fallbacks, finalize also calls close, and the constructor marks the file for deletion on exit.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Buffer implementation that uses the file system as storage.
 *
 * @see Buffer
 */
public class FileBuffer implements Buffer {
    private final File file;
    private final RandomAccessFile data;
    /**
     * Position of the next byte to read.
     */
    private long readIndex;
    /**
     * Position of the next byte to write, which is also the logical end of the data.
     */
    private long writeIndex;
    private static final String[] messages = { unscramble(toScrambledChars("")), unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")), unscramble(toScrambledChars("")) };

    public FileBuffer() throws IOException {
        file = File.createTempFile(messages[3], messages[1]);
        // This is a backup that removes the file at JVM exit if close never runs.
        file.deleteOnExit();
        data = new RandomAccessFile(file, messages[2]);
    }

    public int read() throws IOException {
        // The seek is needed because writes move the shared file pointer.
        data.seek(readIndex);
        int ret = data.read();
        // At end of file, -1 is returned and the index stays put.
        if (ret != -1) {
            ++readIndex;
        }
        return ret;
    }

    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    public int read(byte[] buff, int pos, int count) throws IOException {
        data.seek(readIndex);
        // The read may return fewer than count bytes, so the index advances by the actual count.
        int ret = data.read(buff, pos, count);
        if (ret != -1) {
            readIndex += ret;
        }
        return ret;
    }

    public long available() {
        return writeIndex - readIndex;
    }

    public long getReadIndex() {
        return readIndex;
    }

    public void setReadIndex(long pos) {
        // The allowed range is 0 to writeIndex - 1, so every call fails while nothing is written.
        // Example: with writeIndex 5, positions 0–4 are accepted.
        Assert.inRangeInclusive(pos, 0L, writeIndex - 1L, messages[0]);
        readIndex = pos;
    }

    public void write(int octet) throws IOException {
        data.seek(writeIndex);
        // RandomAccessFile.write(int) stores only the low 8 bits of octet.
        data.write(octet);
        ++writeIndex;
    }

    public void write(byte[] buff) throws IOException {
        write(buff, 0, buff.length);
    }

    public void write(byte[] buff, int pos, int count) throws IOException {
        data.seek(writeIndex);
        data.write(buff, pos, count);
        // Writing past the current file length extends the file.
        writeIndex += count;
    }

    public long getWriteIndex() {
        return writeIndex;
    }

    public void resetWrite() {
        // Only the index is reset. The file keeps its length and old bytes, and later writes
        // overwrite from position 0.
        writeIndex = 0;
    }

    public void close() {
        // Closing first lets delete succeed on systems that refuse to delete a file still open.
        IOTools.close(data);
        file.delete();
    }

    protected void finalize() throws Throwable {
        // If the object is collected without an explicit close, this still releases the handle and
        // removes the file.
        close();
        super.finalize();
    }

    /**
     * Returns the string's characters and XORs the character with a fixed key only when there is
     * exactly one.
     */
    private static char[] toScrambledChars(String payload) {
        char[] scrambled = payload.toCharArray();
        if (scrambled.length == 1) {
            int n = 0;
            scrambled[n] = (char)(scrambled[n] ^ '\u0010');
        }
        return scrambled;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String unscramble(char[] scrambled) {
        int n = scrambled.length;
        int c0 = 0;
        while (c0 < n) {
            char c;
            c = scrambled[c0];
            int n2 = switch (c0 % 5) {
                default -> 16;
                case 0 -> 120;
                case 1 -> 125;
                case 2 -> 9;
                case 3 -> 43;
            };
            scrambled[c0] = (char)(c ^ n2);
            ++c0;
            n = n;
        }
        return new String(scrambled).intern();
    }
}
