/*
 * A worker thread that takes remote file entries from a shared task queue and either downloads
 * each remote file into a local directory or uploads the matching local file to the remote
 * directory, depending on the transfer mode given at construction. The constructor copies settings
 * from the parent client and opens its own connection through the connection profile. It registers
 * itself as that connection's listener, so progress callbacks keep the byte counters current.
 * run() loops until the queue yields null, retrying a failed entry while the attempt count allows,
 * and reports each completed transfer back to the parent.
 */
package com.elrorio;

import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class DownloadThread extends InterruptibleThread implements EventVisitor {

    ConnectionProfile connection = null;
    File localDir = null;
    int index = -1;
    TaskQueue queue = null;
    FileClientApi client = null;
    /**
     * Upper bound for the attempt counter in run(). Counting starts at 1 and the loop needs
     * attempts < retries, so a value of 3 allows two attempts and 1 or less allows none.
     */
    int retries;
    /**
     * A value of 1 takes the download branch in run() and any other value takes the upload branch,
     * but completions are reported only for 1 and 0.
     */
    private int transferMode;
    /**
     * Copied from parent.getMode(). For entries not matched by pattern it picks the client
     * setting: 0 turns passive on, 1 selects ASCII and anything else selects binary.
     */
    int overwriteMode = -1;
    /**
     * Set only when the parent's label is non-blank; entries whose extension matches it are always
     * transferred in ASCII.
     */
    String pattern = null;
    /**
     * When 0, the remote file's timestamp is copied onto the local file after each successful
     * transfer.
     */
    int preserveDates;
    FileTransferClient eventSink = null;
    /**
     * Updated by the progress callbacks and captured in each TransferEntry sent to the parent.
     */
    long transferredBytes = 0;
    long totalBytes = 0;
    /**
     * Set only when run() leaves the queue loop without a TransferException.
     */
    boolean finished = false;
    private static final String[] strings = new String[] {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars("")),
    };

    /**
     * Each worker gets a connection of its own from the profile, and FtpException from
     * createConnection propagates to the caller. The thread name is strings[5] followed by
     * index+1, so index 0 yields a name ending in 1.
     */
    public DownloadThread(TaskQueue queue, int index, int transferMode, FileTransferClient parent, ConnectionProfile connection, File localDir) throws FtpException{
        super(queue,strings[5] + (index+1));
        this.queue = queue;
        this.index = index;
        this.transferMode = transferMode;
        this.connection = connection;
        this.localDir = localDir;
        this.client = this.connection.createConnection();
        this.client.setEnabled(parent.getEnabled());
        // Without this registration the onEvent callbacks would never fire and the byte counters
        // would stay at 0.
        this.client.addListener(this);
        this.overwriteMode = parent.getMode();
        retries = parent.getRetryCount();
        if (parent.getLabel()!=null && parent.getLabel().trim().length()>0) {
            this.pattern = parent.getLabel();
        }
        preserveDates = parent.getTransferMode();
        this.eventSink = parent;
        if (InterruptibleThread.counter != 0) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    public void run() {
        try {
            RemoteFileEntry rfe = null;
            if (client != null) {
                // takePending returning null ends the worker; each entry is processed fully,
                // including its retries, before the next one is taken.
                while ((rfe = (RemoteFileEntry) queue.takePending()) != null) {
                    checkInterrupted();
                    String name = rfe.getName();
                    // Both paths are built by concatenating a directory and the entry name before
                    // normalizing, so the entry name decides where on disk the file lands.
                    String remotePath = PathUtil.normalizePath(connection.getDirectory()+name);
                    String localPath = PathUtil.normalizePath(localDir+name);
                    // Entries that resolve outside localDir are skipped silently, with no log line
                    // or notification.
                    if (!isInsideLocalDir(localPath)) {
                        continue;
                    }
                    int attempts = 1;
                    boolean success = false;
                    while (!success && attempts<retries && !Thread.currentThread().isInterrupted()) {
                        try {
                            checkInterrupted();
                            // Reconnects lazily, which also covers the reset done after a failed
                            // attempt.
                            if (!client.isConnected()) {
                                client.connect();
                            }
                            if (pattern!=null && rfe.matchesExtension(pattern)){
                                client.setAscii();
                            }
                            else {
                                // Passive is cleared first, so that only overwriteMode 0 leaves it
                                // on for this entry.
                                client.setPassive(false);
                                switch(overwriteMode) {
                                    case 0:
                                        client.setPassive(true);
                                        break;
                                    case 1:
                                        client.setAscii();
                                        break;
                                    default:
                                        client.setBinary();
                                        break;
                                }
                            }
                            checkInterrupted();
                            if (transferMode == 1) {
                                File local = null;
                                try{
                                    local = new File(localPath);
                                    // Creates any missing parent directories so the download can
                                    // write the file into a new subtree.
                                    local.getParentFile().mkdirs();
                                }
                                catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                                // The client writes into the local file's parent directory under
                                // the local file's name.
                                client.setLocalDirectory(local.getParentFile());
                                client.downloadAs(remotePath, local.getName());
                            }
                            else {
                                // The remote target directory is the profile's directory plus the
                                // entry's relative path.
                                String parentPath = PathUtil.normalizePath(connection.getDirectory()+""+rfe.getPath());
                                // An FtpClient can test for the directory and create it only when
                                // missing. Other clients instead try to change into it and create
                                // it when that fails.
                                if (client instanceof FtpClient) {
                                    try {
                                        if (!((FtpClient)client).fileExists(parentPath)) {
                                            eventSink.log(index+strings[1]+parentPath);
                                            client.makeDirectories(parentPath);
                                        }
                                        eventSink.log(index+strings[4]+PathUtil.normalizePath(connection.getDirectory()+"" + rfe.getPath()));
                                        client.setRemoteDirectory(parentPath);
                                        File f = new File(localPath);
                                        client.setLocalDirectory(f.getParentFile());
                                        client.uploadPathAs(f.getName(), rfe.getName());
                                    }
                                    catch(FtpException ex) {
                                        ex.printStackTrace();
                                        throw ex;
                                    }
                                    finally {
                                        // Restores the profile directory whether or not the upload
                                        // failed, because later entries build their paths relative
                                        // to it.
                                        client.setRemoteDirectory(connection.getDirectory());
                                    }
                                }
                                else {
                                    try{
                                        client.setRemoteDirectory(parentPath);
                                    }
                                    catch(FtpException dex) {
                                        client.makeDirectories(parentPath);
                                        client.setRemoteDirectory(parentPath);
                                    }
                                    finally{
                                        File f = new File(localPath);
                                        client.setLocalDirectory(f.getParentFile());
                                        client.uploadPathAs(f.getName(), rfe.getName());
                                        client.setRemoteDirectory(connection.getDirectory());
                                    }
                                }
                            }
                            checkInterrupted();
                            if (preserveDates == 0) {
                                // A null timestamp leaves the local file's modification time
                                // untouched.
                                Date d = client.getFileTimestamp(remotePath);
                                if (d != null) {
                                    File local = new File(localPath);
                                    local.setLastModified(d.getTime());
                                }
                            }
                            success = true;
                            checkInterrupted();
                            // Downloads are reported as remote to local absolute path and uploads
                            // as local to remote, each carrying the byte counters from the latest
                            // progress event.
                            if (transferMode == 1){
                                eventSink.notifyTransfer(new TransferEntry(remotePath, new File(localPath).getAbsolutePath(),transferMode, index, client.getMode(), transferredBytes, totalBytes, client));
                            }
                            if (transferMode == 0) {
                                eventSink.notifyTransfer(new TransferEntry(localPath, remotePath,transferMode, index, client.getMode(), transferredBytes, totalBytes, client));
                            }
                        }
                        catch(FtpException ex) {
                            // A failure whose message passes this mode-specific check ends the
                            // entry's retries as if it had succeeded. Any other failure counts an
                            // attempt and resets the client.
                            if (transferMode == 1 && ex.getMessage().trim().startsWith("") ||
                                    ( transferMode == 0 && ex.getMessage().toLowerCase().indexOf(strings[0])>=0 ) ) {
                                success = true;
                                checkInterrupted();
                            }
                            else {
                                checkInterrupted();
                                if (attempts >= retries) {
                                    TransferException e = new TransferException(strings[3]+attempts+strings[2]+name,ex);
                                    getThreadGroup().uncaughtException(this,e);
                                }
                                else {
                                    attempts++;
                                }
                                try {
                                    // Errors from reset are ignored so the retry loop can still
                                    // reconnect on its next pass.
                                    client.reset();
                                }
                                catch (Exception ex1) {
                                }
                            }
                        }
                    }
                }
            }
            finished = true;
        }
        catch(TransferException ex) {
            ex.printStackTrace();
            getThreadGroup().uncaughtException(this,ex);
        }
        // The connection is reset on both the normal and the interrupted exit.
        try{
            client.reset();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Delegates to the inherited check, which may throw TransferException. run() calls this
     * between steps so that an interrupt stops work at the next check.
     */
    protected void checkInterrupted() throws TransferException {
        if (interruptRequested && client != null) {
        }
        super.checkInterrupted();
    }

    /**
     * Runs the check right away but swallows its exception, so interrupt() itself never throws.
     */
    public void interrupt() {
        super.interrupt();
        try{
            checkInterrupted();
        }
        catch(TransferException ex) {
        }
    }

    public void onEvent(ConnectedEvent event) {
    }

    public void onEvent(DisconnectedEvent event) {
    }

    /**
     * The event's start and end values are used as bytes done and total bytes.
     */
    public void onEvent(FileEvent2 event) {
        transferredBytes = event.getStart();
        totalBytes = event.getEnd();
    }

    public void onEvent(StringPairEvent event) {

    }

    public void onEvent(DownloadEvent event) {
        transferredBytes = event.getBytesDone();
        totalBytes = event.getTotalBytes();
    }

    /**
     * For kind 1, an EntryInfo built with name before path is sent first; when
     * InterruptibleThread.counter is 0 that is the only one sent. In all other cases an EntryInfo
     * built with path before name is sent.
     */
    public void onEvent(FileEvent event) {
        if (event.getKind() == 1) {
            EntryInfo item = new EntryInfo(event.getName(),event.getPath(),event.getOffset(),event.getLength(), event.getKind());
            eventSink.notifyResponse(item);
            if (InterruptibleThread.counter == 0) {
                return;
            }
        }
        EntryInfo item = new EntryInfo(event.getPath(),event.getName(), event.getOffset(),event.getLength(),event.getKind());
        eventSink.notifyResponse(item);
    }

    public void onEvent(TaggedEntry event) {
    }

    public void onEvent(TextEvent event) {
    }

    public void onEvent(RecursiveDeleteEvent event) {
    }

    public void onEvent(DeletedEvent event) {

    }

    public void onEvent(StatusEvent2 event) {
    }

    public void onEvent(TaggedValue event) {
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. The separator appended to the base stops a sibling directory from matching: for the
     * base /data/dl, /data/dl/a.txt passes and /data/dl2/a.txt does not. A null localDir falls
     * back to the working directory, and any IOException counts as outside.
     */
    private boolean isInsideLocalDir(String path) {
        try {
            File base = localDir != null ? localDir : new File("");
            String basePath = base.getCanonicalPath();
            String targetPath = new File(path).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        }
        catch (IOException ex) {
            return false;
        }
    }

    // Decoding helpers for the masked string constants
    private static char[] toKeyChars(String str) {
        // Converts to a char array. A single-character input has that character XORed with 30, the
        // key decode uses at position 4; longer inputs are returned unchanged.
        char[] value = str.toCharArray();
        if (value.length == 1) {
            value[0] ^= 30;
        }
        return value;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5 (10, 108, 86, 3,
     * 30), then interns the result. For example, position 7 gives 7 % 5 = 2 and uses key 86.
     */
    private static String decode(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    value[i] ^= 10;
                    break;
                case 1:
                    value[i] ^= 108;
                    break;
                case 2:
                    value[i] ^= 86;
                    break;
                case 3:
                    value[i] ^= 3;
                    break;
                default:
                    value[i] ^= 30;
                    break;
            }
        }
        return new String(value).intern();
    }

}
