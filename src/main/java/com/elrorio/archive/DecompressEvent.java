package com.elrorio.archive;

import java.io.File;
import java.util.EventObject;

/**
 * Tells that an archiver has decompressed a file.
 */
public class DecompressEvent extends EventObject {

  private File file;

  /**
   * The file is the one that was decompressed.
   */
  public DecompressEvent(Object source, File file) {
    super(source);
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}
