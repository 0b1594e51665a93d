/*
 * Same pattern for database data store descriptors: build a copy, then set the encrypted or
 * decrypted password on it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Encrypts the password of database data store service descriptors.
 */
class DBStorePasswordCipher implements ParameterTransformer {

    /**
     * Nothing here tells a plain password from an encrypted one, so callers must keep track of
     * which state a descriptor is in before calling encode or decode.
     */
    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor copy = new DBStoreServiceDescriptor((DBStoreServiceDescriptor) descriptor);
        copy.setPassword(DescriptorStore.getCrypter().encrypt(copy.getPassword()));
        return copy;
    }

    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        DBStoreServiceDescriptor copy = new DBStoreServiceDescriptor((DBStoreServiceDescriptor) descriptor);
        copy.setPassword(DescriptorStore.getCrypter().decrypt(copy.getPassword()));
        return copy;
    }
}
