/*
 * Declares onLoad, the callback that receives a DomainServiceLoader.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler of {@link DomainServiceLoader}.
 */
public interface ServiceLoadHandler extends EventHandler {

    void onLoad(DomainServiceLoader loader);
}
