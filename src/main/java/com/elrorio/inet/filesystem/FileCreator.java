package com.elrorio.inet.filesystem;

import java.io.IOException;

/**
 * Creates a file by opening it with the create flag; closing it ends the request.
 */
public class FileCreator extends RemoteOutputStream {

    public FileCreator(Request2 file) throws IOException {
        super(create(file));
    }

    private static FileStream create(Request2 file) throws IOException {
        ConnectionOptions access = new ConnectionOptions();
        // Only open-or-create is set here, not the truncate flag RemoteOutputStream uses at offset
        // 0, and no seek is made.
        access.setWriteData(true);
        FileAttributes flags = new FileAttributes();
        flags.setOpenOrCreate(true);
        return file.openStream(flags, access);
    }
}
