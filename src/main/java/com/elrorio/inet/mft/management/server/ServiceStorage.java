/*
 * Keeps a service's persisted state in one directory below a domain's directory. It holds a
 * configuration file and a service file with fixed decoded names, and each is written and read as
 * a whole object through a DataFile made by the factory. open finds the domain directory through a
 * DomainRequest and can create the folder. The instance methods then only address files inside
 * that directory, and delete removes it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.IOException;

public class ServiceStorage {

    /**
     * Both file names are decoded once, at class load, and shared by every instance.
     */
    protected static final String configFileName = decodeString(toXorChars(""));
    protected static final String serviceFileName = decodeString(toXorChars(""));

    private final File directory;
    private final DataFileFactory dataFileFactory;
    /**
     * Prefix placed before the absolute path in the message thrown when the folder cannot be
     * created.
     */
    private static final String mkdirErrorPrefix = decodeString(toXorChars(""));

    public static ServiceStorage open(EventContext context, Domain domain, String folder, DataFileFactory dataFileFactory, boolean create) throws IOException {

        try {
            DomainRequest request = new DomainRequest(context, domain);
            File root = request.execute().getDomainDirectory();
            File storageDir = new File(root, folder);
            // An existing directory is left alone, and mkdir runs only when create is true. With
            // create false, a storage object is returned even when the folder is missing. mkdir
            // makes only the last path level.
            if (!storageDir.isDirectory() && create && !storageDir.mkdir()) {
                String errMsg = new StringBuffer().append(mkdirErrorPrefix).append(storageDir.getAbsolutePath()).toString();
                throw new IOException(errMsg);
            }
            return new ServiceStorage(storageDir, dataFileFactory);
        }
        catch (Exception exc) {
            // Every exception, including the IOException thrown just above, is replaced by a new
            // IOException that carries only the message, so the original type and stack trace are
            // lost.
            throw new IOException(exc.getMessage());
        }
    }


    public ServiceStorage(File directory, DataFileFactory dataFileFactory) {

        // Both the directory and the factory must be non-null.
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
    }


    public File getDirectory() {

        return directory;
    }


    public File getServiceFile() {

        // Builds a path only; it does not check that the file exists.
        return new File(directory, serviceFileName);
    }


    public File getConfigFile() {

        return new File(directory, configFileName);
    }


    public void writeObject(Object o, String fileName) throws IOException {

        // Each call gets a new DataFile from the factory for the file's path inside the storage
        // directory.
        DataFile dataFile = dataFileFactory.create(new File(directory, fileName).getPath());
        dataFile.write(o);
    }


    public Object readObject(String fileName, boolean failIfNotExisting) throws IOException {

        File file = new File(directory, fileName);
        // With failIfNotExisting false, a missing file yields null. With it true, the read is
        // attempted anyway, so the failure comes from the DataFile.
        if (!file.exists() && !failIfNotExisting) {
            return null;
        }

        DataFile dataFile = dataFileFactory.create(file.getPath());
        return dataFile.read();
    }


    public void saveConfiguration(Configuration config) throws IOException {

        writeObject(config, configFileName);
    }


    public Configuration loadConfiguration() throws IOException {

        // Returns null when the file is missing. Content of another type fails the cast with a
        // ClassCastException.
        return (Configuration) readObject(configFileName, false);
    }


    public void saveServiceDescriptor(ServiceDescriptor descriptor) throws IOException {

        writeObject(descriptor, serviceFileName);
    }


    public ServiceDescriptor loadServiceDescriptor() throws IOException {

        return (ServiceDescriptor) readObject(serviceFileName, false);
    }


    public void saveServiceDescriptors(ServiceDescriptor[] descriptors) throws IOException {

        // The single and array forms share serviceFileName. A file saved with one form must be
        // loaded with the matching method, or the cast fails.
        writeObject(descriptors, serviceFileName);
    }


    public ServiceDescriptor[] loadServiceDescriptors() throws IOException {

        return (ServiceDescriptor[]) readObject(serviceFileName, false);
    }


    public void delete() {

        // Passes true to FileTools.delete for the whole storage directory. The object keeps its
        // directory path afterwards.
        FileTools.delete(directory, true);
    }

    // Decoding of the masked string constants

    private static char[] toXorChars(String s) {

        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            // Only a one-character input is XORed with '=' before the cyclic decode.
            charArray[0] = (char) (charArray[0] ^ '=');
        }
        return charArray;
    }

    private static String decodeString(char[] chars) {

        int i = 0;
        for (int length = chars.length; i < length; i++) {
            // The key cycles 39, 14, 34, 90, 61 by position mod 5, so index 5 wraps back to 39.
            chars[i] = (char) (chars[i] ^ switch (i % 5) {
                case 0:
                    yield 39;
                case 1:
                    yield 14;
                case 2:
                    yield 34;
                case 3:
                    yield 90;
                default:
                    yield 61;
            });
        }
        return new String(chars).intern();
    }
}
