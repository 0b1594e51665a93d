package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.FileTransferClient;
import com.elrorio.util.Assert;

public final class ProgressOperation extends Operation {

  public static final int MODE_OFF = 0;
  public static final int MODE_ON = 1;

  private final String label;
  private final long offset;
  private final long length;
  private final int mode;


  // ------------------------------------------------------------------------
  // C O N S T R U C T O R S
  // ------------------------------------------------------------------------

  /**
   * Creates a <tt>ProgressOperation</tt> object using the given connection,
   * label, offset, length, and mode.
   * @param connection to perform the operation on.
   * @param label to apply.
   * @param offset in the file/directory.
   * @param length of the target in bytes.
   * @param mode of operations.
   */
  public ProgressOperation(FileTransferClient connection, String label, long offset, long length, int mode) {

    super(connection);
    Assert.notNull(label);
    Assert.inRangeInclusive(mode, 0L, 1L, rangeMessage);
    this.label = label;
    this.offset = offset;
    this.length = length;
    this.mode = mode;
    
  }

  // ------------------------------------------------------------------------
  // A C C E S S O R S
  // ------------------------------------------------------------------------

  /**
   * Returns label for the progress operation.
   * @return label.
   */
  public String getLabel() {

    return label;
    
  }

  /**
   * Returns offset in the file or directory to transfer.
   * @return offset in the file or directory to transfer.
   */
  public long getOffset() {

    return offset;
    
  }

  /**
   * Returns length of the file or directory to transfer.
   * @return length of the file or directory to transfer.
   */
  public long getLength() {

    return length;
    
  }

  /**
   * Returns mode of progress operation: on / off.
   * @return mode of progress operation.
   */
  public int getMode() {

    return mode;
    
  }

  // ------------------------------------------------------------------------
  // I M P L E M E N T A T I O N - S P E C I F I C
  // ------------------------------------------------------------------------

  /**
   * Reports the progress of the operation.
   * @param listener of the progress operation.
   */
  public void reportProgress(ProgressListener listener) {

    listener.progress(this);
    
  }

  private static final String rangeMessage = decode(toChars(""));

  // Prepares the encoded message text for decoding.
  private static char[] toChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x28;
    }
    return chars;
  }

  // Decodes the message text with a repeating five-value XOR key.
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 84;
          break;
        case 1:
          key = 82;
          break;
        case 2:
          key = 121;
          break;
        case 3:
          key = 75;
          break;
        default:
          key = 40;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
