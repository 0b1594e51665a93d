/*
 * Builds the transfer objects of the file transfer client, and every one of them gets the single
 * MessageCodec this factory builds from seven message codecs. createFileTransfer also builds a
 * fresh MessageHandler on each call. That handler maps message classes to the seven processors
 * listed there, so the receiving transfer can look up how to handle each incoming message.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractSerializer;
import com.elrorio.inet.ClassBoundMessageWriter;
import com.elrorio.inet.ClassLoadingTask;
import com.elrorio.inet.DeleteCommand;
import com.elrorio.inet.EndMarkerMessageCodec;
import com.elrorio.inet.ErrorResponseHandler2;
import com.elrorio.inet.FileSaveHandler;
import com.elrorio.inet.LineTextCodec;
import com.elrorio.inet.LocalFileCreator;
import com.elrorio.inet.MessageCodec4;
import com.elrorio.inet.PackageInstaller;
import com.elrorio.inet.SizedCommandCodec;
import com.elrorio.inet.TextLineCodec;
import com.elrorio.inet.TextMessageSerializer;
import com.elrorio.inet.TimeRangeCodec;
import com.elrorio.inet.ZeroByteSerializer;

/**
 * Makes the transfers of a {@link FileTransferClient}, all sharing the codec of
 * the secure copy messages.
 */
final class TransferCommandFactory {

    /**
     * One codec per factory, shared by every transfer it creates, so all of them read and write
     * messages with the same set of codecs.
     */
    private final MessageCodec codec = new MessageCodec(new MessageCodec4[] {
        new ZeroByteSerializer(),
        new LineTextCodec(),
        new TextLineCodec(),
        new SizedCommandCodec(),
        new DeleteCommand(),
        new EndMarkerMessageCodec(),
        new TimeRangeCodec()
    });

    OutputStreamTransfer createOutputStreamTransfer() {
        return new OutputStreamTransfer(codec);
    }

    InputStreamTransfer createInputStreamTransfer() {
        return new InputStreamTransfer(codec);
    }

    DirectoryTransfer createDirectoryTransfer() {
        return new DirectoryTransfer(codec);
    }

    /**
     * @return a transfer that receives files and directories, with a processor
     *         for each message the sending side may give
     */
    FileTransfer createFileTransfer() {
        // MessageHandler keys each processor by its getType(), so if two of these report the same
        // type, the later one in this array replaces the earlier one.
        return new FileTransfer(codec, new MessageHandler(new AbstractSerializer[] {
            new ClassLoadingTask(),
            new ErrorResponseHandler2(),
            new TextMessageSerializer(),
            new FileSaveHandler(),
            new LocalFileCreator(),
            new PackageInstaller(),
            new ClassBoundMessageWriter()
        }));
    }
}
