/*
 * Encrypts or decrypts the passwords of the FTP and SFTP entries in a ResourceServiceDescriptor,
 * using the crypter from DescriptorStore. Both directions build a new descriptor with the copy
 * constructor, then replace each FTP or SFTP entry in the copy's array with a newly constructed
 * entry that carries the transformed password. Entries of other types are left as they are. A
 * descriptor that is not a ResourceServiceDescriptor fails the cast with ClassCastException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;
import lombok.SneakyThrows;

/**
 * Parameter transformer supporting resource service descriptors.
 */
class ResourcePasswordCipher implements ParameterTransformer {

  @SneakyThrows
  public ServiceDescriptor encode(ServiceDescriptor descriptor) {
    ResourceServiceDescriptor copy = new ResourceServiceDescriptor((ResourceServiceDescriptor) descriptor);
    ResourceDescriptor[] descriptors = copy.getDescriptors();
    for (int i = 0; i < descriptors.length; i++) {
      ResourceDescriptor resourceDescriptor = descriptors[i];
      if (resourceDescriptor instanceof FtpResourceDescriptor) {
        // A new FTP entry is built before setPassword is called, and is then stored at the same
        // index in the copy's array.
        FtpResourceDescriptor ftp = new FtpResourceDescriptor((FtpResourceDescriptor) resourceDescriptor);
        ftp.setPassword(DescriptorStore.getCrypter().encrypt(ftp.getPassword()));
        descriptors[i] = ftp;
      } else if (resourceDescriptor instanceof SftpResourceDescriptor) {
        SftpResourceDescriptor sftp = new SftpResourceDescriptor((SftpResourceDescriptor) resourceDescriptor);
        sftp.setPassword(DescriptorStore.getCrypter().encrypt(sftp.getPassword()));
        descriptors[i] = sftp;
      }
    }
    return copy;
  }

  @SneakyThrows
  public ServiceDescriptor decode(ServiceDescriptor descriptor) {
    ResourceServiceDescriptor copy = new ResourceServiceDescriptor((ResourceServiceDescriptor) descriptor);
    ResourceDescriptor[] descriptors = copy.getDescriptors();
    for (int i = 0; i < descriptors.length; i++) {
      ResourceDescriptor resourceDescriptor = descriptors[i];
      if (resourceDescriptor instanceof FtpResourceDescriptor) {
        FtpResourceDescriptor ftp = new FtpResourceDescriptor((FtpResourceDescriptor) resourceDescriptor);
        ftp.setPassword(DescriptorStore.getCrypter().decrypt(ftp.getPassword()));
        descriptors[i] = ftp;
      } else if (resourceDescriptor instanceof SftpResourceDescriptor) {
        SftpResourceDescriptor sftp = new SftpResourceDescriptor((SftpResourceDescriptor) resourceDescriptor);
        sftp.setPassword(DescriptorStore.getCrypter().decrypt(sftp.getPassword()));
        descriptors[i] = sftp;
      }
    }
    // The returned descriptor holds the decrypted passwords for the FTP and SFTP entries.
    return copy;
  }
}
