package com.elrorio.archive;

import java.util.EventListener;

/**
 * Receives an event for each file an archiver compresses or extracts.
 */
public interface ArchiveListener extends EventListener {

  /**
   * Called once for each file the archiver has compressed.
   */
  public void compressed(CompressEvent evt);

  public void decompressed(DecompressEvent evt);
}
