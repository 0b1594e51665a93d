package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.inet.listing.FtpEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpDeleteDirectoryAction extends AbstractFtpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String remoteDirectory;
    private boolean recursive;
    private static final String[] decodedStrings;

    static {
        DESCRIPTION                     = decodeString(toCharBuffer(""));
        decodedStrings                                   = new String[] {
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer(""))
        };

        DESCRIPTORS =
            new PropertyDescriptor[] {
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,  new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,  new PasswordField()),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,  new BooleanField(true)),
                new PropertyDescriptor(decodeString(toCharBuffer("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
            };
    }

    public FtpDeleteDirectoryAction() {
        recursive = true;
    }

    public PropertyDescriptor[] getPropertyDescriptors() { return DESCRIPTORS; }

    public String getDescription() { return DESCRIPTION; }

    /**
     * Sets whether to delete all sub-directories and files within a directory as well as the directory itself.
     * @param recursive boolean indicating whether all directory sub-contents will be deleted
     */
    public void setRecursive(boolean recursive) { this.recursive = recursive; }

    /**
     * Gets whether to delete all sub-directories and files within a directory as well as the directory itself
     * @return boolean indicating whether directory sub-contents will be deleted if their exist.
     */
    public boolean isRecursive() { return recursive; }

    /**
     * Sets the remote directory to be removed
     * @param remoteDirectory remote directory to be removed
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * @return Returns the remote directory to be removed
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Removes the remote directory. When not recursive, only the files inside it are
     * deleted first and the directory itself is removed once it is empty.
     *
     * @throws Exception if the connection or a remote operation fails
     */
    protected void execute() throws Exception {
        ConnectionHandler connectionHandler = createFtp();

        try {
            connectionHandler.clearBuffers();

                if (recursive) {
                    connectionHandler.setFlag(remoteDirectory, recursive);
                } else {
                    String cwd = connectionHandler.getWorkingDirectory();

                    connectionHandler.changeDirectory(remoteDirectory);

                    if (!isEmptyDir(connectionHandler.listCurrentDirectory())) {
                        deleteDirectoryContents(connectionHandler, cwd);
                    } else {
                        connectionHandler.changeDirectory(cwd);
                        connectionHandler.setFlag(remoteDirectory, recursive);
                    }

                }

            resultMessage = new StringBuffer().append(decodedStrings[0])
                                              .append(remoteDirectory)
                                              .append(decodedStrings[1]).toString();

        } finally {
           connectionHandler.abort();
           IOTools.close(connectionHandler.getLogStream());
        }
    }

    private void deleteDirectoryContents(ConnectionHandler connectionHandler, String cwd) throws Exception {
        Enumeration contents = connectionHandler.listCurrentDirectory();

        while (contents.hasMoreElements()) {
            FtpEntry entry = (FtpEntry)contents.nextElement();
            if (!entry.isDirectory()) {
                connectionHandler.deleteFile(entry.getName());
            }
        }

        if (isEmptyDir(connectionHandler.listCurrentDirectory())) {
            connectionHandler.changeDirectory(cwd);
            connectionHandler.setFlag(remoteDirectory, recursive);
        }
    }

    // Reverses the XOR obfuscation applied to string constants
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
