package com.elrorio.archive;

import java.io.File;

/**
 * An archiver compresses and decompresses files and tells its listeners
 * about each file it has handled.
 */
public interface Archiver {

  public void compress(File file) throws ArchiveException;

  /**
   * Like compress, but the caller names the destination file.
   */
  public void compressTo(File srcFile, File destFile) throws ArchiveException;

  public void decompress(File file) throws ArchiveException;

  /**
   * Like decompress, but the caller names the destination.
   */
  public void decompressTo(File file, File dest) throws ArchiveException;

  /**
   * Listeners get one event for each file handled.
   */
  public void addListener(ArchiveListener listener);

  public void removeListener(ArchiveListener listener);
}
