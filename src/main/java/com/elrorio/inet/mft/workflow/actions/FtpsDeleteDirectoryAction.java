/*
 * Runs a workflow action over an FTPS connection that acts on one remote directory by handing its
 * path and the recursive flag to ClientConfig.makeDirectoryWithOption. A workflow editor reads the
 * property descriptors, and the values are set through the setters before execute runs. When
 * recursive is false, execute first enters the directory, and if the listing is not empty it
 * deletes the plain files through deleteDirectoryContents before making that call. The connection
 * comes from createFtps, and it is always disconnected and its log stream closed.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp.ClientConfig;
import com.elrorio.inet.listing.FtpEntry;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.util.Enumeration;

public class FtpsDeleteDirectoryAction extends AbstractFtpsAction {

    private static final String DESCRIPTION = decodeString(prepareChars(""));
    /**
     * Settings offered to the workflow editor, in this order: an integer field built from 21, 1,
     * 65535 and 1 (the TCP port range, with 21 as the usual FTP control port), a password field, a
     * three-way choice, a boolean defaulting to true and a file field, followed by the shared log
     * descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(prepareChars("")), true)
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new IntegerField(21, 1, 65535, 1))
        , new PropertyDescriptor(decodeString(prepareChars("")), true)
        , new PropertyDescriptor(decodeString(prepareChars("")), true, new PasswordField()),
        new PropertyDescriptor(decodeString(prepareChars("")), true),
        new PropertyDescriptor(decodeString(prepareChars("")), true, new ChoiceField(new String[]{decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars(""))})),
        new PropertyDescriptor(decodeString(prepareChars("")), true, new BooleanField(true)),
        new PropertyDescriptor(decodeString(prepareChars("")), false, new FileField()),
            LOG_ACTION_DESCRIPTOR
    };
    /**
     * Index 1 is written before the remote directory in the result message and index 0 after it.
     */
    private static final String[] messages = new String[]{decodeString(prepareChars("")), decodeString(prepareChars(""))};
    /**
     * Defaults to true, so the listing branch in execute runs only after setRecursive(false).
     */
    private boolean recursive = true;
    private String remoteDirectory;

    public FtpsDeleteDirectoryAction() {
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
        return this.recursive;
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
            // In the recursive case there is one call with the path and no listing or directory
            // change.
            if (this.recursive) {
                ftps.makeDirectoryWithOption(this.remoteDirectory, this.recursive);
            } else {
                // The starting directory is saved because the later call names remoteDirectory
                // again; going back first keeps a relative path resolving from the same place it
                // did at the first changeDirectory.
                String currentDirectory = ftps.getWorkingDirectory();
                ftps.changeDirectory(this.remoteDirectory);
                // An empty listing means there is nothing to clear, so the code returns to the
                // start directory and makes the call at once.
                if (isEmptyDir(ftps.listCurrentEntries())) {
                    ftps.changeDirectory(currentDirectory);
                    ftps.makeDirectoryWithOption(this.remoteDirectory, this.recursive);
                } else {
                    deleteDirectoryContents(ftps, currentDirectory);
                }
            }

            // Reached only when no call above threw, so a failed run leaves resultMessage as it
            // was.
            this.resultMessage = (new StringBuffer()).append(messages[1]).append(this.remoteDirectory).append(messages[0]).toString();
        } finally {
            ftps.disconnect();
            IOTools.close(ftps.getLogStream());
        }

    }

    /**
     * Must be called while inside the remote directory. Subdirectory entries are skipped, so if
     * any exist the second listing is not empty, the final call is skipped and the connection
     * stays inside the remote directory.
     */
    private void deleteDirectoryContents(ClientConfig ftps, String currentDirectory) throws Exception {
        Enumeration entries = ftps.listCurrentEntries();

        while(entries.hasMoreElements()) {
            FtpEntry entry = (FtpEntry)entries.nextElement();
            if (!entry.isDirectory()) {
                ftps.deleteFile(entry.getName());
            }
        }

        // the directory itself is removed only once nothing is left in it
        if (isEmptyDir(ftps.listCurrentEntries())) {
            ftps.changeDirectory(currentDirectory);
            ftps.makeDirectoryWithOption(this.remoteDirectory, this.recursive);
        }
    }

    /**
     * Gives decodeString a char array it can overwrite in place; a one-character literal is first
     * XORed with 57.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 57);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string literal
    private static String decodeString(char[] src) {
        int len = src.length;

        // Character idx is XORed with key character idx % 5, so the five-character key repeats;
        // for example characters 0 and 5 use the same key character. intern then returns the
        // shared String instance.
        for(int idx = 0; len > idx; ++idx) {
            src[idx] = (char)(src[idx] ^ "^?K69".toCharArray()[idx % 5]);
        }

        return (new String(src)).intern();
    }
}
