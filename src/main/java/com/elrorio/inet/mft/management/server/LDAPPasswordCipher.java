/*
 * Implements ParameterTransformer for LDAP authentication descriptors by running the password
 * through the crypter that DescriptorStore provides, encrypting on encode and decrypting on
 * decode.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Encrypts the password of LDAP authentication service descriptors.
 */
class LDAPPasswordCipher implements ParameterTransformer {

    public ServiceDescriptor encode(ServiceDescriptor descriptor) {
        // The cast throws ClassCastException for any other descriptor type, and the password is
        // then set on the new copy rather than on the argument.
        LDAPAuthenticationServiceDescriptor copy = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        copy.setPassword(DescriptorStore.getCrypter().encrypt(copy.getPassword()));
        return copy;
    }

    public ServiceDescriptor decode(ServiceDescriptor descriptor) {
        LDAPAuthenticationServiceDescriptor copy = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor) descriptor);
        copy.setPassword(DescriptorStore.getCrypter().decrypt(copy.getPassword()));
        return copy;
    }
}
