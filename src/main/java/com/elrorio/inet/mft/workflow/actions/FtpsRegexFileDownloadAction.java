package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.inet.listing.FtpEntry;
import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

public class FtpsRegexFileDownloadAction extends AbstractFtpsAction {

    private String localDirectory;
    private String regularExpression;
    private String remoteDirectory;
    private boolean performChecksum;
    private int retryLimit;

    private static final String DESCRIPTION = decode(prepare(""));

    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(decode(prepare("")), true, new IntegerField(21, 1, 65535,
                    1)),
            new PropertyDescriptor(
                    decode(prepare("")),
                    true),
            new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
            new PropertyDescriptor(decode(prepare("")),
                    true),
            new PropertyDescriptor(
                    decode(prepare("")),
                    true),
            new PropertyDescriptor(decode(prepare("")),
                    true, new DirectoryField()),
            new PropertyDescriptor(decode(prepare("")),
                    true, new ChoiceField(new String[] {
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
     * @param localDirectory destination directory of downloaded files
     */
    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    /**
     * @return destination directory of downloaded files
     */
    public String getLocalDirectory() {
        return localDirectory;
    }

    /**
     * @param performChecksum {@code true} if the files should be check summed, {@code false} otherwise.
     */
    public void setPerformChecksum(boolean performChecksum) {

        this.performChecksum = performChecksum;
    }

    /**
     * @return {@code true} if the files should be checksumed, false otherwise
     */
    public boolean getPerformChecksum() {
        return performChecksum;
    }

    /**
     * @param regularExpression the regular expression that will be used to identify which files will be downloaded
     */
    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    /**
     * @return the regular expression that will be used to identify which files will be downloaded
     */
    public String getRegularExpression() {
        return regularExpression;
    }

    /**
     * @param remoteDirectory Source directory that will contain the files to be downloaded
     */
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    /**
     * @return Source directory that will contain the files to be downloaded
     */
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    /**
     * @param retryLimit Number of time the transfer will be reattempted if there is a connection error or transmission
     * error occurs
     */
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    /**
     * @return Number of time the transfer will be reattempted if there is a connection error or transmission error
     * occurs
     */
    public int getRetryLimit() {
        return retryLimit;
    }

    /**
     * Downloads all files from the {@link #remoteDirectory}, that match the regular expression
     * {@link #regularExpression}, and downloads them to the {@link #localDirectory}
     *
     * @throws Exception if there is a connection error or transmission error occurs
     */
    protected void execute() throws Exception {
        int flag = AbstractRemoteAction.controlFlag;
        ClientConfig ftps = createFtps();
        List<FtpEntry> pending = null;
        try {
            int attemptCount = 0;
            do {
                if (attemptCount > retryLimit) {
                    break;
                }
                try {
                    ftps.connect();
                    ftps.changeDirectory(remoteDirectory);
                    ftps.setLocalDirectory(new File(localDirectory));
                    setTransferMode(ftps);
                    pending = initFileList(ftps, pending);

                    while (!pending.isEmpty()) {
                        FtpEntry entry = pending.remove(pending.size() - 1);
                        if (!isWithinLocalDirectory(entry.getName())) {
                            continue;
                        }
                        File destination = new File(new StringBuffer().append(localDirectory).append("").append(entry.getName()).toString());
                        downloadFile(attemptCount, ftps, entry, destination);
                        checkIntegrity(ftps, destination, entry);
                        if (flag != 0)
                            break;
                    }
                    resultMessage = new StringBuffer().append(decodedStrings[1]).append(regularExpression).append(decodedStrings[0]).toString();
                    break;
                } catch (Exception e) {
                    if (attemptCount == retryLimit) {
                        throw e;
                    }
                } finally {
                    ftps.disconnect();
                }
                attemptCount++;
            } while (flag == 0);
        } finally {
            IOTools.close(ftps.getLogStream());
        }
    }

    private boolean isWithinLocalDirectory(String filename) {
        try {
            Path base = Paths.get(localDirectory).toAbsolutePath().normalize();
            Path target = base.resolve(filename).normalize();
            return !target.equals(base) && target.startsWith(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private List initFileList(ClientConfig ftps, List pending) throws FtpClientException {
        if (pending == null) {
            pending = Collections.list(ftps.listMatching(regularExpression));
        }
        return pending;
    }

    private void downloadFile(int attemptCount, ClientConfig ftps, FtpEntry entry, File destination)
            throws FtpClientException {
        if (attemptCount > 0) {
            try {
                ftps.downloadResume(entry.getName(), destination.length());
                return;
            } catch (Exception e) {
                ftps.downloadFile(entry.getName(), entry.getName());
                if (AbstractRemoteAction.controlFlag == 0)
                    return;
            }
        }
        ftps.downloadFile(entry.getName(), entry.getName());
    }

    private void checkIntegrity(ClientConfig ftps, File destination, FtpEntry entry)
            throws FtpClientException {
        if (performChecksum && ftps.hasFeature(decodedStrings[2])) {
            ftps.verifyFileChecksum(destination, entry.getName());
        }
    }

    private static final String[] decodedStrings = new String[] {
        decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    // Strings shorter than two characters get an extra mask on the first character.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x67;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
