package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>PublicKeyMapFile</code> keeps a {@link PublicKeyMap} of public keys in a {@link DataSource},
 * in the form of {@link PublicKeyMapAssembler}.
 */
public class PublicKeyMapFile {

    private final DataSource source;
    private PublicKeyMap map;

    /**
     * Reads the map the source holds; an empty map if it holds none.
     */
    public PublicKeyMapFile(DataSource source) throws IOException {
        // The source is read at once, so unreadable data fails here.
        Assert.notNull(source);
        this.source = source;
        this.map = source.isAvailable() ? load() : new PublicKeyMap();
    }

    /**
     * Returns the held map itself, not a copy.
     */
    public synchronized PublicKeyMap getMap() {
        return map;
    }

    /**
     * Writes <code>map</code> to the source and makes it the current map.
     */
    public synchronized void setMap(PublicKeyMap map) throws IOException {
        Assert.notNull(map);
        // The stream replaces the source's data and is closed even when writing fails.
        OutputStream out = source.getOutputStream();
        try {
            PublicKeyMapAssembler.write(map, out);
        } finally {
            IOTools.close(out);
        }
        // Set only after writing and closing succeed; on failure the earlier map stays current.
        this.map = map;
    }

    private PublicKeyMap load() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return PublicKeyMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }

}
