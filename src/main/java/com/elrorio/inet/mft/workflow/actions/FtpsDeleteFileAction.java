/*
 * Runs a workflow action that connects over FTPS and optionally changes into a remote directory.
 * It then deletes either the single file named by fileName or, when regularExpression is set,
 * whatever ClientConfig.deleteMatching selects with fileName as its pattern. The setters hold the
 * values that match the property descriptors, and each branch builds its result message from its
 * own pair of the four message pieces. The connection from createFtps is disconnected and its log
 * stream closed whether or not a deletion throws.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsDeleteFileAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * The boolean field defaulting to false lines up with the regularExpression default. One
     * descriptor is built with false and no field type, unlike the plain text entries built with
     * true.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(prepareChars("")), true)
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1))
        , new PropertyDescriptor(decodeString(prepareChars("")), true)
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField())
        , new PropertyDescriptor(decodeString(prepareChars("")), true)
        , new PropertyDescriptor(decodeString(prepareChars("")), false)
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))}))
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(false))
        , new PropertyDescriptor(decodeString(prepareChars("")), false, new FileField())
        , LOG_ACTION_DESCRIPTOR
    };
    /**
     * The pattern branch puts index 1 before the file name and index 0 after it; the single-file
     * branch uses index 2 before and index 3 after.
     */
    private static final String[] messages = new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))};
    /**
     * False by default, so execute deletes one exact name unless setRegularExpression(true) is
     * called.
     */
    private boolean regularExpression = false;
    private String remoteDirectory;
    private String fileName;

    public FtpsDeleteFileAction() {
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }

    public boolean isRegularExpression() {
        return this.regularExpression;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getRemoteDirectory() {
        return this.remoteDirectory;
    }

    protected void execute() throws Exception {
        ClientConfig ftps = this.createFtps();

        try {
            ftps.connect();
            // The directory is changed only when StringTools.isValidString accepts
            // remoteDirectory; otherwise fileName resolves from the directory the session starts
            // in.
            if (StringTools.isValidString(this.remoteDirectory)) {
                ftps.changeDirectory(this.remoteDirectory);
            }

            if (this.regularExpression) {
                ftps.deleteMatching(this.fileName);
                this.resultMessage = (new StringBuffer()).append(messages[1]).append(this.fileName).append(messages[0]).toString();
                // Returning from inside try still runs the finally block, so the pattern branch
                // disconnects too.
                return;
            } else {

                ftps.deleteFile(this.fileName);
                // Set only after deleteFile returns, so a failed delete leaves no success message.
                this.resultMessage = (new StringBuffer()).append(messages[2]).append(this.fileName).append(messages[3]).toString();
            }
        } finally {
            ftps.disconnect();
            IOTools.close(ftps.getLogStream());
        }

    }

    /**
     * Returns a char array that decodeString XORs in place; a one-character literal is first XORed
     * with 85.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 85);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] src) {
        int len = src.length;

        // Each character is XORed with the key character at idx % 5; the output length always
        // equals the input length.
        for(int idx = 0; len > idx; ++idx) {
            src[idx] = (char)(src[idx] ^ "AR!MU".toCharArray()[idx % 5]);
        }

        return (new String(src)).intern();
    }
}
