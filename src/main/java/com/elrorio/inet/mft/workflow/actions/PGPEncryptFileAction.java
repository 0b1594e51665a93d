/*
 * Encrypts one file to a public key and can sign it with a secret key. execute resolves the output
 * path, looks up both keys by alias, and unlocks the signing key with the shared PASSWORD when
 * there is one. FACTORY then builds an encryptor from the public key, private key and user ID,
 * which writes the destination using the PEM and compress settings. Afterwards the source is
 * deleted if asked and resultMessage is built.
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

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {

    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String DESCRIPTION;

    private static final String EXTENSION;

    /**
     * Indexes 0 and 1 build resultMessage, and index 2 is the second argument to
     * extractPrivateKey.
     */
    private static final String[] messageParts;

    private String file;
    private String destination;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private boolean compress;
    private boolean usePemFormat;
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

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean getUsePemFormat() {
        return usePemFormat;
    }

    public void setUsePemFormat(boolean usePemFormat) {
        this.usePemFormat = usePemFormat;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    protected void execute() throws Exception {
        int counter = AbstractRemoteAction.counter;
        // A null file makes the File constructor throw before any key lookup.
        File sourceFile = new File(file);
        File destinationFile = createDestinationFile(sourceFile, destination);

        // publicKey is null for a blank alias and goes to the factory as is.
        PGPPublicKey publicKey = findEncryptionKey(publicEncryptionKey);
        // Signing is optional: with no signing key, the factory receives a null private key and an
        // empty user ID.
        PGPSecretKey secretKey = findSigningKey(privateSigningKey);
        // The fourth argument to encryptFile is always false, while PEM output and compression
        // come from the properties.
        FACTORY.createEncryptorFromKeys(
                publicKey,
                secretKey == null ? null : secretKey.extractPrivateKey(PASSWORD, messageParts[2]),
                secretKey == null ? "" : getUserId(secretKey.getPublicKey())).
                encryptFile(sourceFile, destinationFile, usePemFormat, false, compress);

        // The source is deleted only after encryptFile returns, and the delete result is ignored.
        if (deleteSource) {
            sourceFile.delete();
        }

        resultMessage = new StringBuffer().append(messageParts[1]).
                append(sourceFile.getAbsolutePath()).
                append(messageParts[0]).
                append(destinationFile.getAbsolutePath()).toString();

        // When the counter is nonzero, Event.flag is flipped, which in turn decides whether
        // PGPDecryptFileAction increments the counter.
        if (counter != 0) {
            Event.flag = !Event.flag;
        }
    }

    /**
     * The output name is always the source name plus EXTENSION, for example "report.txt" +
     * EXTENSION. It goes beside the source when destination is blank, inside destination when it
     * is an existing directory, and otherwise destination is the exact output file.
     */
    private File createDestinationFile(File sourceFile, String destination) {
        if (!StringTools.isValidString(destination)) {
            return new File(sourceFile.getParent(),
                    new StringBuffer().append(sourceFile.getName()).
                            append(EXTENSION).toString());
        }

        File dir = new File(destination);

        return dir.isDirectory() ?
                new File(dir, new StringBuffer().append(sourceFile.getName()).
                        append(EXTENSION).toString())
                : dir;
    }

    /**
     * Only a one-character input is changed, by XOR with 0x25.
     */
    private static char[] toCharArray3(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives key 53 and index 8 gives 8 % 5 = 3, the same key.
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    static {
        DESCRIPTION = decode(toCharArray3(""));

        EXTENSION = decode(toCharArray3(""));


        messageParts = new String[]{decode(toCharArray3("")),
                              decode(toCharArray3("")),
                              decode(toCharArray3(""))};


        // Order: a required file, a path, two choice fields, two booleans built with true, one
        // built with false, then the log descriptor.
        DESCRIPTORS = new PropertyDescriptor[]{
                new PropertyDescriptor(decode(toCharArray3("")), true, new FileField()),
                new PropertyDescriptor(decode(toCharArray3("")), false, new PathField()),
                new PropertyDescriptor(decode(toCharArray3("")), false, new ChoiceField(true)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new ChoiceField(true)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(true)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(true)),
                new PropertyDescriptor(decode(toCharArray3("")), false, new BooleanField(false)),
                LOG_ACTION_DESCRIPTOR
        };
    }
}
