/*
 * Runs a workflow action that connects over FTPS and sets a local directory on the client. It then
 * passes the remote path, the retry limit and the checksum flag to
 * ClientConfig.downloadFilesWithRetry, and names the remote directory in the result message. The
 * setters fill the four fields from values that line up with the property descriptors. The local
 * directory must be set on the client before the transfer call, because that call takes only the
 * remote side. The connection is disconnected and its log stream closed in finally, including when
 * the transfer throws.
 */
package com.elrorio.inet.mft.workflow.actions;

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

public class FtpsDirDownloadAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * Beyond the connection settings, this list adds a directory chooser, two three-way choices
     * (the second built with false), a boolean defaulting to false, a range choice from 0 to 9, an
     * optional file field and the shared log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(prepareChars("")), true)
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1))
        , new PropertyDescriptor(decodeString(prepareChars("")), true)
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField())
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new DirectoryField())
        , new PropertyDescriptor(decodeString(prepareChars("")), true)
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))}))
        , new PropertyDescriptor(decodeString(prepareChars("")), false, new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))}))
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(false))
        , new PropertyDescriptor(decodeString(prepareChars("")), true, ChoiceField.createRangeChoice(0, 9))
        , new PropertyDescriptor(decodeString(prepareChars("")), false, new FileField())
        , LOG_ACTION_DESCRIPTOR
    };
    /**
     * Index 1 goes before the remote directory in the result message and index 0 after it.
     */
    private static final String[] messages = new String[]{decodeString(prepareChars("")), decodeString(prepareChars(""))};
    private boolean performChecksum;
    private String localDirectory;
    private String remoteDirectory;
    /**
     * Stays 0 unless setRetryLimit is called; it is passed unchanged to downloadFilesWithRetry.
     */
    private int retryLimit;

    public FtpsDirDownloadAction() {
    }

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
        return this.localDirectory;
    }

    public void setPerformChecksum(boolean performChecksum) {
        this.performChecksum = performChecksum;
    }

    public boolean getPerformChecksum() {
        return this.performChecksum;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }

    protected void execute() throws Exception {
        ClientConfig ftps = this.createFtps();

        try {
            ftps.connect();
            // new File throws NullPointerException if localDirectory was never set; because that
            // happens inside try, the connection is still closed.
            ftps.setLocalDirectory(new File(this.localDirectory));
            // The order of the three arguments must match the signature of downloadFilesWithRetry:
            // remote path, retry limit, then checksum flag.
            ftps.downloadFilesWithRetry(this.remoteDirectory, this.retryLimit, this.performChecksum);
            // Set only when the download returns normally.
            this.resultMessage = (new StringBuffer()).append(messages[1]).append(this.remoteDirectory).append(messages[0]).toString();
        } finally {
            ftps.disconnect();
            IOTools.close(ftps.getLogStream());
        }

    }

    /**
     * Produces the array that decodeString rewrites in place; a one-character literal is first
     * XORed with 30.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 30);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] src) {
        int len = src.length;

        // The key index wraps every five characters, so character 7 uses key character 2. A new
        // key array is made on each pass, and the decoded text is interned.
        for(int idx = 0; len > idx; ++idx) {
            src[idx] = (char)(src[idx] ^ "X~R\f\u001e".toCharArray()[idx % 5]);
        }

        return (new String(src)).intern();
    }
}
