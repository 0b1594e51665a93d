package com.elrorio.inet.vfs;

/**
 * Responsible for creating VirtualFile instances.
 */
public interface VirtualFileFactory {

    /**
     * Checks whether or not given descriptor is supported.
     * @param descriptor given descriptor
     * @return <b>True</b> if descriptor is supported, <b>false</b> otherwise
     */
    boolean isSupported(VirtualFileDescriptor descriptor);

    /**
     * Creates virtual file from given descriptor
     * @param descriptor given descriptor
     * @return created virtual file
     * @throws VirtualFileException If can't create file instance from given descriptor
     */
    VirtualFile create(VirtualFileDescriptor descriptor) throws VirtualFileException;

}
