/*
 * Saves an array of domain descriptors to one file as XML and reads it back. Before writing, each
 * service descriptor whose exact runtime class has an entry in the class-to-transformer table is
 * replaced by that transformer's encode result; after reading, decode is applied the same way. The
 * table is built once in the static initializer. The initializer also registers an XML delegate so
 * PortRange values can be written and read.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.PortRange;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.xml.XMLDeserializer;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DescriptorStore {
    /**
     * One crypter instance shared by the whole class and handed out through getCrypter.
     */
    private static final StringCrypter crypter = StringCrypter.createBlowfishCrypter(new byte[]{});

    /**
     * Target of both save and load; set once in the constructor and never null.
     */
    private final File file;
    // descriptor class -> transformer applied before saving and after loading
    private static final Map handlersByClass;

    /**
     * Class keys for the transformer table, resolved by name when the static initializer runs.
     */
    static Class firstDescriptorClass;
    static Class secondDescriptorClass;
    static Class thirdDescriptorClass;
    static Class fourthDescriptorClass;
    static Class fifthDescriptorClass;
    static Class sixthDescriptorClass;
    /**
     * When nonzero at the start of an encode or decode pass, only the first service descriptor of
     * the first domain is processed.
     */
    public static int loopBreakFlag;
    public static int controlFlag;
    static {
        // A HashMap keyed by Class matches only the exact runtime class, so subclasses of a
        // registered descriptor get no transformer.
        handlersByClass = new HashMap();
        // If any name fails to resolve, loadClass throws NoClassDefFoundError out of the static
        // initializer and the class cannot be used.
        handlersByClass.put(
        firstDescriptorClass == null ? (firstDescriptorClass = loadClass(decodeString(toEncodedChars("")))):firstDescriptorClass, new DBAuthenticationPasswordCipher());
        handlersByClass.put(
        secondDescriptorClass == null ? (secondDescriptorClass = loadClass(decodeString(toEncodedChars("")))):secondDescriptorClass, new DBLogPasswordCipher());
        handlersByClass.put(
        thirdDescriptorClass == null ? (thirdDescriptorClass = loadClass(decodeString(toEncodedChars("")))):thirdDescriptorClass, new DBStorePasswordCipher());
        handlersByClass.put(
        fourthDescriptorClass == null ? (fourthDescriptorClass = loadClass(decodeString(toEncodedChars("")))):fourthDescriptorClass, new TriggerParameterCipher());
        handlersByClass.put(
        fifthDescriptorClass == null ? (fifthDescriptorClass = loadClass(decodeString(toEncodedChars("")))):fifthDescriptorClass, new LDAPPasswordCipher());
        handlersByClass.put(
        sixthDescriptorClass == null ? (sixthDescriptorClass = loadClass(decodeString(toEncodedChars("")))):sixthDescriptorClass, new ResourcePasswordCipher());

        // Needed so descriptors holding PortRange fields can be serialized and deserialized.
        XMLSerializer.registerDelegate(new com.elrorio.inet.util.PortRange.Delegate());
    }

    public DescriptorStore(File file) {
        // Rejects a null file up front rather than failing later at stream creation.
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Encoding happens in place before the file is opened, so if opening or serializing fails the
     * caller's descriptors are left in encoded form.
     */
    public void save(DomainDescriptor[] domainDescriptorArr) throws IOException {
        encodeDescriptors(domainDescriptorArr);
        // Opening the stream truncates any existing file, so a failure during serialization can
        // leave a partial file.
        FileOutputStream fileOutputStream = new FileOutputStream(this.file);
        try {
            XMLSerializer xMLSerializer = new XMLSerializer(fileOutputStream);
            xMLSerializer.serialize(domainDescriptorArr);
            // The serializer is closed inside the try so its output is finished before the stream
            // is closed in the finally block.
            xMLSerializer.close();
        }
        finally {
            IOTools.close(fileOutputStream);
        }
    }

    public DomainDescriptor[] load() throws IOException {
        FileInputStream fileInputStream = new FileInputStream(this.file);
        try {
            // The cast throws ClassCastException if the file's root object is not a
            // DomainDescriptor array.
            DomainDescriptor[] domainDescriptorArr = (DomainDescriptor[]) new XMLDeserializer(fileInputStream).deserialize();
            decodeDescriptors(domainDescriptorArr);
            return domainDescriptorArr;
        }
        finally {
            IOTools.close(fileInputStream);
        }
    }

    private void encodeDescriptors(DomainDescriptor[] domainDescriptorArr) {
        // The flag is read once, so a change during the pass has no effect on it.
        int flag = loopBreakFlag;
        int i = 0;
        while (i < domainDescriptorArr.length) {
            // Results are written back into the array returned here; descriptors with no
            // registered transformer keep their slot unchanged.
            ServiceDescriptor[] descs = domainDescriptorArr[i].getServiceDescriptors();
            int j = 0;
            while (j < descs.length) {
                ServiceDescriptor desc = descs[j];
                ParameterTransformer transformer = (ParameterTransformer) handlersByClass.get(desc.getClass());
                if (transformer != null) {
                    descs[j] = transformer.encode(desc);
                }
                j++;
                if (flag != 0) {
                    break;
                }
            }
            i++;
            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Mirror of encodeDescriptors, calling decode so a loaded file returns to the form it had
     * before save.
     */
    private void decodeDescriptors(DomainDescriptor[] domainDescriptorArr) {
        int flag = loopBreakFlag;
        int i = 0;
        while (i < domainDescriptorArr.length) {
            ServiceDescriptor[] descs = domainDescriptorArr[i].getServiceDescriptors();
            int j = 0;
            while (j < descs.length) {
                ServiceDescriptor desc = descs[j];
                ParameterTransformer transformer = (ParameterTransformer) handlersByClass.get(desc.getClass());
                if (transformer != null) {
                    descs[j] = transformer.decode(desc);
                }
                j++;
                if (flag != 0) {
                    break;
                }
            }
            i++;
            if (flag != 0) {
                return;
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an error, keeping the original as its cause,
     * so the call can be used inside field initializers.
     */
    static Class loadClass(String classLiteral) {
        try {
            return Class.forName(classLiteral);
        }
        catch (ClassNotFoundException e) {
            throw ((NoClassDefFoundError) new NoClassDefFoundError().initCause(e));
        }
    }

    /**
     * Gives other classes in this package the single shared crypter.
     */
    static StringCrypter getCrypter() {
        return crypter;
    }

    /**
     * Only a one-character string is altered, by XOR with 109; for example 'A' (65) becomes 44.
     * Longer strings pass through unchanged.
     */
    private static char[] toEncodedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            char c0 = chars[0];
            byte b0 = 109;
            chars[0] = (char) (c0 ^ b0);
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decodeString(char[] chars) {
        // The keys, in position order, are 117, 91, 24, 5 and 109; for example the character at
        // index 7 uses key 24 because 7 % 5 is 2.
        int remaining = chars.length;

        char[] result;
        for (result = chars; remaining > 0; --remaining) {
            // As remaining counts down from the length, index counts up from 0; with length 3,
            // remaining 3, 2, 1 gives index 0, 1, 2.
            int index = result.length - remaining;
            int value = result[index];
            switch (index % 5) {
                case 0:
                    value ^= 117;
                    break;
                case 1:
                    value ^= 91;
                    break;
                case 2:
                    value ^= 24;
                    break;
                case 3:
                    value ^= 5;
                    break;
                default:
                    value ^= 109;
            }

            result[index] = (char) value;
        }

        // The input array is changed in place and reused as the result; interning makes equal
        // results share one String instance.
        return (new String(result)).intern();
    }
}
