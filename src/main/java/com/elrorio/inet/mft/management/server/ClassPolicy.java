package com.elrorio.inet.mft.management.server;

/**
 * What a license type allows: the limits on accounts, domains and concurrent users, the service descriptors and
 * the server components it licenses, and the optional features it turns on. One implementation per license type.
 */
public interface ClassPolicy {

    /**
     * @return limit on the number of accounts of a domain.
     */
    Limit2 getSessionLimit();

    /**
     * @return limit on the number of domains.
     */
    Limit2 getServiceLimit();

    /**
     * @return limit on the number of users connected at once.
     */
    Limit2 getUserLimit();

    /**
     * @return the service descriptor classes this license allows to deploy.
     */
    Class[] getLicensedEventTypes();

    /**
     * @return whether client keys (the key store) may be used.
     */
    boolean isLicenseValid();

    /**
     * @return whether account transfer quotas may be used.
     */
    boolean getOptions();

    /**
     * @return whether the web user interface may be chosen.
     */
    boolean isUiSelectionAllowed();

    /**
     * @return whether files may be sent by e-mail from the web interface.
     */
    boolean isEmailFileAllowed();

    /**
     * @param componentClass class of a server component.
     * @return whether the component may run under this license.
     */
    boolean isAllowed(Class componentClass);
}
