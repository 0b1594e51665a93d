/*
 * Six boolean flags mapped one-to-one onto bits of a 32-bit word. readFrom builds an instance from
 * a word on the stream, and writeTo writes toBits back. fromConfig and writeFor derive the flags
 * from FileAttributes and ConnectionOptions, and toAttributes and toSettings map them back.
 * setAttributes enforces that the system and archive flags each require hidden. readFrom may flip
 * the global Event.flowSwitch, depending on RecordSet.counter.
 */
package com.elrorio.inet;

import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferFlags {

    /**
     * Each constant is a distinct single bit, so the flags combine with OR; for example, readable,
     * writable and hidden together give 0x0B.
     */
    protected static final int FLAG_READABLE   =  0x01;
    protected static final int FLAG_WRITABLE   =  0x02;
    protected static final int FLAG_EXECUTABLE =  0x04;
    protected static final int FLAG_HIDDEN     =  0x08;
    protected static final int FLAG_SYSTEM     =  0x10;
    protected static final int FLAG_ARCHIVE    =  0x20;
    /**
     * All flags start false, so a new instance encodes as 0.
     */
    protected boolean readable = false;
    protected boolean writable = false;
    protected boolean executable = false;
    protected boolean hidden = false;
    protected boolean system = false;
    protected boolean archive = false;

    public TransferFlags() {

    }

    /**
     * Bits above 0x20 are ignored, so 0x41 decodes the same way as 0x01.
     */
    public static TransferFlags readFrom(InputStream in) throws IOException {
        // A non-zero counter snapshot flips Event.flowSwitch once, after all the flags are parsed.
        int flowFlag = RecordSet.counter;
        TransferFlags flags = new TransferFlags();
        int bits = UnsignedInt.readInt(in);
        flags.setReadable((bits & FLAG_READABLE) != 0);
        flags.setWritable((bits & FLAG_WRITABLE) != 0);
        flags.setExecutable((bits & FLAG_EXECUTABLE) != 0);
        // A word with system or archive set but hidden clear, such as 0x10, makes setAttributes
        // throw IllegalArgumentException, so such input is rejected.
        flags.setAttributes((bits & FLAG_HIDDEN) != 0,
                            (bits & FLAG_SYSTEM) != 0,
                            (bits & FLAG_ARCHIVE) != 0);
        if (flowFlag != 0) {
            Event.flowSwitch = !Event.flowSwitch;
        }
        return flags;
    }

    public static void writeFor(FileAttributes attributes, ConnectionOptions config, OutputStream out) throws IOException {
        TransferFlags flags = fromConfig(attributes, config);
        flags.writeTo(out);
    }

    protected static TransferFlags fromConfig(FileAttributes attributes, ConnectionOptions config) {
        Assert.notNull(attributes);
        Assert.notNull(config);
        // Hidden is set for any of the three creation modes. System comes only from
        // create-truncate and archive only from create-new, so each implies hidden and
        // setAttributes cannot throw here.
        boolean hidden = attributes.isCreateNew() || attributes.isCreateTruncate() || attributes.isOpenOrCreate();
        boolean system = attributes.isCreateTruncate();
        boolean archive = attributes.isCreateNew();
        TransferFlags flags = new TransferFlags();
        flags.setAttributes(hidden, system, archive);
        flags.setReadable(config.isReadData());
        flags.setWritable(config.isWriteData());
        // The executable flag carries the config's append-data setting, and toSettings maps it
        // back to the same place.
        flags.setExecutable(config.isAppendData());
        return flags;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean getReadable() {
        return readable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean getWritable() {
        return writable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public boolean getExecutable() {
        return executable;
    }

    /**
     * Hidden is assigned before the checks. If a check throws, hidden already holds its new value
     * while system and archive may keep old ones. For example, a call with (false, true, false) on
     * an instance that has hidden=true leaves hidden=false and system unchanged.
     */
    public void setAttributes(boolean hidden, boolean system, boolean archive) {
        this.hidden = hidden;
        if (system && !this.hidden) {
            throw new IllegalArgumentException(strings[1]);
        }
        this.system = system;
        // This check uses the hidden value just assigned, not an earlier one.
        if (archive && !this.hidden) {
            throw new IllegalArgumentException(strings[0]);
        }
        this.archive = archive;
    }

    public boolean getHidden() {
        return hidden;
    }

    public boolean getSystem() {
        return system;
    }

    public boolean getArchive() {
        return archive;
    }

    /**
     * The word is written through UnsignedInt, the counterpart of the readInt call in readFrom.
     */
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        UnsignedInt bits = new UnsignedInt(toBits());
        bits.writeTo(out);
    }

    /**
     * For example, readable, writable, hidden and system give 0x01 | 0x02 | 0x08 | 0x10 = 0x1B
     * (27).
     */
    protected int toBits() {
        int bits = 0;
        if (getReadable()) {
            bits |= FLAG_READABLE;
        }
        if (getWritable()) {
            bits |= FLAG_WRITABLE;
        }
        if (getExecutable()) {
            bits |= FLAG_EXECUTABLE;
        }
        if (getHidden()) {
            bits |= FLAG_HIDDEN;
        }
        if (getSystem()) {
            bits |= FLAG_SYSTEM;
        }
        if (getArchive()) {
            bits |= FLAG_ARCHIVE;
        }
        return bits;
    }

    /**
     * Maps executable to append, hidden to open-or-create, system to truncate-existing, and
     * archive to create-new. Readable and writable are carried only by toSettings.
     */
    public FileAttributes toAttributes() {
        FileAttributes attributes = new FileAttributes();
        attributes.setAppendData(getExecutable());
        attributes.setOpenOrCreate(getHidden());
        attributes.setTruncateExisting(getSystem());
        attributes.setCreateNew(getArchive());
        return attributes;
    }

    /**
     * Returns a new ConnectionOptions holding the read, write and append flags.
     */
    public ConnectionOptions toSettings() {
        ConnectionOptions config = new ConnectionOptions();
        config.setReadData(readable);
        config.setWriteData(writable);
        config.setAppendData(executable);
        return config;
    }

    /**
     * The two setAttributes failure messages: [1] is for system without hidden, and [0] is for
     * archive without hidden.
     */
    private static final String[] strings = decode(new String[] {
        /* [0] */ "",
        /* [1] */ "",
    });
    private static char[] toKeyChars(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] ^= 96;
        }
        return key;
    }

    private static final String[] decode(String[] strings) {
        for (int x = strings.length; x-- > 0; strings[x] = decodeString(toKeyChars(strings[x])));
        return strings;
    }

    /**
     * Keys cycle 40, 45, 35, 39, 96 by i % 5, and a single-char input was already XORed with 96.
     */
    private static String decodeString(char[] chars) {
        final int len = chars.length;
        for (int i = 0; i < len; i++) {
            final char ch = chars[i];
            int key;
            switch (i % 5) {
            case 0 : key = 40; break;
            case 1 : key = 45; break;
            case 2 : key = 35; break;
            case 3 : key = 39; break;
            default : key = 96; break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars).intern();
    }

}
