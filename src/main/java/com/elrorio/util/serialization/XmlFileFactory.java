/*
 * Builds an XmlFile for a path by layering sources: a transacted file source when a manager is
 * given, a plain FileSource otherwise, and optionally Blowfish encryption around either one.
 */
package com.elrorio.util.serialization;

import org.apache.commons.transaction.file.FileResourceManager;

/**
 * <code>XmlFileFactory</code> is {@link DataFile} factory which produces {@link XmlFile} instances.
 *
 * @see com.elrorio.util.serialization.XmlFile
 */
public class XmlFileFactory implements DataFileFactory {

    private final FileResourceManager manager;
    private final byte[] key;
    private final byte[] iv;

    public XmlFileFactory(FileResourceManager manager, byte[] key, byte[] iv) {
        this.manager = manager;
        this.key = key;
        this.iv = iv;
    }

    public DataFile create(String path) {
        DataSource source = (manager != null) ? new TransactedFileSource(path, manager) : new FileSource(path);
        // A non-null key needs a matching iv: createBlowfishSource asserts a 16-byte key and an
        // 8-byte iv, and a null iv fails when its length is read.
        if (key != null) source = EncipheredSource.createBlowfishSource(source, key, iv);
        return new XmlFile(source);
    }

}
