package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.ConnectionHandler;
import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * Step to download a single named file from a remote server.
 *
 * @see <code> AbstractFtpAction </code>
 */
public class FtpFileDownloadAction extends AbstractFtpAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String remoteFile;
    private String localFile;
    private boolean performChecksum;
    private int retryLimit;
    private static final String[] decodedStrings;

    static {
        DESCRIPTION                                    =                 decodeString(toCharBuffer(""));

        decodedStrings =                                         new String[] {
                                                                                decodeString(toCharBuffer("")),
                                                                                decodeString(toCharBuffer("")),
                                                                                decodeString(toCharBuffer(""))
                                                                              };

        DESCRIPTORS =        new PropertyDescriptor[] {
            new PropertyDescriptor(decodeString(toCharBuffer("")), true),
            new PropertyDescriptor(decodeString(toCharBuffer("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(decodeString(toCharBuffer("")), true),
            new PropertyDescriptor(decodeString(toCharBuffer("")), true, new PasswordField()),
            new PropertyDescriptor(decodeString(toCharBuffer("")), true),
            new PropertyDescriptor(decodeString(toCharBuffer("")), true, new FileField()),
            new PropertyDescriptor(decodeString(toCharBuffer("")), false, new ChoiceField(new String[] {
                                                                                                                        decodeString(toCharBuffer("")),
                                                                                                                        decodeString(toCharBuffer("")),
                                                                                                                        decodeString(toCharBuffer(""))
                                                                                                                     })),
            new PropertyDescriptor(decodeString(toCharBuffer("")),   true, new BooleanField(false)),
            new PropertyDescriptor(decodeString(toCharBuffer("")),    true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decodeString(toCharBuffer("")),     false, new FileField()),
            LOG_ACTION_DESCRIPTOR
        };
    }

    public PropertyDescriptor[] getPropertyDescriptors() { return DESCRIPTORS; }

    public String getDescription() { return DESCRIPTION; }

    /**
     * @return <code>true</code> if a checksum will be verified after the download; <code>false</code> otherwise.
     */
    public boolean getPerformChecksum() {
        return performChecksum;
    }

    /**
     * @param performChecksum If <code>true</code> then a checksum will be verified after the download
     */
    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * @return the remote file that will be transferred.
     */
    public String getRemoteFile() {
        return remoteFile;
    }

    /**
     * @param remoteFile Remote file
     */
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    /**
     * @return the local file that the remote file will be transferred to.
     */
    public String getLocalFile() {
        return localFile;
    }

    /**
     * Sets the local file that the remote file will be transferred to.
     * @param localFileName Local file name.
     */
    public void setLocalFile(String localFileName) {
        localFile = localFileName;
    }

    /**
     * @return the number of times file downloads should be retried in case of error.
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    /**
     * Sets the number of times file downloads should be retried in case of error.
     * @param retryLimit number of times file downloads should be retried in case of error.
     */
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

	/**
	 * Downloads the remote file to the local file, retrying up to the retry limit and
	 * resuming the partial download on retries.
	 *
	 * @throws Exception if the last attempt fails
	 */
	protected void execute() throws Exception {
		ConnectionHandler connectionHandler = createFtp();

		try {
			for (int i = 0; i <= retryLimit; ++i) {
				 try {
                    connectionHandler.clearBuffers();
                    setTransferMode(connectionHandler);
                    File file = new File(localFile);
                    connectionHandler.setDirectory(file.getParentFile());
                    downloadFile(connectionHandler, file, i);
                    checkIntegrity(connectionHandler, file);

					resultMessage = new StringBuffer().append(decodedStrings[1])
						                              .append(remoteFile)
												      .append(decodedStrings[0]).toString();
                    break;
				} catch(Exception e) {
                    if (i == retryLimit ) {
                        throw e;
                    }
				} finally {
                   connectionHandler.abort();
                }
			}
		} finally {
		   IOTools.close(connectionHandler.getLogStream());
		}
    }

    private void downloadFile(ConnectionHandler connectionHandler, File file, int i) throws FtpClientException {
        if (i > 0) {
            try {
                connectionHandler.resumeDownload(remoteFile, file.length());
            } catch (Exception e) {
                connectionHandler.downloadFile(file.getName(), remoteFile);
            }
        } else {
            connectionHandler.downloadFile(file.getName(), remoteFile);
        }
    }

    private void checkIntegrity(ConnectionHandler connectionHandler, File file) throws FtpClientException {
        if (performChecksum && connectionHandler.exists(decodedStrings[2])) {
            connectionHandler.verifyFile(file, remoteFile);
        }
    }

    // Reverses the XOR obfuscation applied to string constants
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
