/*
 * Base for packet writers: it keeps a running byte count, a scratch buffer that starts at 32768
 * bytes and grows on demand, and the key, cipher and MAC for subclasses to use. The public getter
 * and setters synchronize on the writer, and the setters pass each argument to Assert.notNull
 * before storing it. The key, cipher and MAC stay null until set.
 */
package com.elrorio.inet;

import com.elrorio.inet.io.SequenceCounter;
import com.elrorio.util.Assert;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public abstract class PacketWriter
{
    private final static int BUFFER_SIZE = 32768;
    protected final static int WORD_LENGTH = 4;
    protected final static int STEP = 1;
    protected final SequenceCounter helper = new SequenceCounter();
    protected AbstractCipher key = null;
    protected Cipher cipher = null;
    protected Mac mac = null;
    protected long byteCount = 0;
    protected byte[] buffer = new byte[BUFFER_SIZE];

    public synchronized long getByteCount()
    {
        return byteCount;
    }

    public synchronized void setKey(final AbstractCipher key)
    {
        Assert.notNull(key);
        this.key = key;
    }

    public synchronized void setCipher(final Cipher cipher)
    {
        Assert.notNull(cipher);
        this.cipher = cipher;
    }

    public synchronized void setMac(final Mac mac)
    {
        Assert.notNull(mac);
        this.mac = mac;
    }

    /**
     * Returns at once while capacity is below the current length. Otherwise it replaces the buffer
     * with one of exactly capacity bytes that holds the old contents.
     */
    protected void ensureCapacity(final int capacity)
    {
        if (capacity < buffer.length) return;
        final byte[] newBuffer = new byte[capacity];
        System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        buffer = newBuffer;
    }

    // Feeds the low 32 bits of the value into the MAC, most significant byte first.
    protected void updateMac(final long value)
    {
        // mac must already have been set through setMac before this is called.
        mac.update((byte) ((value >> 24) & 0xff));
        mac.update((byte) ((value >> 16) & 0xff));
        mac.update((byte) ((value >> 8) & 0xff));
        mac.update((byte) (value & 0xff));
    }
}
