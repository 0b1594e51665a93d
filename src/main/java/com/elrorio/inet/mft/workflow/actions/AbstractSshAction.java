/*
 * Turns an SFTP client's progress callbacks into the workflow's external file events, and builds
 * that client from the inherited settings plus an optional private key. createSftp builds
 * ConnectionOptions through getSshParameters, creates the SftpClient, registers this action as
 * listener and attaches a debug log when one is configured. setTransferMode(SftpClient) then
 * applies the configured mode. Of the callbacks, only download and upload do anything: each fires
 * an event carrying this action's domain, host and port and the file's absolute local path.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.io.ConnectionOptions;
import com.elrorio.inet.message.SftpClient;
import com.elrorio.inet.progress.ChangeDirectoryEvent;
import com.elrorio.inet.progress.ConnectEvent;
import com.elrorio.inet.progress.CreateDirectoryEvent;
import com.elrorio.inet.progress.DeleteDirectoryEvent;
import com.elrorio.inet.progress.DeleteFileEvent;
import com.elrorio.inet.progress.ListEvent;
import com.elrorio.inet.progress.DisconnectEvent;
import com.elrorio.inet.progress.DownloadInfo;
import com.elrorio.inet.progress.ProgressListener;
import com.elrorio.inet.progress.RenameEvent;
import com.elrorio.inet.progress.UploadInfo;
import com.elrorio.inet.progress.TransferProgress;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractSshAction extends AbstractRemoteAction implements ProgressListener {

    /**
     * Optional; getSshParameters adds it as a private key only when StringTools.isValidString
     * accepts it.
     */
    protected String privateKeyFile;
    protected String privateKeyFilePassword;

    /**
     * Private to this class; setTransferMode(SftpClient) matches transferMode against all three
     * entries.
     */
    private static final String[] transferModes = new String[]{decode(toCharArray3("")),
            decode(toCharArray3("")),
            decode(toCharArray3("")),
    };

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }

    public String getPrivateKeyFilePassword() {
        return privateKeyFilePassword;
    }

    public void setPrivateKeyFilePassword(String privateKeyFilePassword) {
        this.privateKeyFilePassword = privateKeyFilePassword;
    }

    public void connected(ConnectEvent connectedEvent) {
    }

    public void disconnected(DisconnectEvent disconnectedEvent) {
    }

    /**
     * The path is the connection's local directory joined with the local name; for example,
     * "/data" and "a.txt" give "/data/a.txt". The size sent is the bytes done so far, whereas
     * upload sends the total bytes.
     */
    public void download(DownloadInfo event) {
        new ExternalFileDownloadEvent(domain, hostname, port, event.getLocalName(), new File(event.getConnection().getLocalDir(), event.getLocalName()).getAbsolutePath(), event.getBytesDone(), false).fire();
    }

    public void upload(UploadInfo event) {
        new ExternalFileUploadEvent(domain, hostname, port, event.getName(), new File(event.getConnection().getLocalDir(), event.getName()).getAbsolutePath(), event.getTotalBytes(), false).fire();
    }

    public void progress(TransferProgress transferProgress) {
    }

    public void dirListing(ListEvent sshDirectoryListingEvent) {
    }

    public void deleteDir(DeleteDirectoryEvent sshDeleteDirectoryEvent) {
    }

    public void deleteFile(DeleteFileEvent sshDeleteFileEvent) {
    }

    public void renameFile(RenameEvent sshRenameFileEvent) {
    }

    public void createDir(CreateDirectoryEvent sshCreateDirectoryEvent) {
    }

    public void changeDir(ChangeDirectoryEvent sshChangeDirectoryEvent) {
    }

    /**
     * Options are rebuilt on every call, so changes to the key fields apply to the next client
     * created.
     */
    protected SftpClient createSftp() throws IOException {
        SftpClient client = new SftpClient(getSshParameters());
        client.addListener(this);

        PrintStream out = createDebugStream();
        if (out != null) {
            client.setDebug(true);
            client.setLogStream(out);
        }
        return client;
    }

    /**
     * The three checks are independent, so no match, including a null transferMode, leaves the
     * client on its defaults.
     */
    protected void setTransferMode(SftpClient client) {
        if (transferModes[2].equals(transferMode)) {
            client.setPassiveMode();
        }

        if (transferModes[1].equals(transferMode)) {
            client.setActiveMode();
        }

        if (transferModes[0].equals(transferMode)) {
            client.setEncrypted(true);
        }
    }

    /**
     * With a key file set, the options receive the key and then setPassword with
     * privateKeyFilePassword, after the constructor has already taken the account password.
     * Without a key file, only the account password is passed, and the key path is wrapped in File
     * without any existence check.
     */
    protected ConnectionOptions getSshParameters() {
        ConnectionOptions sshParameters = new ConnectionOptions(hostname, port, username, password);
        if (StringTools.isValidString(privateKeyFile)) {
            File pki = new File(privateKeyFile);
            sshParameters.setPrivateKey(pki);
            sshParameters.setPassword(privateKeyFilePassword);
        }

        return sshParameters;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] array) {
        // Uses the same in-place, position-keyed XOR as the other actions' decode, but with this
        // class's own keys.
        char[] encrypted;
        int length = (encrypted = array).length;
        for (int i = 0; i < length; i++) {
            char toEncrypt = encrypted[i];
            switch (i % 5) {
                case 0:
                    toEncrypt = (char) (toEncrypt ^ 'j');
                    break;
                case 1:
                    toEncrypt = (char) (toEncrypt ^ '3');
                    break;
                case 2:
                    toEncrypt = (char) (toEncrypt ^ 'Y');
                    break;
                case 3:
                    toEncrypt = (char) (toEncrypt ^ 'P');
                    break;
                default:
                    toEncrypt = (char) (toEncrypt ^ '_');
            }
            encrypted[i] = toEncrypt;
        }
        return new String(encrypted).intern();
    }

    /**
     * Only a one-character input is pre-XORed, with the key decode applies at positions 4, 9 and
     * so on; all other inputs pass through unchanged.
     */
    private static char[] toCharArray3(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ '_');
        }
        return result;
    }
}
