/*
 * Mirrors a remote directory into a local destination directory as a workflow action. execute
 * builds a ConnectionProfile from the inherited host, user, password and port plus
 * sourceDirectory, and a FileTransferClient configured through FtpSyncTools with the chosen
 * synchronization mode, transfer mode and debug stream, then calls download. An anonymous listener
 * reports each transferred entry to the inherited download method as a DownloadEvent. The client's
 * log stream is closed in a finally block whether the download returns or throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionProfile;
import com.elrorio.FileTransferClient;
import com.elrorio.NullEventListener;
import com.elrorio.TransferEntry;
import com.elrorio.inet.listing.DownloadEvent;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

public class DirectoryDownloadSynchronizationAction extends AbstractFtpAction {

    /**
     * These three values make up the synchronization ChoiceField, and the selected one is later
     * handed unchanged to FtpSyncTools.setSynchronizationMode.
     */
    private static final String SYNC_TIMESTAMP = decodeString(stringToChars(""));
    private static final String SYNC_FILESIZE = decodeString(stringToChars(""));
    private static final String SYNC_CHECKSUM = decodeString(stringToChars(""));

    /**
     * These four values make up the connection-type ChoiceField, and createSource passes the
     * selected one to FtpSyncTools.setConnectionType.
     */
    private static final String FTP_REGULAR = decodeString(stringToChars(""));
    private static final String SFTP_SSH = decodeString(stringToChars(""));
    private static final String FTP_SSL = decodeString(stringToChars(""));
    private static final String FTP_IMPLICIT = decodeString(stringToChars(""));

    private static final String DESCRIPTION = decodeString(stringToChars(""));

    /**
     * The editor fields in order are two required text fields around an integer field, a password
     * field, the connection-type choice, a text field, a directory picker, a three-way choice, the
     * synchronization choice, and an optional file field, followed by the shared log descriptor.
     * The connection and synchronization constants above must be initialized before this array,
     * which their textual order guarantees.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true,
                               new IntegerField(21, 1, 65535, 1)),
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true,
                               new PasswordField()),
        new PropertyDescriptor(decodeString(stringToChars("")), true,
                               new ChoiceField(
                                   new String[]{FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT})),
        new PropertyDescriptor(decodeString(stringToChars("")), true),
        new PropertyDescriptor(decodeString(stringToChars("")), true,
                               new DirectoryField()),
        new PropertyDescriptor(decodeString(stringToChars("")), true, new ChoiceField(
            new String[]{decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))})),
        new PropertyDescriptor(decodeString(stringToChars("")), true,
                               new ChoiceField(
                                   new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE,
                                   SYNC_CHECKSUM})),
        new PropertyDescriptor(decodeString(stringToChars("")), false,
                               new FileField()), LOG_ACTION_DESCRIPTOR
    };

    private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    private String synchronizationMode;

    /**
     * These are the two halves of the result message: execute places index 1 before the source
     * directory and index 0 after it.
     */
    private static final String[] decodedStrings = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String value) {
        connectionType = value;
    }

    public void setDestinationDirectory(String value) {
        destinationDirectory = value;
    }

    public String getDestinationDirectory() {
        return destinationDirectory;
    }

    public void setSourceDirectory(String value) {
        sourceDirectory = value;
    }

    public String getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSynchronizationMode(String value) {
        synchronizationMode = value;
    }

    public String getSynchronizationMode() {
        return synchronizationMode;
    }

    /**
     * The profile and client are built before the try block, so a failure in createClient, such as
     * an IOException from createDebugStream, occurs before any log stream exists that would need
     * closing.
     */
    protected void execute() throws Exception {
        ConnectionProfile source = createSource();
        File destination = new File(destinationDirectory);
        FileTransferClient client = createClient();

        try {
            client.download(destination, source);
            // This is set only after download returns normally, so a failed transfer leaves
            // resultMessage as it was.
            resultMessage = (new StringBuffer()).append(decodedStrings[1])
                .append(sourceDirectory).append(decodedStrings[0]).toString();
        } finally {
            IOTools.close(client.getLogStream());
        }
    }

    /**
     * Combines the inherited connection fields with sourceDirectory, which serves as the remote
     * directory to read from.
     */
    private ConnectionProfile createSource() {
        ConnectionProfile cp = new ConnectionProfile(hostname, username,
            password);
        cp.setPort(port);
        cp.setDirectory(sourceDirectory);
        FtpSyncTools.setConnectionType(cp, connectionType);
        return cp;
    }

    private FileTransferClient createClient()
        throws IOException {
        FileTransferClient client = new FileTransferClient();
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        // Splits each TransferEntry path into a file name and a parent directory for the event; a
        // bare name with no separator yields a null parent from File.getParent.
        client.addListener(new NullEventListener() {
            public void transfer(TransferEntry f) {
                File file = new File(f.getPath());
                download(new DownloadEvent(f.getHandle(), file.getName(),
                    file.getParent(), f.getLength(), f.getLastModified()));
            }
        });
        return client;
    }

    /**
     * Only a single-character input is changed, by XOR with 0x52, while other lengths are returned
     * as they are.
     */
    private static char[] stringToChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x52);
        }
        return ca;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] ca) {
        // The array is modified in place. For example, index 9 gives 9 % 5 == 4 and is XORed with
        // 82, and the result is interned.
        int length = ca.length;
        for (int i = 0; length > i; i++) {
            ca[i] = (char) (ca[i] ^ (
                i % 5 == 0 ? 99
                : i % 5 == 1 ? 36
                    : i % 5 == 2 ? 45
                        : i % 5 == 3 ? 64
                            : 82));
        }
        return new String(ca).intern();
    }
}
