/*
 * Deletes entries inside a configured local directory as a workflow action. Names are filtered
 * with a case-insensitive Perl5 regular expression, or with a PositiveRegex when the pattern is
 * empty, and an age limit can be added through FileOperations. execute builds the regex and helper
 * once and passes them down through deleteFiles, deleteDirectory and deleteFile, which call each
 * other to walk subdirectories when recursive is set. directory and regularExpression must be set
 * to non-null values before execute runs, since it reads both directly.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileOperations;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;

import java.io.File;

public class DeleteFilesAction
    extends AbstractAction
{
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private String directory;
    private String regularExpression;
    private boolean deleteEmptyDirectories;
    private boolean recursive;

    /**
     * Age limit in days. Zero, the default, or any negative value leaves the age filter off,
     * because execute only configures it for positive values.
     */
    private int deleteFilesOlderThan = 0;
    /**
     * Protects the first level of subdirectories. execute starts the walk with allowDelete false,
     * and only the nested calls made from deleteDirectory pass true.
     */
    private boolean isUserDirectory = false;
    private static final String[] decodedStrings = new String[]{
        decode(toCharArray3("")),
        decode(toCharArray3(""))
    };

    public void setDeleteEmptyDirectories(boolean value)
    {
        deleteEmptyDirectories = value;
    }

    public boolean getDeleteEmptyDirectories()
    {
        return deleteEmptyDirectories;
    }

    public void setDeleteFilesOlderThan(int value)
    {
        deleteFilesOlderThan = value;
    }

    public int getDeleteFilesOlderThan()
    {
        return deleteFilesOlderThan;
    }

    public String getDescription()
    {
        return DESCRIPTION;
    }

    public void setDirectory(String value)
    {
        directory = value;
    }

    public String getDirectory()
    {
        return directory;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return DESCRIPTORS;
    }

    public void setIsUserDirectory(boolean value)
    {
        isUserDirectory = value;
    }

    public boolean getIsUserDirectory()
    {
        return isUserDirectory;
    }

    public void setRecursive(boolean value)
    {
        recursive = value;
    }

    public boolean getRecursive()
    {
        return recursive;
    }

    public void setRegularExpression(String value)
    {
        regularExpression = value;
    }

    public String getRegularExpression()
    {
        return regularExpression;
    }

    public void execute()
        throws Exception
    {
        File file = new File(directory);

        // An empty pattern selects PositiveRegex instead of compiling one. A null pattern throws
        // NullPointerException here.
        Regex regex = regularExpression.length() > 0
            ? (new Perl5RegexFactory()).setCaseInsensetiveCompilation().create(regularExpression)
            : new PositiveRegex();
        FileOperations fileOperations = new FileOperations();

        // Both age setters are called only for a positive day count, so the helper is left
        // untouched otherwise.
        if (deleteFilesOlderThan > 0) {
            fileOperations.setMaxAgeDays(deleteFilesOlderThan);
            fileOperations.setAgeFilterEnabled(true);
        }

        // The walk starts at the root with allowDelete false, and nothing in this call path
        // deletes the root itself; only its contents are visited.
        deleteFiles(file, false, regex, fileOperations);
        // The result message is decodedStrings[0], then the absolute root path, then
        // decodedStrings[1].
        resultMessage = (new StringBuffer()).append(decodedStrings[0])
            .append(file.getAbsolutePath()).append(decodedStrings[1]).toString();
    }

    /**
     * Recursion happens before the emptiness check, so a directory emptied by this pass can be
     * removed in the same run.
     */
    private void deleteDirectory(File file, boolean allowDelete, Regex regex,
        FileOperations fileOperations)
        throws Exception
    {
        if (recursive) {
            deleteFiles(file, true, regex, fileOperations);
        }

        // Example: with isUserDirectory true, a direct child of the root arrives with allowDelete
        // false and is kept even when empty, while a grandchild arrives with allowDelete true and
        // is removed. A listFiles result of null would throw here, and the boolean returned by
        // delete is ignored.
        if (deleteEmptyDirectories && file.listFiles().length == 0
            && (!isUserDirectory || allowDelete)) {
            file.delete();
        }
    }

    /**
     * A plain delete is tried only when the name matches. If the name does not match, or
     * File.delete returns false, the entry is handed to the FileOperations helper configured in
     * execute.
     */
    private void deleteFile(File file, Regex regex, FileOperations fileOperations)
        throws Exception
    {
        boolean deleted = false;

        if (regex.matches(file.getName())) {
            deleted = file.delete();
        }

        if (!deleted) {
            fileOperations.deleteRecursively(file);
        }
    }

    /**
     * File.listFiles returns null when the path is not a directory or cannot be read, so the
     * files.length access then throws NullPointerException.
     */
    private void deleteFiles(File file, boolean allowDelete, Regex regex, FileOperations fileOperations)
        throws Exception
    {
        int c = AbstractRemoteAction.c;
        File[] files = file.listFiles();

        for (int i = 0; i < files.length; i++) {
            File child = files[i];

            // With c equal to zero, a subdirectory goes only through deleteDirectory and skips
            // deleteFile, while a plain file goes only through deleteFile.
            if (child.isDirectory()) {
                deleteDirectory(child, allowDelete, regex, fileOperations);

                if (c == 0) {
                    continue;
                }

                deleteFile(child, regex, fileOperations);
            } else {
                deleteFile(child, regex, fileOperations);
            }

            if (c != 0) {
                break;
            }
        }
    }

    static {
        DESCRIPTION = decode(toCharArray3(""));
        // Entries in order are a directory picker, a plain field, a boolean switch defaulting to
        // false, an integer field, two more boolean switches defaulting to false, and finally the
        // shared log descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decode(toCharArray3("")), true,
                new DirectoryField()),
            new PropertyDescriptor(decode(toCharArray3("")), false),
            new PropertyDescriptor(decode(toCharArray3("")), true,
                new BooleanField(false)),
            new PropertyDescriptor(decode(toCharArray3("")), true,
                new IntegerField(0, 0, 65535, 1)),
            new PropertyDescriptor(decode(toCharArray3("")), true,
                new BooleanField(false)),
            new PropertyDescriptor(decode(toCharArray3("")), true,
                new BooleanField(false)), LOG_ACTION_DESCRIPTOR
        };
    }

    /**
     * Only a one-character input is altered, by XOR with 0x28. Longer or empty inputs pass through
     * unchanged to decode.
     */
    private static char[] toCharArray3(String str)
    {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char) (ca[0] ^ 0x28);
        }
        return ca;
    }

    // XORs each character with a five-value repeating key
    private static String decode(char[] ca)
    {
        // The array is changed in place. Example: index 7 has 7 % 5 == 2, so that character is
        // XORed with 22. The result is interned, so equal strings share one instance.
        int length = ca.length;
        for (int i = 0; length > i; i++) {
            ca[i] = (char) (ca[i] ^ (
                    i % 5 == 0 ? 83
                    : i % 5 == 1 ? 5
                      : i % 5 == 2 ? 22
                        : i % 5 == 3 ? 42
                          : 40));
        }
        return new String(ca).intern();
    }
}
