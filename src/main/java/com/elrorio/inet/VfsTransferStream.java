/*
 * Wraps a VirtualFile for one session and account, tracking a read position, a write position and
 * running byte totals. read and write each fire a permission request carrying the current total
 * before transferring bytes, and dispatch a byte-count event afterwards. unbind closes both
 * streams and dispatches summary events with the totals. The factory used decides which streams
 * exist: openForRead leaves output null and openForWrite leaves input null, so only the matching
 * transfer method can be called.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ByteCountEvent;
import com.elrorio.inet.vfs.ByteCountNotice;
import com.elrorio.inet.vfs.FileOffsetRequest;
import com.elrorio.inet.vfs.FileRangeRequest;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads from and writes to a virtual file, firing permission checks and transfer events.
 */
public class VfsTransferStream extends BoundListener {
    /**
     * Caps a single read at 1048576 bytes, however large the request.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    private final Account account;
    private final VirtualFile file;
    private InputStream input;
    private final OutputStream output;
    private long readOffset;
    private long writeOffset;
    private Buffer buffer;
    private long bytesRead;
    private long bytesWritten;

    /**
     * The write offset is set to 0 because no output stream is opened.
     */
    public static VfsTransferStream openForRead(Session owner, Account account, VirtualFile file, long offset) throws IOException {
        return new VfsTransferStream(owner, account, file, file.getInputStream(offset), null, offset, 0);
    }

    public static VfsTransferStream openForWrite(Session owner, Account account, VirtualFile file, long offset) throws IOException {
        return new VfsTransferStream(owner, account, file, null, file.getOutputStream(offset), 0, offset);
    }

    public static VfsTransferStream openReadWrite(Session owner, Account account, VirtualFile file, long readOffset, long writeOffset) throws IOException {
        return new VfsTransferStream(owner, account, file, file.getInputStream(readOffset), file.getOutputStream(writeOffset), readOffset, writeOffset);
    }

    /**
     * Both offsets must be non-negative. The scratch buffer starts at 4096 bytes and grows only
     * when a read asks for more.
     */
    private VfsTransferStream(Session owner, Account account, VirtualFile file, InputStream input, OutputStream output, long readOffset, long writeOffset) {
        super(owner);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        this.input = input;
        this.output = output;
        Assert.greaterOrEqual(readOffset, 0L, messages[0]);
        this.readOffset = readOffset;
        Assert.greaterOrEqual(writeOffset, 0L, messages[0]);
        this.writeOffset = writeOffset;
        buffer = new Buffer(4096);
    }

    public VirtualFile getFile() {
        return file;
    }

    /**
     * When offset differs from the current position, the input is closed and reopened at offset,
     * so reads may move in either direction. len is clamped to BUFFER_SIZE, so a request for
     * 3000000 bytes reads at most 1048576, and input.read may return fewer. The result is a new
     * array sized to the bytes actually read, or null at end of file. The scratch buffer is reused
     * by later calls.
     */
    public byte[] read(long offset, int len) throws IOException, PermissionException {
        if (readOffset != offset) {
            input.close();
            input = file.getInputStream(offset);
            readOffset = offset;
        }
        // A PermissionException here stops the read before any bytes are taken; the total it
        // carries excludes this call.
        checkRead();
        if (len > BUFFER_SIZE)
            len = BUFFER_SIZE;
        // The buffer is enlarged to len when it is shorter and is never shrunk, so one large read
        // keeps it large.
        if (buffer.getLength() < len)
            buffer.setLength(len);
        int n = input.read(buffer.getBuffer(), 0, len);
        if (n == -1)
            return null;
        readOffset += n;
        bytesRead += n;
        byte[] data = new byte[n];
        System.arraycopy(buffer.getBuffer(), 0, data, 0, data.length);
        new ByteCountEvent(owner, account, file, data.length, true).dispatch();
        return data;
    }

    /**
     * Data must start at or before the current write position, and a gap ahead of it raises an
     * IOException. Bytes already written are skipped: with writeOffset 100, offset 90 and 25
     * bytes, skip is 10 and the last 15 bytes are written, moving writeOffset to 115. Data lying
     * wholly before writeOffset writes nothing and fires no event.
     */
    public void write(long offset, byte[] data) throws IOException, PermissionException {
        checkWrite();
        if (writeOffset < offset)
            throw new IOException(messages[1]);
        int skip = (int)(writeOffset - offset);
        int n = data.length - skip;
        if (n <= 0)
            return;
        output.write(data, skip, n);
        writeOffset += n;
        bytesWritten += n;
        new ByteCountNotice(owner, account, file, data.length, true).dispatch();
    }

    /**
     * Streams are closed before super.unbind. Afterwards a summary event is dispatched only for
     * each stream that exists, carrying bytesRead or bytesWritten.
     */
    public void unbind() {
        IOTools.close(input);
        IOTools.close(output);
        super.unbind();
        if (input != null)
            new OffsetEvent(owner, account, file, bytesRead, true).dispatch();
        if (output != null)
            new SeekEvent(owner, account, file, bytesWritten, true).dispatch();
    }

    /**
     * Fires a request that may throw PermissionException to veto the read, passing the bytes read
     * so far.
     */
    private void checkRead() throws PermissionException {
        new FileOffsetRequest(owner, account, file, bytesRead).fire();
    }

    /**
     * Fires a request that may throw PermissionException to veto the write, passing the bytes
     * written so far.
     */
    private void checkWrite() throws PermissionException {
        new FileRangeRequest(owner, account, file, bytesWritten).fire();
    }

    private static char[] toXorChars(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 85;
        }
        return chars;
    }

    /**
     * XORs each char with one of five constants chosen by index mod 5 and interns the result.
     */
    private static String fromXorChars(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 45;
                    break;
                case 1:
                    chars[i] ^= 109;
                    break;
                case 2:
                    chars[i] ^= 35;
                    break;
                case 3:
                    chars[i] ^= 86;
                    break;
                default:
                    chars[i] ^= 85;
            }
        }
        return new String(chars).intern();
    }

    /**
     * messages[0] labels the offset assertions in the constructor; messages[1] is the IOException
     * text in write.
     */
    private static final String[] messages = new String[]{
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };
}
