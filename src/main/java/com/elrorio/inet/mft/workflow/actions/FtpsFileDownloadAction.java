/*
 * Downloads one remote file over FTPS to a local path and retries failed attempts. A static
 * descriptor table lists the settable properties, and the getters and setters hold the values that
 * execute reads. Each attempt connects, applies the transfer mode, points the client at the
 * destination's parent directory, downloads, optionally verifies a checksum and records a result
 * message. It then disconnects whether the attempt failed or not. The client's log stream is
 * closed once, after the last attempt.
 */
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

public class FtpsFileDownloadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decode(prepare(""));
    /**
     * The order of this table is the order the properties are presented in. The range choice
     * offers the values 0 through 9.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
            new PropertyDescriptor(decode(prepare("")), true),
            new PropertyDescriptor(
                    decode(prepare("")), true, new IntegerField(21, 1,
                    65535, 1)),
            new PropertyDescriptor(decode(prepare("")),
                    true),
            new PropertyDescriptor(decode(prepare("")), true, new PasswordField()),
            new PropertyDescriptor(
                    decode(prepare("")),
                    true),
            new PropertyDescriptor(decode(prepare("")), true, new FileField()),
            new PropertyDescriptor(
                    decode(prepare("")), true,
                    new ChoiceField(new String[] {
                            decode(prepare("")),
                            decode(prepare("")),
                            decode(prepare(""))})),
            new PropertyDescriptor(decode(prepare("")),
                    false, new ChoiceField(new String[] {
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare(""))
            })),
            new PropertyDescriptor(decode(prepare("")),
                    true, new BooleanField(false)),
            new PropertyDescriptor(decode(prepare("")),
                    true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(decode(prepare("")),
                    false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String remoteFile;
    private String localFile;
    private boolean performChecksum;
    private int retryLimit;

    /**
     * @inheritDoc
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Returns the shared static array itself, so a change to it made by any caller is seen by
        // every instance.
        return DESCRIPTORS;
    }

    /**
     * @inheritDoc
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * @return the remote file that will be downloaded
     */
    public String getRemoteFile() {
        return remoteFile;
    }

    /**
     * @param remoteFile file to download
     */
    public void setRemoteFile(String remoteFile) {
        this.remoteFile = remoteFile;
    }

    /**
     * @return local destination file
     */
    public String getLocalFile() {
        return localFile;
    }

    /** local destination file */
    public void setLocalFile(String localFile) {
        this.localFile = localFile;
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
     * Downloads the {@link #remoteFile} to the {@link #localFile} specified
     *
     * @throws Exception if there is a transmission or connection error
     */
    protected void execute() throws Exception {
        ClientConfig ftps = createFtps();
        try {
            // Counts from 0, so a retryLimit of 2 allows attempts 0, 1 and 2, which is three tries
            // in all.
            int attemptCount = 0;
            do {
                // With a negative retryLimit this breaks before any attempt, and execute returns
                // without downloading or throwing.
                if (attemptCount > retryLimit) {
                    break;
                }
                try {
                    ftps.connect();
                    setTransferMode(ftps);
                    File destination = new File(localFile);
                    // The client writes into this directory, so the destination path must have a
                    // parent.
                    ftps.setLocalDirectory(destination.getParentFile());
                    // Passing the attempt number lets later attempts resume instead of starting
                    // over.
                    downloadFile(ftps, destination, attemptCount);
                    checkIntegrity(ftps, destination);
                    // Set only after both the download and the integrity check succeed, so a
                    // failed attempt leaves it unchanged.
                    resultMessage = new StringBuffer().append(decodedStrings[0]).append(remoteFile).append(decodedStrings[1]).toString();
                    break;
                } catch (Exception e) {
                    // Failures before the last allowed attempt are swallowed and the loop goes on.
                    // The last one is rethrown to the caller.
                    if (attemptCount == retryLimit) {
                        throw e;
                    }
                } finally {
                    // Disconnecting after every attempt means each retry opens a fresh connection.
                    ftps.disconnect();
                }
                attemptCount++;
            } while (AbstractRemoteAction.controlFlag == 0);
        } finally {
            // Closed outside the retry loop so that every attempt can write to the same log.
            IOTools.close(ftps.getLogStream());
        }
    }

    /**
     * The first attempt does a plain download. Later attempts resume from the local file's current
     * length. For example, with 4096 bytes already on disk, the second attempt asks for the data
     * from offset 4096 onward. If the resume throws, it falls back to a full download.
     */
    private void downloadFile(ClientConfig ftps, File destination, int attemptCount) throws FtpClientException {
        if (attemptCount > 0) {
            try {
                ftps.downloadResume(remoteFile, destination.length());
                return;
            } catch (Exception e) {
                ftps.downloadFile(destination.getName(), remoteFile);
                if (AbstractRemoteAction.controlFlag == 0)
                    return;
            }
        }
        ftps.downloadFile(destination.getName(), remoteFile);
    }

    private void checkIntegrity(ClientConfig ftps, File destination) throws FtpClientException {
        // The check is skipped silently unless it is enabled and the server reports the feature
        // named by the third decoded string.
        if (performChecksum && ftps.hasFeature(decodedStrings[2])) {
            ftps.verifyFileChecksum(destination, remoteFile);
        }

    }

    /**
     * Holds the prefix and suffix of the result message and the feature name used by the checksum
     * check.
     */
    private static final String[] decodedStrings = new String[] {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    // Strings shorter than two characters get an extra mask on the first character.
    private static char[] prepare(String s) {
        // Returns a new array, which decode then changes in place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is picked by the position modulo 5. For example, index 7 gives 7 % 5 = 2, so
            // key 17 is used.
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share a single instance.
        return new String(chars).intern();
    }
}
