package com.elrorio.util.serialization;

/**
 * <code>DataFileFactory</code> creates {@link DataFile}s for paths.
 *
 * @see XmlFileFactory
 */
public interface DataFileFactory {

    /**
     * Creates the {@link DataFile} kept at <code>path</code>.
     */
    DataFile create(String path);

}
