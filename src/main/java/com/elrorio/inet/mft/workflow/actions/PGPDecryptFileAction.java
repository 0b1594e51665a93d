/*
 * Decrypts one file with a secret key ring and passes an optional public key ring for
 * verification. execute resolves the output file, looks up both rings by alias through PGPAction,
 * and hands them with the shared PASSWORD to FACTORY's key holder, which converts the source into
 * the destination. It then deletes the source if asked and builds resultMessage. An output name is
 * derived by removing a known encrypted-file suffix or else appending ADDED_EXTENSION.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction extends PGPAction {

    /**
     * Built once in the static block and returned to every instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String DESCRIPTION;

    private static final String[] EXTENSIONS;
    private static final String ADDED_EXTENSION;

    /**
     * resultMessage uses index 1 before the source path and index 0 between the source and
     * destination paths.
     */
    private static final String[] messageParts;


    private String file;
    private String destination;
    private String privateDecryptionKey;
    private String verificationKey;
    private boolean deleteSource;


    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    protected void execute() throws Exception {
        int counter = AbstractRemoteAction.counter;

        // file has no setter check, and a null value makes the File constructor throw a
        // NullPointerException.
        File sourceFile = new File(file);
        File destinationFile = createDestinationFile(sourceFile, destination);

        // Either ring is null when its alias is blank, and it goes to the factory as is.
        PGPSecretKeyRing decryptionKeys = findDecryptionKeys(privateDecryptionKey);
        PGPPublicKeyRing verificationKeys = findVerificationKeys(verificationKey);

        // Conversion runs before the delete, so an exception here leaves the source file in place.
        FACTORY.createKeyHolder(decryptionKeys, PASSWORD, verificationKeys).convertFile(sourceFile, destinationFile);


        if (deleteSource) {
            // The result of delete is ignored, so a failed delete does not fail the action.
            sourceFile.delete();
        }

        resultMessage = new StringBuffer().append(messageParts[1]).
                append(sourceFile.getAbsolutePath()).
                append(messageParts[0]).
                append(destinationFile.getAbsolutePath()).toString();

        // When Event.flag is set, this adds one to the shared AbstractRemoteAction.counter, which
        // narrows the loops in adjustExtension and findSigningKey.
        if (Event.flag) {
            counter++;
            AbstractRemoteAction.counter = counter;
        }
    }

    /**
     * A blank destination gives a sibling of the source with an adjusted name. An existing
     * directory gets that name inside it. Any other path, including one that does not exist yet,
     * is used as the exact output file. For a bare source name, getParent is null and the File is
     * just the child name.
     */
    private File createDestinationFile(File sourceFile, String destination) {
        if (!StringTools.isValidString(destination)) {
            return new File(sourceFile.getParent(),
                    adjustExtension(sourceFile.getName()));
        }

        File dir = new File(destination);

        return dir.isDirectory() ?
                new File(dir, adjustExtension(sourceFile.getName())) : dir;
    }

    /**
     * Removes the first EXTENSIONS entry that the name ends with, matching case-sensitively; for
     * example "data" + EXTENSIONS[0] becomes "data". If none matches, ADDED_EXTENSION is appended.
     */
    private String adjustExtension(String name) {
        int counter = AbstractRemoteAction.counter;

        for (int i = 0; i < EXTENSIONS.length; i++) {
            String extension = EXTENSIONS[i];

            if (name.endsWith(extension)) {
                return name.substring(0, name.length() - extension.length());
            }

            // When the counter is nonzero, only EXTENSIONS[0] is tried before falling through to
            // the append.
            if (counter != 0) {
                break;
            }
        }

        return new StringBuffer().append(name).append(ADDED_EXTENSION).toString();
    }

    /**
     * Only a one-character input is changed, by XOR with 0x72.
     */
    private static char[] toCharArray3(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 6 gives 6 % 5 = 1 and so key 43. Every fifth position repeats the cycle.
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        ADDED_EXTENSION = decode(toCharArray3(""));

        DESCRIPTION = decode(toCharArray3(""));

        // The order is fixed because execute reads index 1 first and index 0 second.
        messageParts = new String[] {decode(toCharArray3("")),
                                     decode(toCharArray3(""))};

        // The first descriptor is required and uses a FileField, followed by a path, two choice
        // fields and a boolean, then the shared log descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
                new PropertyDescriptor(decode(toCharArray3("")), false, new PathField()),
                new PropertyDescriptor(decode(toCharArray3("")), false, new ChoiceField(true)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new ChoiceField(true)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(false)),
                LOG_ACTION_DESCRIPTOR,
        };

        // Array order decides which suffix is removed when a name ends with both.
        EXTENSIONS = new String[]{
                decode(toCharArray3("")), decode(toCharArray3(""))
        };

    }
}
