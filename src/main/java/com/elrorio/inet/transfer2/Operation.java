package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.FileTransferClient;
import com.elrorio.util.Assert;

/**
 * An abstract base class for operations on files and directories.
 */

public abstract class Operation {

  private FileTransferClient connection;

  public static int instanceCount;

  // ------------------------------------------------------------------------
  // C O N S T R U C T O R S
  // ------------------------------------------------------------------------

  /**
   * Creates an <tt>Operation</tt> object using the given <tt>FileTransferClient<tt> object.
   * @param connection to perform the operation on.
   */
  protected Operation(FileTransferClient connection) {

    Assert.notNull(connection);
    this.connection = connection;
   
  }

  // ------------------------------------------------------------------------
  // A C C E S S O R S
  // ------------------------------------------------------------------------
   
  /**
   * Returns the file transfer client used to perform the operation.
   * @return file transfer client.
   */
  public FileTransferClient getConnection() {

    return connection;
    
  }

  // ------------------------------------------------------------------------
  // I M P L E M E N T A T I O N - S P E C I F I C
  // ------------------------------------------------------------------------

  /**
   * Implementation-specific progress reporting. Passes information about the
   * current progress in the operation to the progress listener.
   * @param listener to notify of the progress in current operation.
   */
  public abstract void reportProgress(ProgressListener listener);

}
