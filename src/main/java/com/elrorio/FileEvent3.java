/*
 * Event carrying an integer progress value; the constructor's path argument becomes the value
 * getSource() returns.
 */
package com.elrorio;

import java.util.EventObject;

public class FileEvent3 extends EventObject
{
  private int progress;

  public FileEvent3(Object path, int progress)
  {
    super(path);
    this.progress = progress;
  }

  public int getProgress() {
    return this.progress;
  }
}
