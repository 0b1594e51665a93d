package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <code>CertificateMapFile</code> keeps a {@link CertificateMap} of certificates in a {@link DataSource},
 * in the form of {@link CertificateMapAssembler}.
 */
public class CertificateMapFile {

    private final DataSource source;
    private CertificateMap map;

    /**
     * Reads the map the source holds; an empty map if it holds none.
     */
    public CertificateMapFile(DataSource source) throws IOException {
        Assert.notNull(source);
        this.source = source;
        // If there is nothing to read yet, a new empty map is used, and nothing is written until
        // setMap.
        this.map = source.isAvailable() ? load() : new CertificateMap();
    }

    /**
     * Returns the map itself, not a copy; changes to it are not written until setMap is called.
     */
    public synchronized CertificateMap getMap() {
        return map;
    }

    /**
     * Writes <code>map</code> to the source and makes it the current map.
     */
    public synchronized void setMap(CertificateMap map) throws IOException {
        Assert.notNull(map);
        OutputStream out = source.getOutputStream();
        try {
            // If writing fails, the current map is kept, though the source may already hold
            // partial output.
            CertificateMapAssembler.write(map, out);
        } finally {
            // Closed even when writing fails.
            IOTools.close(out);
        }
        // Replaced only after a successful write.
        this.map = map;
    }

    private CertificateMap load() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return CertificateMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }

}
