/*
 * Value object for the failover settings: a ManagerConfiguration that is never null, a
 * substitution string that may be null, and an enabled flag. equals compares the manager settings
 * field by field rather than through ManagerConfiguration itself. hashCode is built only from the
 * manager's host and port.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

/**
 * Settings of the failover service: the management server to mirror, the host name
 * to put in place of that server's own name, and whether the service runs.
 */
public class FailoverServiceConfiguration {
    /**
     * Never null: both the constructor and the setter go through the asserting setter.
     */
    private ManagerConfiguration managerConfiguration;
    private String substitution;
    private boolean enabled;

    public FailoverServiceConfiguration(
        ManagerConfiguration managerConfiguration, String substitution, boolean enabled)
    {
        setManagerConfiguration(managerConfiguration);
        this.substitution = substitution;
        this.enabled = enabled;
    }

    public FailoverServiceConfiguration() {
        // Default: a fresh ManagerConfiguration, no substitution, and disabled.
        this(new ManagerConfiguration(), null, false);
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public String getSubstitution() {
        return substitution;
    }

    public void setSubstitution(String substitution) {
        this.substitution = substitution;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The getClass check makes instances of different subclasses unequal. The manager settings
     * count as equal when host, password, port and connection timeout all match.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FailoverServiceConfiguration that = (FailoverServiceConfiguration) o;
        ManagerConfiguration c = that.managerConfiguration;
        return enabled == that.enabled
            && equal(substitution, that.substitution)
            && equal(managerConfiguration.getHost(), c.getHost())
            && managerConfiguration.getPort() == c.getPort()
            && equal(managerConfiguration.getPassword(), c.getPassword())
            && managerConfiguration.getConnectionTimeout() == c.getConnectionTimeout();
    }

    /**
     * Uses host and port, which equals also compares, so equal objects get equal hashes. For
     * example, a null host with port 21 gives 31 * 0 + 21 = 21.
     */
    public int hashCode() {
        String host = managerConfiguration.getHost();
        return 31 * (host != null ? host.hashCode() : 0) + managerConfiguration.getPort();
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
