/*
 * Same pattern for database log descriptors: copy the descriptor, then replace the password on the
 * copy with the output of the crypter from DescriptorStore.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Encrypts the password of database log service descriptors.
 */
class DBLogPasswordCipher implements ParameterTransformer {

    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        DBLogServiceDescriptor copy = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        copy.setPassword(DescriptorStore.getCrypter().encrypt(copy.getPassword()));
        return copy;
    }

    /**
     * Reverses encode through the same shared crypter. A descriptor that is not a
     * DBLogServiceDescriptor fails at the cast before anything is decrypted.
     */
    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        DBLogServiceDescriptor copy = new DBLogServiceDescriptor((DBLogServiceDescriptor) descriptor);
        copy.setPassword(DescriptorStore.getCrypter().decrypt(copy.getPassword()));
        return copy;
    }
}
