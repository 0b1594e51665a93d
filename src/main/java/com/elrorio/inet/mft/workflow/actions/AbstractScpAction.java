package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.transfer.FileTransferClient;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Base of the actions that copy a file over SCP: the SSH settings of {@link AbstractSshAction}
 * (host, port, user, password, private key) and a client whose log goes to the debug file.
 */
public abstract class AbstractScpAction extends AbstractSshAction {

    /**
     * The client always gets a log stream of its own: the debug file with logging on when one is
     * set, otherwise a stream that discards everything.
     */
    protected FileTransferClient createScp() throws IOException {
        FileTransferClient client = new FileTransferClient(getSshParameters());
        PrintStream out = createDebugStream();
        if (out != null) {
            client.setLogStream(out);
            client.setLogging(true);
        } else {
            // the actions close the client's log stream when done: never hand them System.out
            client.setLogStream(new PrintStream(OutputStream.nullOutputStream()));
        }
        return client;
    }
}
