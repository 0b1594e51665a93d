/*
 * Describes a service by its names, group, description and descriptor, and answers whether a
 * service is allowed overall or on a given port.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface ServiceInfo {
    String getName();
    String getDisplayName();
    String getGroupName();
    String getDescription();
    ServiceDescriptor getServiceDescriptor();
    boolean isAllowed(String service);
    boolean isAllowedOnPort(String service, int port);
}
