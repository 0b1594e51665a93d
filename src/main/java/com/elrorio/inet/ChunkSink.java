package com.elrorio.inet;

/**
 * Receiver of the chunks a {@link ChunkedOutputStream} writes: sends each chunk as a data packet of
 * its channel.
 */
public interface ChunkSink {

    /**
     * Sends a chunk.
     *
     * @param rangeId the extended data type code, or <code>null</code> for plain data
     * @param chunk the data
     */
    void sendData(Long rangeId, byte[] chunk);
}
