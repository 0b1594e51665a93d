package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

public class FtpsFileUploadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decode(prepare(""));
    private String localFile;
    private String remoteDirectory;
    private boolean performChecksum;
    private int retryLimit;

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decode(prepare("")),
                    true),
            new PropertyDescriptor(decode(prepare("")),
                    true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(
                    decode(prepare("")),
                    true),
            new PropertyDescriptor(decode(prepare("")),
                    true, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")),
                    true, new FileField()),
            new PropertyDescriptor(decode(prepare("")),
                    true),
            new PropertyDescriptor(decode(prepare("")),
                    true,
                    new ChoiceField(new String[] {
                            decode(prepare("")),
                            decode(prepare("")),
                            decode(prepare(""))
                    })),
            new PropertyDescriptor(decode(prepare("")), false,
                    new ChoiceField(new String[] {
                            decode(prepare("")),
                            decode(prepare("")),
                            decode(prepare(""))
                    })),
            new PropertyDescriptor(decode(prepare("")),
                    true, new BooleanField(false)),
            new PropertyDescriptor(decode(prepare("")),
                    true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(prepare("")), false,
                    new FileField()),
            LOG_ACTION_DESCRIPTOR
    };

    /**
     * @inheritDoc
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * @inheritDoc
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * @return file to upload
     */
    public String getLocalFile() {
        return localFile;
    }

    /**
     * @param localFile file to upload
     */
    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    /**
     * @return the destination directory that the file should be uploaded to
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * @param remoteDirectory the destination directory that the file should be uploaded to
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * @return {@code true} if the files should be checksumed, false otherwise
     */
    public boolean getPerformChecksum() {
        return performChecksum;
    }

    /**
     * @param performChecksum {@code true} if the files should be check summed, {@code false} otherwise.
     */
    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    /**
     * @return Number of time the transfer will be reattempted if there is a connection error or transmission error
     * occurs
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    /**
     * @param retryLimit Number of time the transfer will be reattempted if there is a connection error or transmission
     * error occurs
     */
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * Uploads the file specified by {@link #localFile} to the directory specified by {@link #remoteDirectory}
     *
     * @throws Exception if there is a connection error or transmission error occurs
     */
    protected void execute() throws Exception {
        ClientConfig ftps = createFtps();
        try {
            int attemptCount = 0;
            do {
                if (attemptCount > retryLimit) {
                    break;
                }
                try {
                    ftps.connect();
                    ftps.changeDirectory(remoteDirectory);
                    setTransferMode(ftps);
                    File source = new File(localFile);
                    uploadFile(ftps, source, attemptCount);
                    checkIntegrity(ftps, source);
                    resultMessage = new StringBuffer().append(decodedStrings[1]).append(localFile).append(decodedStrings[0]).toString();
                    break;
                } catch (Exception e) {
                    if (attemptCount == retryLimit) {
                        throw e;
                    }
                } finally {
                    ftps.disconnect();
                }
                attemptCount++;
            } while (AbstractRemoteAction.controlFlag == 0);
        } finally {
            IOTools.close(ftps.getLogStream());
        }
    }

    private static final String[] decodedStrings = new String[] {
        decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    private void uploadFile(ClientConfig ftps, File source, int attemptCount) throws FtpClientException {
        if (attemptCount > 0) {
            try {
                ftps.uploadResume(source, ftps.getFileSize(source.getName()));
                return;
            } catch (Exception e) {
                ftps.uploadFileDefault(source);
                if (AbstractRemoteAction.controlFlag == 0)
                    return;
            }
        }
        ftps.uploadFileDefault(source);
    }

    private void checkIntegrity(ClientConfig ftps, File source) throws FtpClientException {
        if (performChecksum && ftps.hasFeature(decodedStrings[2])) {
            ftps.verifyFileChecksum(source, source.getName());
        }
    }

    // Strings shorter than two characters get an extra mask on the first character.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
