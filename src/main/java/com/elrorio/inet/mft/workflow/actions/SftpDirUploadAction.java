/*
 * Uploads a local directory tree to a remote directory over SFTP as a workflow action. execute
 * connects, applies the transfer mode and changes into remoteDirectory. It then calls uploadTree
 * with the local directory and retryLimit. uploadTree receives no remote path, so its destination
 * depends on the directory entered just before. resultMessage names localDirectory, and finally
 * always disconnects and closes the log stream. Static blocks build the description, fragments and
 * descriptors through toXorChars and decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;

/**
 * SftpDirUploadAction for uploading a directory
 * to a SSH2 file transfer.
 */
public class SftpDirUploadAction extends AbstractSshAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String localDirectory;
    private String remoteDirectory;
    /**
     * Forwarded to uploadTree; if it is never set, it is 0.
     */
    private int retryLimit;

    /**
     * The fragment at index 1 comes before localDirectory in resultMessage, and the one at index 0
     * comes after it.
     */
    private static final String[] strings;

    static {
        DESCRIPTION = decodeString(toXorChars(""));
        strings=new String[]{
            /*0*/
            decodeString(toXorChars("")),
            /*1*/
            decodeString(toXorChars("")),
            };
    }

    static {
        // Uses the same field types in the same order as the download action's list, and is shared
        // by every instance.
        DESCRIPTORS = new PropertyDescriptor[]{

                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(22, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new DirectoryField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new ChoiceField(
                        new String[]{decodeString(toXorChars("")),decodeString(toXorChars("")),decodeString(toXorChars(""))})),
                new PropertyDescriptor(decodeString(toXorChars("")), true, ChoiceField.createRangeChoice(0, 9)),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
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
        return localDirectory;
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

        SftpClient sftpClient = createSftp();
        try {
            sftpClient.connect();
            // The mode is applied to the connected client before anything is uploaded.
            setTransferMode(sftpClient);
            // uploadTree takes no remote path, so this call decides where the tree goes.
            sftpClient.changeDirectory(remoteDirectory);
            // new File throws NullPointerException if localDirectory was never set.
            sftpClient.uploadTree(new File(localDirectory), retryLimit);
            // The message names the local source, whereas the download action names the remote
            // one.
            resultMessage = strings[1] + localDirectory + strings[0];
        } finally {
            // In finally, so a failed upload still disconnects and closes the log stream.
            sftpClient.disconnect();
            IOTools.close(sftpClient.getLogStream());
        }
    }


    /**
     * Only one-char inputs are altered, by XOR with '\035'; every other length is returned as its
     * fresh copy.
     */
    private static char[] toXorChars(String s) {

        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '\035';
        }
        return chars;
    }


    // Reverses the position-dependent XOR applied to the embedded strings.
    private static String decodeString(char[] aChars) {

        int i = 0;
        char[] chars = aChars;
        int length = chars.length;

        // Each char is XORed in place with the key picked by i % 5. A one-char input c becomes c ^
        // '\035' ^ 'Z', since toXorChars has already applied '\035'. An empty array skips the loop
        // and yields an empty string.
        while(i < length) {

            char[] chars1 = chars;
            int j = i;
            char char1 = chars1[j];
            char code;
            switch(i % 5) {

                case 0:
                    code = 'Z';
                    break;
                case 1:
                    code = 'e';
                    break;
                case 2:
                    code = '`';
                    break;
                case 3:
                    code = '\016';
                    break;
                default:
                    code = '\035';
                    break;
            }
            chars1[j] = (char)(char1 ^ code);
            length = chars.length;
            i++;
        }
        // intern returns one shared instance for equal decoded texts.
        return new String(chars).intern();
    }
}
