/*
 * Holds an AlgorithmsSource backed by a DataSource. The constructor loads it when the data source
 * reports it is available; otherwise it starts with two empty maps. setStore saves a new value
 * before keeping it.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.util.HashMap;

import org.bouncycastle.openpgp.PGPException;

public class SessionStore {
    private final DataSource dataSource;
    private AlgorithmsSource store;

    public SessionStore(DataSource dataSource) throws PGPException, IOException {
        boolean toggle = AlgorithmsSource.toggleEvents;
        Assert.notNull(dataSource);
        this.dataSource = dataSource;
        this.store = this.dataSource.isAvailable() ? AlgorithmsSource.load(this.dataSource) : new AlgorithmsSource(new HashMap(), new HashMap());
        if (!toggle) return;
        Event.eventToggle = Event.eventToggle == false;
    }

    public AlgorithmsSource getStore() {
        return this.store;
    }

    public void setStore(AlgorithmsSource source) throws IOException {
        Assert.notNull(source);
        // Saving comes first, so if save throws IOException the previous store stays in place.
        source.save(this.dataSource);
        this.store = source;
    }
}
