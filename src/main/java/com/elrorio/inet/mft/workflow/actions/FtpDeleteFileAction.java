package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpDeleteFileAction extends AbstractFtpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String remoteDirectory;
    private String fileName;
    private boolean regularExpression;
    private static final String[] decodedStrings;

    static {
        DESCRIPTION                     =  decodeString(toCharBuffer(""));

        decodedStrings =     new String[] {
                                            decodeString(toCharBuffer("")),
                                            decodeString(toCharBuffer("")),
                                            decodeString(toCharBuffer("")),
                                            decodeString(toCharBuffer(""))
                                         };

        DESCRIPTORS =        new PropertyDescriptor[] {
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,  new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,  new PasswordField()),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")),  false),
                new PropertyDescriptor(decodeString(toCharBuffer("")),      true,  new BooleanField(false)),
                new PropertyDescriptor(decodeString(toCharBuffer("")),  false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() { return DESCRIPTORS; }

    public String getDescription() { return DESCRIPTION; }

    /**
     * Sets the file to be removed
     * @param fileName file name to be removed
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return Returns the file to be removed in the specified <code>remoteDirectory</code>
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * set regularExpression matching for file name.
     * @param regularExpression regularExpression
     */
    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * @return true of this file deletion occurs wit a reguarExpression matching.
     */
    public boolean isRegularExpression() {
        return regularExpression;
    }

    /**
     * Sets the remote directory in which the file is stored
     * @param remoteDirectory remote directory in which file is stored
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * @return Returns the remote directory in which the file is stored
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Deletes the named file, or all files matching it when regular expression matching is on,
     * from the remote directory.
     *
     * @throws Exception if the connection or a remote operation fails
     */
    protected void execute() throws Exception {
        ConnectionHandler connectionHandler = createFtp();

        try {
            connectionHandler.clearBuffers();
            if (StringTools.isValidString(remoteDirectory)) {
                connectionHandler.changeDirectory(remoteDirectory);
            }

            if (regularExpression) {
                connectionHandler.deleteFilesMatching(fileName);
                resultMessage = new StringBuffer().append(decodedStrings[0])
                                                    .append(fileName)
                                                    .append(decodedStrings[3]).toString();
                return;

            }

            connectionHandler.deleteFile(fileName);
            resultMessage = new StringBuffer().append(decodedStrings[1])
                                              .append(fileName)
                                              .append(decodedStrings[2]).toString();
        } finally {
           connectionHandler.abort();
           IOTools.close(connectionHandler.getLogStream());
        }
    }

    // Reverses the XOR obfuscation applied to string constants
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
