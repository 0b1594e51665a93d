package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;

/**
 * Puts the address of the failover peer in the descriptors sent to it: the host of the transport services and the
 * addresses of the web server. Descriptors stay unchanged when no substitute address is set.
 */
class DescriptorCache {

    private final String substitution;

    /**
     * Null means no substitution; every cache call then returns without changing anything.
     */
    public DescriptorCache(String substitution) {
        this.substitution = substitution;
    }

    /**
     * Changes the configuration in place; HTTP and HTTPS both take the same address.
     */
    public void cache(WebConfiguration configuration) {
        if (substitution == null) {
            return;
        }
        configuration.setHttpAddress(substitution);
        configuration.setHttpsAddress(substitution);
    }

    /**
     * Only FTP and SFTP descriptors have their host replaced; other types pass through untouched.
     */
    public void cache(ServiceDescriptor descriptor) {
        if (substitution == null) {
            return;
        }
        if (descriptor instanceof FtpServiceDescriptor) {
            ((FtpServiceDescriptor) descriptor).setHost(substitution);
        } else if (descriptor instanceof SftpServiceDescriptor) {
            ((SftpServiceDescriptor) descriptor).setHost(substitution);
        }
    }

    /**
     * A null entry is passed on and left alone, but a null array throws NullPointerException.
     */
    public void cache(ServiceDescriptor[] descriptors) {
        for (int i = 0; i < descriptors.length; i++) {
            cache(descriptors[i]);
        }
    }
}
