/*
 * Deletes one remote file as an SFTP workflow action, or passes fileName to deleteTree when
 * regularExpression is set. execute connects through createSftp and enters remoteDirectory if it
 * is given. It then performs the single delete and builds resultMessage from the strings
 * fragments. The finally block always disconnects and closes the client's log stream. Descriptor
 * labels and message fragments come from toXorChars and decodeString in the static blocks.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

/**
 * SftpDeleteFileAction  is action for Deleting files
 * from a SSH2 file transfer.
 */
public class SftpDeleteFileAction extends AbstractSshAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String fileName;
    /**
     * Defaults to false, so execute calls deleteFile unless this is set.
     */
    private boolean regularExpression = false;

    /**
     * Optional: when StringTools.isValidString rejects it, the session stays in its starting
     * directory and fileName is resolved from there.
     */
    private String remoteDirectory;

    /**
     * Indexes 2 and 0 wrap fileName for a plain delete; indexes 3 and 1 wrap it for the deleteTree
     * branch.
     */
    private static final String[] strings;

    static {
        DESCRIPTION = decodeString(toXorChars(""));
        strings=new String[]{
            /*0*/
            decodeString(toXorChars("")),
            /*1*/
            decodeString(toXorChars("")),
            /*2*/
            decodeString(toXorChars("")),
            /*3*/
            decodeString(toXorChars("")),
            };
    }

    static {
        // Returned as-is by getPropertyDescriptors, so all callers share this one array.
        DESCRIPTORS = new PropertyDescriptor[]{

                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), false),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(false)),
                new PropertyDescriptor(decodeString(toXorChars("")), false,new FileField()),
                LOG_ACTION_DESCRIPTOR
        };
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
        return fileName;
    }
    public void setRegularExpression(boolean regularExpression) {
        this.regularExpression = regularExpression;
    }
    public boolean isRegularExpression() {
        return regularExpression;
    }
    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }
    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    protected void execute() throws Exception {

        SftpClient sftpClient = createSftp();
        try {
            sftpClient.connect();
            // This has to happen before either delete, so that a relative fileName resolves inside
            // remoteDirectory.
            if(StringTools.isValidString(remoteDirectory))
                sftpClient.changeDirectory(remoteDirectory);

            if (regularExpression) {
                // With regularExpression set, fileName goes to deleteTree instead of deleteFile,
                // and the message uses a different fragment pair.
                sftpClient.deleteTree(fileName);
                resultMessage = strings[3] + fileName + strings[1];
            }else{
                sftpClient.deleteFile(fileName);
                resultMessage = strings[2] + fileName + strings[0];
            }
        } finally {
            // Runs whether or not connect or the delete threw, so a failed run still disconnects
            // and closes the log stream.
            sftpClient.disconnect();
            IOTools.close(sftpClient.getLogStream());
        }
    }


    /**
     * Adjusts only one-char inputs, XORing them with 'C'; empty or longer inputs pass through as a
     * new array from toCharArray.
     */
    private static char[] toXorChars(String s) {

        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'C';
        }
        return chars;
    }


    // Reverses the position-dependent XOR applied to the embedded strings.
    private static String decodeString(char[] aChars) {

        int i = 0;
        char[] chars = aChars;
        int length = chars.length;

        // XORs each char in place with the key at i % 5. Positions 0, 5 and 10 use 'q', positions
        // 1, 6 and 11 use '\017', and so on. A one-char input c ends as c ^ 'C' ^ 'q', because
        // toXorChars already applied 'C'.
        while(i < length) {

            char[] chars1 = chars;
            int j = i;
            char char1 = chars1[j];
            char code;
            switch(i % 5) {

                case 0:
                    code = 'q';
                    break;
                case 1:
                    code = '\017';
                    break;
                case 2:
                    code = 'v';
                    break;
                case 3:
                    code = 'o';
                    break;
                default:
                    code = 'C';
                    break;
            }
            chars1[j] = (char)(char1 ^ code);
            length = chars.length;
            i++;
        }
        // intern returns the canonical instance, so repeated decoded texts are shared.
        return new String(chars).intern();
    }
}
