/*
 * Event naming a source file and a target file; the object that raised it is kept as the standard
 * event source.
 */
package com.elrorio;

import java.io.File;
import java.util.EventObject;

public class FileChangeEvent extends EventObject
{
  private File source;
  private File target;

  public FileChangeEvent(Object fsource, File source, File target)
  {
    super(fsource);
    this.source = source;
    this.target = target;
  }

  public File getSourceFile() {
    return this.source;
  }

  public File getTarget() {
    return this.target;
  }
}
