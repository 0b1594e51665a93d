/*
 * Encrypts or decrypts the password of a database authentication descriptor with the crypter
 * shared through DescriptorStore. Both methods work on a new descriptor built by the copy
 * constructor.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Encrypts the password of database authentication service descriptors.
 */
class DBAuthenticationPasswordCipher implements ParameterTransformer {

    /**
     * The cast fails with ClassCastException for any other descriptor type. Neither encode nor
     * decode returns the argument, only the new copy with the changed password.
     */
    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor copy = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) descriptor);
        copy.setPassword(DescriptorStore.getCrypter().encrypt(copy.getPassword()));
        return copy;
    }

    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        DBAuthenticationServiceDescriptor copy = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) descriptor);
        copy.setPassword(DescriptorStore.getCrypter().decrypt(copy.getPassword()));
        return copy;
    }
}
