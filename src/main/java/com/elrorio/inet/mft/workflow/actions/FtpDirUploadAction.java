package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Step to upload an entire directory to a remote server.
 *
 * @see <code>AbstractFtpAction</code>
 */
public class FtpDirUploadAction extends AbstractFtpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String remoteDirectory;
    private String localDirectory;
    private boolean performChecksum;
    private int retryLimit;
    private static final String[] decodedStrings;

    static {
        DESCRIPTION                     =   decodeString(toCharBuffer(""));

        decodedStrings                         =              new String[] {
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer(""))
        };

        DESCRIPTORS =                         new PropertyDescriptor[] {
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,  new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,  new PasswordField()),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,   new DirectoryField()),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true),
                new PropertyDescriptor(decodeString(toCharBuffer("")), false,  new ChoiceField(new String[] {
                        decodeString(toCharBuffer("")),
                        decodeString(toCharBuffer("")),
                        decodeString(toCharBuffer(""))
                })),
                new PropertyDescriptor(decodeString(toCharBuffer("")), true,  new BooleanField(false)),
                new PropertyDescriptor(decodeString(toCharBuffer("")),     true,  ChoiceField.createRangeChoice(0, 9)),
                new PropertyDescriptor(decodeString(toCharBuffer("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
    }


    public PropertyDescriptor[] getPropertyDescriptors() { return DESCRIPTORS; }

    public String getDescription() { return DESCRIPTION; }

    /**
     * Sets the local directory where the remote file will be transferred from
     * @param localDir folder where remote directory will be uploaded from
     */
    public void setLocalDirectory(String localDir) {
        localDirectory = localDir;
    }

    /**
     * @return the local directory where the remote file will be transferred from
     */
    public String getLocalDirectory() {
        return localDirectory;
    }

    /**
     * Determines whether to perform a checksum on the uploaded files
     * @param performChecksum <code>true</code> to execute checksum, <code>false</code> to disable
     */
    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * @return whether checksum will be executed or not
     */
    public boolean getPerformChecksum() {
        return performChecksum;
    }

    /**
     * Sets the remote filesystem directory to upload to
     * @param remoteDir remote filesystem directory to upload to
     */
    public void setRemoteDirectory(String remoteDir) {
        remoteDirectory = remoteDir;
    }

    /**
     * @return the remote filesystem directory to upload to
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * Sets the number of times an upload attempt will be retried on failure
     * @param retryLimit retry limit for upload failure
     */
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * @return the retry limit for upload failure
     */
    public int getRetryLimit() {
        return retryLimit;
    }


    /**
     * Uploads a directory from the local machine to the remote server.
     *
     * @throws Exception if the connection or the transfer fails
     */
    protected void execute() throws Exception {
        ConnectionHandler connectionHandler =  createFtp();

        try {
            connectionHandler.clearBuffers();
            connectionHandler.changeDirectory(remoteDirectory);
            setTransferMode(connectionHandler);
            connectionHandler.uploadDirectoryWithRetries(new File(localDirectory), retryLimit, performChecksum);
            resultMessage = new StringBuffer().append(decodedStrings[1])
                                              .append(localDirectory)
                                              .append(decodedStrings[0]).toString();
        } finally {
           connectionHandler.abort();
           IOTools.close(connectionHandler.getLogStream());
        }
    }

    // Reverses the XOR obfuscation applied to string constants
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
