package com.elrorio.util;

/**
 * Lists a file by its name only.
 */
public final class NameFormat implements FileInfoFormat {

    public String format(FileInfo info) {
        Assert.notNull(info);
        return info.getName();
    }
}
