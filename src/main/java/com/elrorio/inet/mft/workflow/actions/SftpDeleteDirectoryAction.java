/*
 * Deletes a remote directory over SFTP as a configurable workflow action, using a client from
 * createSftp. The remoteDirectory and recursive properties steer execute. Recursive mode hands the
 * whole removal to one deleteEntry call. Non-recursive mode enters the directory, removes plain
 * files, and deletes the directory only when nothing but ignored entries remain. The description,
 * descriptors and message fragments are rebuilt from char arrays by toXorChars and decodeString
 * when the class loads.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.message.RemoteFile2;
import com.elrorio.inet.message.SftpClient;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

/**
 * SftpDeleteDirectoryAction  is action for Deleting directory
 * from a SSH2 file transfer.
 */
public class SftpDeleteDirectoryAction extends AbstractSshAction {

    private static final String DESCRIPTION;

    private static final PropertyDescriptor[] DESCRIPTORS;

    private String remoteDirectory;
    /**
     * Defaults to true, so unless it is set to false, execute takes the single deleteEntry path.
     */
    private boolean recursive = true;

    /**
     * Indexes 0 and 1 wrap remoteDirectory in resultMessage; index 2 is an entry name that
     * isEmptyDir ignores.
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
            };
    }

    static {
        // Built once per class, and getPropertyDescriptors hands this same array to every caller,
        // so changing an entry affects all instances.
        DESCRIPTORS = new PropertyDescriptor[]{

                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new FileField()),
                new PropertyDescriptor(decodeString(toXorChars("")), false, new PasswordField()),
                new PropertyDescriptor(decodeString(toXorChars("")), true),
                new PropertyDescriptor(decodeString(toXorChars("")), true, new BooleanField(true)),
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

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
    public boolean isRecursive() {
        return recursive;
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

            if(recursive){
                sftpClient.deleteEntry(remoteDirectory, recursive);
            }else{

                // The starting path is saved because changeDirectory moves the session into
                // remoteDirectory, and the final deleteEntry has to be issued from where the path
                // was first resolved.
                String dir = sftpClient.getRemotePath();
                sftpClient.changeDirectory(remoteDirectory);
                // isEmptyDir consumes this listing, so deleteDirectoryContents requests its own.
                if(isEmptyDir(sftpClient.listCurrent())){
                    // Going back first means a relative remoteDirectory names the same directory
                    // again; issued from inside, it would resolve below itself.
                    sftpClient.changeDirectory(dir);
                    sftpClient.deleteEntry(remoteDirectory, recursive);
                }else{
                    deleteDirectoryContents(sftpClient,dir);
                }
            }
            // Set on every normal return, including the case where subdirectories kept the
            // directory in place.
            resultMessage = strings[0] + remoteDirectory + strings[1];
        } finally {
            // Runs even when connect or a delete throws, so the session and its log stream are
            // released on failure too.
            sftpClient.disconnect();
            IOTools.close(sftpClient.getLogStream());
        }
    }

    /**
     * Called while the session is inside remoteDirectory; dir is the path to return to. If entries
     * remain, the directory simply stays and no exception is raised here.
     */
    private void deleteDirectoryContents(SftpClient sftpClient, String dir) throws Exception {
        Enumeration files = sftpClient.listCurrent();
        while (files.hasMoreElements()) {
            RemoteFile2 remoteFile = (RemoteFile2) files.nextElement();
            // Directories are skipped and never descended into, so any subdirectory blocks the
            // final delete.
            if (!remoteFile.isDirectory()) {
                sftpClient.deleteFile(remoteFile.getName());
            }
        }
        // A fresh listing is needed because the first one is spent and predates the deletions.
        // Example: files x and y plus subdirectory d leave d listed, so isEmptyDir returns false.
        if(isEmptyDir(sftpClient.listCurrent())){
            sftpClient.changeDirectory(dir);
            sftpClient.deleteEntry(remoteDirectory, recursive);
        }
    }

    /**
     * Returns false at the first entry whose name is neither empty nor strings[2]; an empty
     * enumeration gives true.
     */
    private boolean isEmptyDir(Enumeration files) throws Exception {
        while (files.hasMoreElements()) {
            RemoteFile2 remoteFile = (RemoteFile2) files.nextElement();
            String fileName = remoteFile.getName();
            if (!fileName.equals("") && !fileName.equals(strings[2])) {
                return false;
            }
        }
        return true;
    }


    /**
     * Only a one-char input is changed, XORed with 'W'; other lengths come back as the new array
     * from toCharArray, which decodeString may overwrite freely.
     */
    private static char[] toXorChars(String s) {

        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'W';
        }
        return chars;
    }


    // Reverses the position-dependent XOR applied to the embedded strings.
    private static String decodeString(char[] aChars) {

        int i = 0;
        char[] chars = aChars;
        int length = chars.length;

        // Each position i is XORed in place with the key chosen by i % 5. Trace for a one-char
        // input c: toXorChars gives c ^ 'W', then position 0 uses '/', giving c ^ 'W' ^ '/'.
        while(i < length) {

            char[] chars1 = chars;
            int j = i;
            char char1 = chars1[j];
            char code;
            switch(i % 5) {

                case 0:
                    code = '/';
                    break;
                case 1:
                    code = 'L';
                    break;
                case 2:
                    code = 'N';
                    break;
                case 3:
                    code = '&';
                    break;
                default:
                    code = 'W';
                    break;
            }
            chars1[j] = (char)(char1 ^ code);
            length = chars.length;
            i++;
        }
        // Interning lets equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
