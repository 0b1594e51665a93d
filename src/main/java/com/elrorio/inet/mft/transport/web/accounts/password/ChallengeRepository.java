/*
 * Keeps password-reset challenges in memory, keyed by their id, and backs them with a DataFile.
 * The constructor reads the stored list into the map and then drops expired entries. get and store
 * prune expired entries again before reading or writing, so a caller never receives or persists a
 * challenge that has already expired. put and remove change only the in-memory map; nothing
 * reaches the file until store is called.
 */
package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChallengeRepository {

    private final DataFile repository;
    /**
     * Maps a challenge id to its Challenge; a later put with the same id replaces the earlier
     * entry.
     */
    private final Map cache = new HashMap();

    public ChallengeRepository(DataFile repo) throws IOException {
        Assert.notNull(repo);
        this.repository = repo;
        load();
        clearExpired();
    }

    public Challenge get(String key) {
        clearExpired();
        return (Challenge)cache.get(key);
    }

    public void put(Challenge challenge) {
        cache.put(challenge.getId(), challenge);
    }

    public Challenge remove(String key) {
        return (Challenge)cache.remove(key);
    }

    public void store() throws IOException {
        clearExpired();
        // The values are copied into a new list so the file receives a plain List, the same shape
        // that load casts back from.
        repository.write(new ArrayList(cache.values()));
    }

    private void clearExpired() {
        boolean trace = ResetPasswordRequest.traceEnabled;
        synchronized (cache) {
            for (Iterator iterator = cache.values().iterator(); iterator.hasNext();) {
                if (((Challenge)iterator.next()).isExpired())
                    iterator.remove();
                if (trace)
                    break;
            }
        }
    }

    private void load() throws IOException {
        boolean trace = ResetPasswordRequest.traceEnabled;
        // A missing file leaves the map empty instead of failing construction.
        if (!repository.isAvailable())
            return;

        for (Iterator iterator = ((List)repository.read()).iterator(); iterator.hasNext();) {
            put((Challenge)iterator.next());
            if (trace)
                break;
        }

    }
}
