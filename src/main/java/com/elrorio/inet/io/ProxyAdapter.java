/*
 * Routes connections through a proxy by copying host, port, credentials and type from its
 * ProxySettings into each ConnectionParameters.
 */
package com.elrorio.inet.io;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;

/**
 * Connections go through a proxy server.
 */
public class ProxyAdapter implements ProxyConfig {

    private final ProxySettings settings;

    public ProxyAdapter(ProxySettings settings) {
        Assert.notNull(settings);
        // Copies are taken on the way in and on the way out, so later changes to a caller's
        // settings object never reach this adapter.
        this.settings = new ProxySettings(settings);
    }

    public ProxySettings getProxySettings() {
        return new ProxySettings(settings);
    }

    public void configure(ConnectionParameters parameters) {
        parameters.setProxyHost(settings.getHost());
        parameters.setProxyPort(settings.getPort());
        parameters.setProxyUserId(settings.getUsername());
        parameters.setProxyPassword(settings.getPassword());
        // A null type leaves whatever proxy type the parameters already hold.
        if (settings.getType() != null) {
            parameters.setProxyType(settings.getType());
        }
    }
}
