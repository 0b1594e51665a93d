/*
 * Uploads local files and whole directory trees over a TransferSession opened on the given
 * channel. transfer checks the configuration, opens the session on the path from buildPath, checks
 * the peer's first reply, sends an optional timestamp for the first file and a SimpleReply
 * carrying the task name, then walks the files array. writeEntry and writeDirectory call each
 * other recursively: directories are opened with a SimpleReply and closed with an EndOfDirectory,
 * and files are sent as a NamedOffset, their bytes, then the shared marker. Each sendAndReceive
 * reply goes through checkResponse before the next step.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.EndOfDirectory;
import com.elrorio.inet.NamedOffset;
import com.elrorio.inet.SimpleReply;
import com.elrorio.inet.codec.ConnectionInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads local files and directories.
 *
 */
public final class DirectoryTransfer extends TransferTask {

    private static final String prefix;
    /**
     * Top-level entries to upload; null until setFiles is called, which keeps isConfigured false.
     */
    private File[] files;
    private static final String messages;
    static {
        messages = decodeChars(toObfuscatedChars(""));
        prefix = decodeChars(toObfuscatedChars(""));
    }

    /**
     * Creates DirectoryTransfer with a remote file context.
     * 
     * @param context                   Remote file context.
     * @throws IllegalArgumentException If the context is null.
     */
    public DirectoryTransfer(MessageCodec context) {
        super(context);
    }

    /**
     * Returns a copy, so callers cannot change the array that transfer walks; throws
     * NullPointerException if setFiles was never called.
     */
    public File[] getFiles() {
        return files.clone();
    }

    /**
     * Rejects null, then keeps a copy of the array; the File objects themselves are shared with
     * the caller.
     */
    public void setFiles(File[] files) {
        Assert.notNull(files);
        this.files = files.clone();
    }

    public boolean isConfigured() {
        return (super.isConfigured() && (files != null));
    }

    public void transfer(ConnectionInfo channel) throws IOException {
        // Snapshot of the shared static flag taken at entry; when it is set, the loop below
        // returns after the first entry.
        boolean runonce = TransferTask.suspended;
        Assert.isValidState(isConfigured(), messages);

        TransferSession session = new TransferSession(channel, buildPath(prefix), context);
        session.setReadBufferSize(bufferSize);
        session.setListener(options);

        try {
            session.checkResponse(session.receive());

            // The first file's timestamp is sent before the target is named; an empty array throws
            // ArrayIndexOutOfBoundsException here, and the finally block still closes the session.
            long offset = files[0].lastModified();
            writeOffset(offset, session);

            SimpleReply directory = new SimpleReply(name);
            session.checkResponse(session.sendAndReceive(directory));

            for (int i = 0; i < files.length; i++) {
                writeEntry(files[i], session);

                if (runonce) {
                    return;
                }
            }
        } finally {
            // Runs on success and on any exception above, so the session is never left open by
            // this method.
            session.close();
        }
    }

    private void writeEntry(File file, TransferSession session) throws IOException {
        writeOffset(file.lastModified(), session);

        if (file.isDirectory()) {
            writeDirectory(file, session);

            if (!TransferTask.suspended) {
                return;
            }
        }

        writeFile(file, session);
    }

    private void writeDirectory(File file, TransferSession session) throws IOException {
        boolean runonce = TransferTask.suspended;
        SimpleReply directory = new SimpleReply(file.getName());
        session.checkResponse(session.sendAndReceive(directory));

        // Children are visited in the order File.listFiles returns them, which is not specified.
        File[] files = file.listFiles();

        for (int i = 0; i < files.length; i++) {
            writeEntry(files[i], session);

            if (runonce) {
                break;
            }
        }

        // Ends the level opened by the SimpleReply above, so later entries belong to the parent
        // directory.
        EndOfDirectory return_ = new EndOfDirectory();
        session.checkResponse(session.sendAndReceive(return_));
    }

    private void writeFile(File file, TransferSession session) throws IOException {
        // Announces the name and the length in bytes, for example 1024 for a 1024-byte file,
        // before any body bytes are sent.
        NamedOffset offset = new NamedOffset(file.getName(), file.length());
        session.checkResponse(session.sendAndReceive(offset));

        InputStream in = new FileInputStream(file);
        session.setRemoteName(file.getName());

        try {
            // The byte count comes from available(), which for a fresh FileInputStream normally
            // matches the file length; the shared marker then ends the body.
            session.sendStream(in, in.available());
            session.checkResponse(session.sendAndReceive(sharedMarker));
        } finally {
            IOTools.close(in);
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toObfuscatedChars(String value) {
        // A one-char value has that char XORed with 'M'; values of any other length are returned
        // unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'M');
        return chars;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decodeChars(char[] chars) {
        // Each char is XORed in place with a key chosen by index % 5, so positions 0, 5 and 10
        // share a key; the result is interned.
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            char key;
            switch (index % 5) {
                case 0: key = 'n'; break;
                case 1: key = 'c'; break;
                case 2: key = 'O'; break;
                case 3: key = 'f'; break;
                default: key = 77;
            }

            chars[index] = (char) (ch ^ key);
        }

        return new String(chars).intern();
    }
}
