package com.elrorio.archive;

import java.io.File;
import java.util.EventObject;

/**
 * Tells that an archiver has compressed a file.
 */
public class CompressEvent extends EventObject {

  private File file;

  /**
   * The file is the one that was compressed.
   */
  public CompressEvent(Object source, File file) {
    super(source);
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}
