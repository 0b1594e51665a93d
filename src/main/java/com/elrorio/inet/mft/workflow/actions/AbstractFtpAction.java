/*
 * Turns FTP client callbacks into the workflow's external file events, and builds and configures
 * the FTP client an action uses. createFtp creates a ConnectionHandler from the host, port and
 * credentials inherited from AbstractRemoteAction and registers this action as its listener. As a
 * result, the client's upload and download callbacks come back here and are re-fired as
 * ExternalFileUploadEvent or ExternalFileDownloadEvent. setTransferMode is then applied to that
 * client to honour the configured transferMode, and the other listener methods have empty bodies,
 * so those notifications are ignored.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.DirectoryEntry;
import com.elrorio.inet.listing.SendLineEvent;
import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.inet.listing.ConnectedEvent;
import com.elrorio.inet.listing.ConnectFailedEvent;
import com.elrorio.inet.listing.CreateDirectoryEvent;
import com.elrorio.inet.listing.FtpEntry;
import com.elrorio.inet.listing.DeleteDirectoryEvent;
import com.elrorio.inet.listing.DeleteFileEvent;
import com.elrorio.inet.listing.DisconnectedEvent;
import com.elrorio.inet.listing.DownloadEvent;
import com.elrorio.inet.listing.ListEvent;
import com.elrorio.inet.listing.FtpListener;
import com.elrorio.inet.listing.TransferProgressEvent;
import com.elrorio.inet.listing.RenameFileEvent;
import com.elrorio.inet.listing.ResponseEvent;
import com.elrorio.inet.listing.FileEntryEvent;
import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

public abstract class AbstractFtpAction extends AbstractRemoteAction implements FtpListener {

    /**
     * Mode names are built once, at class load, by decode. setTransferMode matches transferMode
     * against entries 1 to 3, and isEmptyDir treats entry 0 as a listing name to skip.
     */
    private static final String[] transferModes = new String[]{decode(toCharArray3("")),
            decode(toCharArray3("")),
            decode(toCharArray3("")),
            decode(toCharArray3(""))};

    public void connected(ConnectedEvent connectedEvent) {
    }

    public void disconnected(DisconnectedEvent disconnectedEvent) {
    }

    public void deleteDir(DeleteDirectoryEvent deleteDirectoryEvent) {
    }

    public void deleteFile(DeleteFileEvent deleteFileEvent) {
    }

    public void renameFile(RenameFileEvent renameFileEvent) {
    }

    public void createDir(CreateDirectoryEvent createDirectoryEvent) {
    }

    public void changeDir(DirectoryEntry directoryEntry) {
    }

    /**
     * Joins the event name to the local directory of whichever object fired the event, then fires
     * an upload event with this action's domain, host and port. Any source that is not a
     * ConnectionHandler is cast to ClientConfig, so any other source type throws
     * ClassCastException.
     */
    public void upload(FileEntryEvent event) {
        String externalFilePath;
        if (event.getSource() instanceof ConnectionHandler) {
            ConnectionHandler client = (ConnectionHandler) event.getSource();
            externalFilePath = new File(client.getDirectory(), event.getName()).getAbsolutePath();
        } else {
            final ClientConfig config = (ClientConfig) event.getSource();
            externalFilePath = new File(config.getLocalDirectory(), event.getName()).getAbsolutePath();
        }

        new ExternalFileUploadEvent(domain, hostname, port, event.getName(), externalFilePath, event.getSize(), false).fire();
    }

    /**
     * The reported name is the last segment of the local path, or "" when
     * StringTools.isValidString rejects it. For example, local path "in/report.csv" gives name
     * "report.csv" and a path of the source directory plus "in/report.csv".
     */
    public void download(DownloadEvent event) {
        String fileName = event.getLocalPath();
        if (StringTools.isValidString(fileName)) {
            fileName = new File(fileName).getName();
        } else {
            fileName = "";
        }

        String externalFilePath;
        if (event.getSource() instanceof ConnectionHandler) {
            ConnectionHandler client = (ConnectionHandler) event.getSource();
            externalFilePath = new File(client.getDirectory(), event.getLocalPath()).getAbsolutePath();
        } else {
            ClientConfig config = (ClientConfig) event.getSource();
            externalFilePath = new File(config.getLocalDirectory(), event.getLocalPath()).getAbsolutePath();
        }

        // The event offset goes in the slot where upload passes the file size.
        new ExternalFileDownloadEvent(domain, hostname, port, fileName, externalFilePath, event.getOffset(), false).fire();
    }

    public void progress(TransferProgressEvent transferProgressEvent) {
    }

    public void listing(ListEvent listEvent) {
    }

    public void commandSent(SendLineEvent sendLineEvent) {
    }

    public void responseReceived(ResponseEvent responseEvent) {
    }

    public void connectionLost(ConnectFailedEvent connectFailedEvent) {
    }

    /**
     * The client receives overwrite and the log stream only when a debug file is configured;
     * otherwise it keeps its own defaults.
     */
    protected ConnectionHandler createFtp() throws IOException {
        ConnectionHandler client = new ConnectionHandler(hostname, username, password, port);
        client.addListener(this);

        PrintStream out = createDebugStream();
        if (out != null) {
            client.setOverwrite(true);
            client.setLogStream(out);
        }
        return client;
    }

    /**
     * The three checks are separate ifs, so when transferMode is null or matches no entry, the
     * client is left unchanged.
     */
    protected void setTransferMode(ConnectionHandler client) throws FtpClientException {
        if (transferModes[1].equals(transferMode)) {
            client.setAsciiMode();
        }

        if (transferModes[3].equals(transferMode)) {
            client.setBinaryMode();
        }

        if (transferModes[2].equals(transferMode)) {
            client.setPassiveMode(true);
        }
    }

    /**
     * Returns true for an empty enumeration, or when every name is "" or transferModes[0], and
     * stops at the first other name. Each element must be an FtpEntry with a non-null name, or the
     * cast or the equals call throws.
     */
    public boolean isEmptyDir(Enumeration entries) throws Exception {
        while (entries.hasMoreElements()) {
            String name = ((FtpEntry) entries.nextElement()).getName();
            if (!name.equals("") && !name.equals(transferModes[0])) {
                return false;
            }
        }
        return true;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] array) {
        // XORs each character in place with one of five keys chosen by position modulo 5, then
        // interns the result.
        char[] encrypted;
        int length = (encrypted = array).length;
        for (int i = 0; i < length; i++) {
            char toEncrypt = encrypted[i];
            switch (i % 5) {
                case 0:
                    toEncrypt = (char) (toEncrypt ^ 43);
                    break;
                case 1:
                    toEncrypt = (char) (toEncrypt ^ 50);
                    break;
                case 2:
                    toEncrypt = (char) (toEncrypt ^ 99);
                    break;
                case 3:
                    toEncrypt = (char) (toEncrypt ^ 85);
                    break;
                default:
                    toEncrypt = (char) (toEncrypt ^ 44);
            }
            encrypted[i] = toEncrypt;
        }
        return new String(encrypted).intern();
    }

    /**
     * Only a one-character input is pre-XORed, using the key decode applies at positions 4, 9 and
     * so on. toCharArray returns a fresh array, so decode's in-place writes never reach the
     * literal.
     */
    private static char[] toCharArray3(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 44);
        }
        return result;
    }
}
