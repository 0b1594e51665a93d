/*
 * Pushes a local source directory to a remote destination directory as a workflow action. execute
 * wraps sourceDirectory in a File, builds a ConnectionProfile for the remote side from the
 * inherited host, user, password and port plus destinationDirectory, and configures a
 * FileTransferClient through FtpSyncTools before calling upload. An anonymous listener turns each
 * transferred entry into a FileEntryEvent for the inherited upload method. The client's log stream
 * is closed in a finally block on both success and failure.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.ConnectionProfile;
import com.elrorio.FileTransferClient;
import com.elrorio.NullEventListener;
import com.elrorio.TransferEntry;
import com.elrorio.inet.listing.FileEntryEvent;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

public class DirectoryUploadSynchronizationAction
    extends AbstractFtpAction
{
    /**
     * These constants are assigned in the static block further down, where they come before
     * DESCRIPTORS because its ChoiceFields read them.
     */
    private static final String SYNC_TIMESTAMP;
    private static final String SYNC_FILESIZE;
    private static final String SYNC_CHECKSUM;

    private static final String FTP_REGULAR;
    private static final String SFTP_SSH;
    private static final String FTP_SSL;
    private static final String FTP_IMPLICIT;

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    private String synchronizationMode;
    /**
     * This initializer appears before the static block in the text, so it runs first during class
     * initialization. Index 1 goes before the destination directory in the result message and
     * index 0 after it.
     */
    private static final String[] decodedStrings = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars(""))
    };

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setConnectionType(String value)
    {
        connectionType = value;
    }

    public String getConnectionType()
    {
        return connectionType;
    }

    public void setDestinationDirectory(String value)
    {
        destinationDirectory = value;
    }

    public String getDestinationDirectory()
    {
        return destinationDirectory;
    }

    public void setSourceDirectory(String value)
    {
        sourceDirectory = value;
    }

    public String getSourceDirectory()
    {
        return sourceDirectory;
    }

    public void setSynchronizationMode(String value)
    {
        synchronizationMode = value;
    }

    public String getSynchronizationMode()
    {
        return synchronizationMode;
    }

    /**
     * The profile and client are created before the try block, so an exception from createClient
     * propagates without any log stream to close.
     */
    protected void execute()
        throws Exception
    {
        File file = new File(sourceDirectory);
        ConnectionProfile destination = createDestination();
        FileTransferClient client = createClient();

        try {
            client.upload(destination, file);
            // Set only when upload returns normally; a thrown transfer leaves resultMessage
            // unchanged.
            resultMessage = (new StringBuffer()).append(decodedStrings[1])
                .append(destinationDirectory).append(decodedStrings[0]).toString();
        } finally {
            IOTools.close(client.getLogStream());
        }
    }

    /**
     * Here destinationDirectory is the directory on the remote side, unlike the download action,
     * where the profile carries the source directory.
     */
    private ConnectionProfile createDestination()
    {
        ConnectionProfile cp = new ConnectionProfile(hostname, username,
            password);
        cp.setPort(port);
        cp.setDirectory(destinationDirectory);
        FtpSyncTools.setConnectionType(cp, connectionType);
        return cp;
    }

    private FileTransferClient createClient()
        throws IOException
    {
        FileTransferClient client = new FileTransferClient();
        FtpSyncTools.setSynchronizationMode(client, synchronizationMode);
        FtpSyncTools.setTransferMode(client, transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        // Each TransferEntry path is split into name and parent for the event; File.getParent
        // returns null when the path has no parent part.
        client.addListener(new NullEventListener() {
            public void transfer(TransferEntry f)
            {
                File file = new File(f.getPath());
                upload(new FileEntryEvent(f.getHandle(), file.getName(),
                    file.getParent(), f.getLength(), f.getLastModified()));
            }
        });
        return client;
    }

    static {
        FTP_REGULAR = decodeString(stringToChars(""));
        FTP_SSL = decodeString(stringToChars(""));
        SFTP_SSH = decodeString(stringToChars(""));
        DESCRIPTION = decodeString(stringToChars(""));
        SYNC_TIMESTAMP = decodeString(stringToChars(""));
        FTP_IMPLICIT = decodeString(stringToChars(""));
        SYNC_CHECKSUM = decodeString(stringToChars(""));
        SYNC_FILESIZE = decodeString(stringToChars(""));
        // The field order differs from the download action: the directory picker comes before the
        // plain text field here, so the editor shows them in that order.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decodeString(stringToChars("")), true),
            new PropertyDescriptor(decodeString(stringToChars("")), true,
                new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(stringToChars("")), true),
            new PropertyDescriptor(decodeString(stringToChars("")), true,
                new PasswordField()),
            new PropertyDescriptor(decodeString(stringToChars("")), true,
                new ChoiceField(
                    new String[]{FTP_REGULAR, SFTP_SSH, FTP_SSL, FTP_IMPLICIT})),
            new PropertyDescriptor(decodeString(stringToChars("")), true,
                new DirectoryField()),
            new PropertyDescriptor(decodeString(stringToChars("")), true),
            new PropertyDescriptor(decodeString(stringToChars("")), true, new ChoiceField(
            new String[]{decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))})),
            new PropertyDescriptor(decodeString(stringToChars("")), true,
                new ChoiceField(
                    new String[]{SYNC_TIMESTAMP, SYNC_FILESIZE,
                    SYNC_CHECKSUM})),
            new PropertyDescriptor(decodeString(stringToChars("")), false,
                new FileField()), LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Changes only a one-character input, by XOR with 0x65; every other length passes through
     * untouched.
     */
    private static char[] stringToChars(String str)
    {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x65);
        }
        return ca;
    }

    // XORs each character with a five-value repeating key
    private static String decodeString(char[] ca)
    {
        // The characters are rewritten in place. For example, index 3 has 3 % 5 == 3 and is XORed
        // with 113, and the resulting string is interned.
        int length = ca.length;
        for (int i = 0; length > i; i++) {
            ca[i] = (char) (ca[i] ^ (
                    i % 5 == 0 ? 11
                    : i % 5 == 1 ? 14
                      : i % 5 == 2 ? 47
                        : i % 5 == 3 ? 113
                          : 101));
        }
        return new String(ca).intern();
    }
}
