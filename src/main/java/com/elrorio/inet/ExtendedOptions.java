/*
 * Extends TransferFlags with one more flag, carried in bit 0x40 of the flag word. readFrom4
 * unpacks an unsigned int into read, write and execute bits (1, 2, 4), three attribute bits (8,
 * 0x10, 0x20) and the extended bit. toBits packs them back with the extended bit OR'd in.
 * fromOptions builds the same flags from file attributes and connection options, and toAttributes
 * maps the extended flag back to text mode.
 */
package com.elrorio.inet;

import com.elrorio.inet.filesystem.ConnectionOptions;
import com.elrorio.inet.filesystem.FileAttributes;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtendedOptions extends TransferFlags {
    protected static final int EXTENDED_BIT = 0x40;

    protected boolean extended = false;

    public static TransferFlags readFrom4(InputStream inputStream) throws IOException {
        ExtendedOptions transferOptions = new ExtendedOptions();
        // Example: the flag word 0x45 gives readable, executable and extended set, with writable
        // and all three attribute bits clear.
        int flags = UnsignedInt.readInt(inputStream);
        transferOptions.setReadable((flags & 1) != 0);
        transferOptions.setWritable((flags & 2) != 0);
        transferOptions.setExecutable((flags & 4) != 0);
        transferOptions.setAttributes(
                (flags & 8) != 0,
                (flags & 0x10) != 0,
                (flags & 0x20) != 0);
        transferOptions.setExtended((flags & EXTENDED_BIT) != 0);
        return transferOptions;
    }

    public static void writeTo(FileAttributes fileAttributes, ConnectionOptions options,
                               OutputStream outputStream) throws IOException {
        fromOptions(fileAttributes, options).writeTo(outputStream);
    }

    protected static TransferFlags fromOptions(FileAttributes fileAttributes, ConnectionOptions connectionOptions) {
        Assert.notNull(fileAttributes);
        Assert.notNull(connectionOptions);
        // The attribute triple comes from the file attributes: the first is set for any create or
        // open-or-create mode, the second only for create-truncate, and the third only for
        // create-new. Read, write and execute come from the connection options instead.
        boolean readable = fileAttributes.isCreateNew() || fileAttributes.isCreateTruncate() || fileAttributes.isOpenOrCreate();
        boolean writable = fileAttributes.isCreateTruncate();
        boolean executable = fileAttributes.isCreateNew();
        ExtendedOptions transferOptions = new ExtendedOptions();
        transferOptions.setAttributes(readable, writable, executable);
        transferOptions.setReadable(connectionOptions.isReadData());
        transferOptions.setWritable(connectionOptions.isWriteData());
        transferOptions.setExecutable(connectionOptions.isAppendData());
        // Text mode becomes the extended flag, so toBits adds 0x40 for text-mode files.
        transferOptions.setExtended(fileAttributes.isTextMode());
        return transferOptions;
    }

    public boolean isExtended() {
        return extended;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    protected int toBits() {
        // The superclass packs the base bits first; with extended false the result equals the
        // superclass value.
        int flags = super.toBits();
        if (isExtended()) {
            flags |= EXTENDED_BIT;
        }
        return flags;
    }

    public FileAttributes toAttributes() {
        // The superclass builds the attributes, then text mode is overwritten from the extended
        // flag, mirroring what fromOptions does.
        FileAttributes attributes = super.toAttributes();
        attributes.setTextMode(isExtended());
        return attributes;
    }
}
