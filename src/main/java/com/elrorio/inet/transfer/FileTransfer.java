package com.elrorio.inet.transfer;

import com.elrorio.inet.Message;
import com.elrorio.inet.AbstractSerializer;
import com.elrorio.inet.codec.ConnectionInfo;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

/**
 * Provides file upload/download services.
 *
 */
public final class FileTransfer extends TransferTask {

    private static final String prefix;
    private MessageHandler handler;
    private File file;
    private static final String[] messages;
    static {
        prefix = decodeChars(toObfuscatedChars(""));
        messages = new String[]{decodeChars(toObfuscatedChars("")), decodeChars(toObfuscatedChars(""))};
    }

    /**
     * Creates FileTransfer with a remote file context and
     * a protocol message processor for file upload/download
     * messages.
     * 
     * @param context                   Remote file context.
     * @param handler                   Protocol message processor.
     * @throws IllegalArgumentException If context or handler is null.
     */
    public FileTransfer(MessageCodec context, MessageHandler handler) {
        super(context);
        Assert.notNull(handler);
        this.handler = handler;
    }

    public MessageHandler getHandler() {
        return handler;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        Assert.isTrue(file != null && file.exists() && file.isDirectory(), messages[1]);
        this.file = file;
    }

    public boolean isConfigured() {
        return super.isConfigured() && (file != null);
    }

    public void transfer(ConnectionInfo channel) throws IOException {
        boolean runonce = TransferTask.suspended;
        Assert.isValidState(isConfigured(), messages[0]);

        TransferSession session = new TransferSession(channel, buildPath(prefix), context);
        session.setDirectory(file);
        session.setWriteBufferSize(bufferSize);
        session.setListener(options);

        try {
            session.send(sharedMarker);

            for (;;) {
                Message response = session.receive();

                if (null == response) {
                    return;
                }

                AbstractSerializer processor = handler.getProcessor(response);

                if (processor != null) {
                    processor.process(response, session);
                }

                if (runonce) {
                    return;
                }
            }
        } finally {
            session.close();
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] toObfuscatedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'd');
        return chars;
    }

    // Decodes an encoded string constant with a repeating XOR key.
    private static String decodeChars(char[] chars) {
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char ch = chars[index];
            char key;
            switch (index % 5) {
                case 0: key = ']'; break;
                case 1: key = ' '; break;
                case 2: key = '\u000e'; break;
                case 3: key = '}'; break;
                default: key = 100;
            }

            chars[index] = (char) (ch ^ key);
        }

        return new String(chars).intern();
    }
}
