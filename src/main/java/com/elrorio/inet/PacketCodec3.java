/*
 * Static helpers that write a FileEntry as two byte blocks followed by its attributes, and read
 * the same three parts back in the same order into a new FileEntry.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PacketCodec3 {
    public static void writePacket(FileEntry fileEntry, OutputStream outputStream) throws IOException {
        ByteBlock.writeBytes(fileEntry.getNameBytes(), outputStream);
        ByteBlock.writeBytes(fileEntry.getContentBytes(), outputStream);
        FileInfoCodec.write(fileEntry.getSource(), outputStream);
    }

    public static FileEntry readPacket(InputStream inputStream) throws IOException {
        byte[] directoryName = ByteBlock.readBytes(inputStream);
        byte[] fileName = ByteBlock.readBytes(inputStream);
        FileAttributes fileInfo = FileInfoCodec.read(inputStream);

        return new FileEntry(directoryName, fileName, fileInfo);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private PacketCodec3() {
    }
}
