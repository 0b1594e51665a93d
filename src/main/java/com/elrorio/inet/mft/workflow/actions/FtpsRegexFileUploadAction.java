/*
 * Uploads the local files whose names pass a regular-expression filter to one remote directory,
 * through a client built by createFtps, with optional checksum checks and a bounded number of
 * retries. The bean setters hold the settings. execute lists the matching files once. Each attempt
 * then connects, changes directory, sets the transfer mode and drains that shared list, so a retry
 * carries on with only the files still left. The static AbstractRemoteAction.controlFlag is read
 * once at the start; when it is nonzero it stops the drain early and ends the retry loop.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.inet.listing.FtpClientException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FtpsRegexFileUploadAction extends AbstractFtpsAction {
    private static final String DESCRIPTION = xorDecode(xorToChars(""));
    private static final String[] STRINGS = {
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars(""))
    };
    /**
     * This is one static array returned by getPropertyDescriptors, so every instance and caller
     * sees the same array. Its last entry is the inherited LOG_ACTION_DESCRIPTOR.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(xorDecode(xorToChars("")), true),
            new PropertyDescriptor(xorDecode(xorToChars("")), true, new IntegerField(21, 1, 65535, 1)),
            new PropertyDescriptor(xorDecode(xorToChars("")), true),
            new PropertyDescriptor(xorDecode(xorToChars("")), true, new PasswordField()),
            new PropertyDescriptor(xorDecode(xorToChars("")), true),
            new PropertyDescriptor(xorDecode(xorToChars("")), true, new DirectoryField()),
            new PropertyDescriptor(xorDecode(xorToChars("")), true),
            new PropertyDescriptor(xorDecode(xorToChars("")), true, new ChoiceField(new String[]{
                    xorDecode(xorToChars("")),
                    xorDecode(xorToChars("")),
                    xorDecode(xorToChars(""))})),
            new PropertyDescriptor(xorDecode(xorToChars("")), false, new ChoiceField(new String[]{
                    xorDecode(xorToChars("")),
                    xorDecode(xorToChars("")),
                    xorDecode(xorToChars(""))})),
            new PropertyDescriptor(xorDecode(xorToChars("")), true, new BooleanField(false)),
            new PropertyDescriptor(xorDecode(xorToChars("")), true, ChoiceField.createRangeChoice(0, 9)),
            new PropertyDescriptor(xorDecode(xorToChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    private String regularExpression;
    private String localDirectory;
    private String remoteDirectory;
    /**
     * When true, each uploaded file is verified, but only if the server reports the feature named
     * by STRINGS[0].
     */
    private boolean performChecksum;
    /**
     * This is the highest attempt index, so up to retryLimit + 1 attempts run, numbered 0 through
     * retryLimit. A negative value makes execute return before connecting and without a result
     * message.
     */
    private int retryLimit;

    public FtpsRegexFileUploadAction() {
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setLocalDirectory(String localDirectory) {
        this.localDirectory = localDirectory;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return performChecksum;
    }

    public void setRegularExpression(String regularExpression) {
        this.regularExpression = regularExpression;
    }

    public String getRegularExpression() {
        return regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    protected void execute() throws Exception {
        // The flag is copied once, so a change to it after execute starts is not seen by either
        // loop below.
        int controlFlag = AbstractRemoteAction.controlFlag;
        ClientConfig ftps = createFtps();
        // The list is built once for all attempts, and files are removed as they are taken.
        List files = listFiles();

        try {
            int attempt = 0;

            do {
                // This is only reachable on the first pass when retryLimit is negative. Otherwise
                // a failure at attempt == retryLimit rethrows and a success returns, so for
                // retryLimit 2 the attempts are 0, 1 and 2.
                if (attempt > retryLimit) {
                    return;
                }
                try {
                    ftps.connect();
                    ftps.changeDirectory(remoteDirectory);
                    setTransferMode(ftps);

                    while (!files.isEmpty()) {
                        // Files are taken from the end of the list, so the upload order is the
                        // reverse of the listing order. Each file is out of the list before its
                        // upload starts.
                        File file = (File) files.remove(files.size() - 1);
                        uploadFile(attempt, ftps, file);
                        checkIntegrity(ftps, file);
                        if (controlFlag != 0) {
                            break;
                        }
                    }

                    // Reached once the list is drained or the flag breaks the loop. The message
                    // joins STRINGS[2], the expression and STRINGS[1].
                    resultMessage = new StringBuffer().append(STRINGS[2]).append(regularExpression).append(STRINGS[1]).toString();
                    return;
                } catch (Exception e) {
                    // Failures on earlier attempts are swallowed so the loop can retry; the
                    // failure on the last allowed attempt propagates to the caller.
                    if (attempt == retryLimit) {
                        throw e;
                    }
                } finally {
                    // Disconnects after each attempt, including the successful return and the
                    // rethrow, so each retry opens a new connection.
                    ftps.disconnect();
                }

                ++attempt;
            } while (controlFlag == 0);

        } finally {
            // Closes the client's log stream once, after all attempts, however the try is left.
            IOTools.close(ftps.getLogStream());
        }
    }

    private List listFiles() throws Exception {
        FileRegexFilter filter = new FileRegexFilter(createRegex(regularExpression));
        // File.listFiles returns null when the path is not a readable directory, and Arrays.asList
        // then throws NullPointerException.
        File[] localFiles = (new File(localDirectory)).listFiles(filter);
        // The files are copied into an ArrayList because the fixed-size list from Arrays.asList
        // would throw UnsupportedOperationException on the remove calls in execute.
        return new ArrayList(Arrays.asList(localFiles));
    }

    private void uploadFile(int attempt, ClientConfig ftps, File file) throws FtpClientException {
        // On attempt 0 this branch is skipped and the file goes straight to the full upload at the
        // end.
        if (attempt > 0) {
            // on a retry, try to resume the transfer first
            try {
                // Passes the current remote size of the file with the same name to uploadResume.
                // If either call throws, the catch sends the whole file with uploadFileDefault.
                ftps.uploadResume(file, ftps.getFileSize(file.getName()));
                return;
            } catch (Exception e) {
                ftps.uploadFileDefault(file);
                if (AbstractRemoteAction.controlFlag == 0)
                    return;
            }
        }

        ftps.uploadFileDefault(file);
    }

    private void checkIntegrity(ClientConfig ftps, File file) throws FtpClientException {
        // Verification is skipped without notice when checksums are off or the server lacks the
        // feature. The local file's name is used as the remote name.
        if (performChecksum && ftps.hasFeature(STRINGS[0])) {
            ftps.verifyFileChecksum(file, file.getName());
        }

    }

    /**
     * Only a one-character string is changed, by XOR of its character with 0x78; any other length
     * passes through unchanged.
     */
    private static char[] xorToChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x78;
        }
        return charArray;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Each char is XORed in place with one of five keys picked by index mod 5. For
            // example, index 7 gives 7 % 5 = 2 and uses 'y'.
            chars[i] ^= (i % 5) == 0 ? 0x7e :
                    (i % 5) == 1 ? 0x12 :
                            (i % 5) == 2 ? 'y' :
                                    (i % 5) == 3 ? 'H' :
                                            'x';
        }
        // The result is interned, so equal results share one instance.
        return new String(chars).intern();
    }
}
