/*
 * Zips selected configuration files from a server directory into a timestamp-named archive inside
 * a destination directory. execute creates the destination if it is absent, asks getFileName for
 * the archive name and getFilesToZip for the file list, then hands both to ZipArchiver and reports
 * the destination path in resultMessage. Neither setter validates its value, so serverDirectory
 * and destinationDirectory must both be set before execute runs. The date pattern, suffixes, fixed
 * names and messages are all produced at class load by decode applied to toCharArray3.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipArchiver;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction extends AbstractAction{
    private static final String DESCRIPTION;
    private String              destinationDirectory;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String serverDirectory;
    /**
     * Index 0 and indices 1 to 3 feed execute and getFileName. Indices 4, 5 and 8 are the name
     * suffixes getFilesToZip accepts, and indices 6 and 7 are fixed file names under the server
     * directory.
     */
    private static final String[] strings = new String[9];

    static {
        DESCRIPTION = decode(toCharArray3(""));
        strings[0] = decode(toCharArray3(""));
        strings[1] = decode(toCharArray3(""));
        strings[2] = decode(toCharArray3(""));
        strings[3] = decode(toCharArray3(""));
        strings[4] = decode(toCharArray3(""));
        strings[5] = decode(toCharArray3(""));
        strings[6] = decode(toCharArray3(""));
        strings[7] = decode(toCharArray3(""));
        strings[8] = decode(toCharArray3(""));
        DESCRIPTORS = new PropertyDescriptor[] { new PropertyDescriptor(decode(toCharArray3("")),
                true, new DirectoryField()),
                new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
                LOG_ACTION_DESCRIPTOR };
    }
    public String getDescription() {
        return DESCRIPTION;
    }
    public void setDestinationDirectory(String str) {
        destinationDirectory =str;
    }
    public String getServerDirectory() {
        return serverDirectory;
    }
    public void setServerDirectory(String serverDirectory) {
        this.serverDirectory = serverDirectory;
    }
    public String getDestinationDirectory() {
        return destinationDirectory;
    }
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
    public void execute() throws Exception {
        File destination = new File(destinationDirectory);
        if (!destination.exists()) {
            // mkdir creates only the last path element, and its boolean result is not checked.
            destination.mkdir();
        }
        File root = new File(serverDirectory);
        File file = new File(destination, getFileName());
        Vector files = getFilesToZip(root);
        new ZipArchiver().zipFiles(file, files);
        resultMessage = new  StringBuffer().append(strings[0]).append(destination.getAbsolutePath()).toString();
    }
    private String getFileName() {
        // The date pattern comes from strings[1]. Any hyphens it produces become underscores, so
        // "10-30" becomes "10_30" before the prefix strings[2] and the suffix strings[3] are
        // added.
        String timeString = new SimpleDateFormat(strings[1]).format(new Date());
        timeString = timeString.replace('-', '_');
        return new StringBuffer().append(strings[2]).append(timeString).append(strings[3]).toString();
    }

    /**
     * Works on direct children of the server directory only, matched by name suffix. It does not
     * walk into subdirectories.
     */
    private Vector getFilesToZip(File file) {
        int flag = AbstractRemoteAction.controlFlag;
        // listFiles returns null when the path is not a readable directory, and Arrays.asList then
        // throws NullPointerException.
        File[] fileList = file.listFiles();
        Vector files = new Vector();
        Vector candidates = new Vector(Arrays.asList(fileList));
        for (int i = 0; i < candidates.size();) {
            File temp = (File) candidates.get(i);
            String name = temp.getName();
            if (name.endsWith(strings[8]) || name.endsWith(strings[4]) || name.endsWith(strings[5])) {
                files.add(temp);
            }
            i++;
            // When AbstractRemoteAction.controlFlag is non-zero, the loop stops after index 0, so
            // only the first listed entry can match. When it is 0, every entry is checked.
            if (flag != 0) {
                break;
            }
        }
        // strings[6] is added without an existence check, while strings[7] is added only when that
        // file exists.
        files.add(new File(file, strings[6]));
        File fileTmp = new File(file, strings[7]);
        if (fileTmp.exists()) {
            files.add(fileTmp);
        }
        return files;
    }

    /**
     * XORs a lone character before decode runs. Other lengths pass through unchanged.
     */
    private static char[] toCharArray3(String s) {
        char[] cs2;
        int i = (cs2 = s.toCharArray()).length;
        if (i == 1) {
            cs2[0] = (char) (cs2[0] ^ '\'');
        }
        return cs2;
    }

    /**
     * XORs each character in place with a key that cycles every five positions, then interns the
     * result.
     */
    private static String decode(char[] cs) {
        char[] cs2 = cs;
        int j = cs.length;
        for (int k = 0; k < j; k++) {
            cs2[k] = (char) (cs2[k] ^ (k % 5 == 0 ? '!' : k % 5 == 1 ? '#' : k % 5 == 2 ? '}' : k % 5 == 3 ? '%' : '\''));
        }
        return new String(cs2).intern();
    }
}
