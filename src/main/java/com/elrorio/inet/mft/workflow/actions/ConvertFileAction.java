/*
 * Rewrites a file's line endings into a destination folder, from the terminator named by sourceEol
 * to the one named by destinationEol, using FileLineConverter with an optional character encoding.
 * execute maps both names through getLineTerminator, runs the conversion, deletes the source when
 * asked, and sets resultMessage around the source's absolute path. The static initializer sets the
 * choice names before DESCRIPTORS, whose choice lists reuse them.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileLineConverter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class ConvertFileAction extends AbstractAction {
    
    private static final String DESCRIPTION;
    
    private static final String MSDOS;
    private static final String UNIX;
    private static final String MAC;
    
    private static final PropertyDescriptor[] DESCRIPTORS;
    
    private String file;
    private String destination;
    private String encoding;
    private String sourceEol;
    private String destinationEol;
    private boolean deleteSource;
    
    private static final String[] decodedStrings;
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }
    
    public String getDescription() {
        return DESCRIPTION;
    }
    
    public boolean getDeleteSource() {
        return deleteSource;
    }
    
    public void setDeleteSource(boolean isDeleteSource) {
        deleteSource = isDeleteSource;
    }
    
    public String getFile() {
        return file;
    }
    
    public void setFile(String sourceFile) {
        // Assert.isValidString is applied to the file, destination and both terminator choices,
        // but not to encoding, which may stay null.
        Assert.isValidString(sourceFile);
        file = sourceFile;
    }
    
    public String getDestination() {
        return destination;
    }
    
    public void setDestination(String destinationFolder) {
        Assert.isValidString(destinationFolder);
        destination = destinationFolder;
    }
    
    public String getSourceEol() {
        return sourceEol;
    }
    
    public void setSourceEol(String convertFromLineSeparator) {
        Assert.isValidString(convertFromLineSeparator);
        sourceEol = convertFromLineSeparator;
    }
    
    public String getDestinationEol() {
        return destinationEol;
    }
    
    public void setDestinationEol(String convertToLineSeparator) {
        Assert.isValidString(convertToLineSeparator);
        destinationEol = convertToLineSeparator;
    }
    
    public String getEncoding() {
        return encoding;
    }
    
    public void setEncoding(String newEncoding) {
        encoding = newEncoding;
    }
    
    protected void execute() throws Exception {
        File sourceFile = new File(file);
        File destinationFolder = new File(destination);
        FileLineConverter fileConverter = new FileLineConverter();
        // Only a non-null encoding is handed to the converter.
        if (encoding != null) {
            fileConverter.setName(encoding);
        }
        // Both names are resolved before the conversion starts, so an unknown terminator name
        // throws before any output is written.
        fileConverter.convertLineEndings(sourceFile, getLineTerminator(sourceEol), destinationFolder, getLineTerminator(destinationEol));
        if (deleteSource) {
            // The delete result is ignored. Deletion runs only after convertLineEndings returned
            // without throwing.
            sourceFile.delete();
        }
        resultMessage = decodedStrings[2] + sourceFile.getAbsolutePath() + decodedStrings[3];
    }
    
    /**
     * The input is lowercased and compared with the constants as stored, so "UNIX" and "unix"
     * match the same choice. MAC gives a lone carriage return and UNIX a lone line feed; the MSDOS
     * terminator comes from decodedStrings[0]. Any other name throws IllegalArgumentException, and
     * an unset null value throws NullPointerException from toLowerCase.
     */
    private String getLineTerminator(String lineTerminator) {
        String lowerCaseName = lineTerminator.toLowerCase();
        if (lowerCaseName.equals(MSDOS)) {
            return decodedStrings[0];
        } else if (lowerCaseName.equals(MAC)) {
            return "\r";
        } else if (lowerCaseName.equals(UNIX)) {
            return "\n";
        } else {
            throw new IllegalArgumentException(decodedStrings[1]);
        }
    }
    
    static {
        // DESCRIPTORS is built last because its two choice lists read MSDOS, UNIX and MAC.
        String[] strArray = new String[4];
        MSDOS = decode(toCharArray3(""));
        DESCRIPTION = decode(toCharArray3(""));
        UNIX = decode(toCharArray3(""));
        MAC = decode(toCharArray3(""));
        strArray[0] = decode(toCharArray3(""));
        strArray[1] = decode(toCharArray3(""));
        strArray[2] = decode(toCharArray3(""));
        strArray[3] = decode(toCharArray3(""));
        decodedStrings = strArray;
        DESCRIPTORS = new PropertyDescriptor[] {
                new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
                new PropertyDescriptor(decode(toCharArray3("")), true, new DirectoryField()),
                new PropertyDescriptor(decode(toCharArray3("")), false),
                new PropertyDescriptor(decode(toCharArray3("")), true, new ChoiceField(new String[] {MSDOS, UNIX, MAC})),
                new PropertyDescriptor(decode(toCharArray3("")), true, new ChoiceField(new String[] {MSDOS, UNIX, MAC})),
                new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(false)),
                LOG_ACTION_DESCRIPTOR
        };
    }
    
    /**
     * Converts a string to a char array, flipping the first character
     * of strings shorter than two characters.
     */
    private static char[] toCharArray3(String text) {
        char[] mess = text.toCharArray();
        if (mess.length == 1) {
            char[] target = mess;
            // XORs with 108, which is also decode's key for position 4.
            target[0] = (char) (target[0] ^ 108);
        }
        return mess;
    }
    
    /**
     * XORs each character with a key chosen by its position and returns
     * the interned result.
     */
    private static String decode(char[] chars) {
        // Keys for positions 0 to 4 are 115, 59, 38, 95 and 108. Example: index 6 has position 1
        // and is XORed with 59.
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            char[] target = chars;
            char c = target[i];
            int position = i % 5;
        
            int d = 108;
        
            byte key = (byte) ((position != 0) ? ((position != 1) ? ((position != 2) ? ((position != 3) ? d : 95) : 38)
                    : 59) : 115);
        
            target[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
    
}
