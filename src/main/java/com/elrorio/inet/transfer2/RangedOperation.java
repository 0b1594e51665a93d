/*
 * Base for operations on a named item between a start and an end position. It adds these three
 * values to the connection held by Operation.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.FileTransferClient;
import com.elrorio.util.Assert;

public abstract class RangedOperation extends Operation {

  private String name;
  private long start;
  private long end;

  protected RangedOperation(FileTransferClient connection, String name, long start, long end) {

    super(connection);
    Assert.isValidString(name);
    this.name = name;
    // No order between start and end is checked.
    this.start = start;
    this.end = end;
    
  }

  public String getName() {

    return name;
    
  }

  public long getStart() {

    return start;
    
  }

  public long getEnd() {

    return end;
    
  }

}
