package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PacketCodec3 {
    public static void writePacket(FileEntry fileEntry, OutputStream outputStream) throws IOException {
        ByteBlock.writeBytes(fileEntry.getDirectoryName(), outputStream);
        ByteBlock.writeBytes(fileEntry.getFileName(), outputStream);
        FileInfoCodec.write(fileEntry.getFileInfo(), outputStream);
    }

    public static FileEntry readPacket(InputStream inputStream) throws IOException {
        byte[] directoryName = ByteBlock.readBytes(inputStream);
        byte[] fileName = ByteBlock.readBytes(inputStream);
        FileAttributes fileInfo = FileInfoCodec.read(inputStream);

        return new FileEntry(directoryName, fileName, fileInfo);
    }

    private PacketCodec3() {
    }
}
