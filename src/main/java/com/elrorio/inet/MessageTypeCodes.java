package com.elrorio.inet;

import com.elrorio.inet.localfs.FileType;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps file types to the single byte codes written on the wire.
 */
public class MessageTypeCodes {

  /**
   * Known codes.
   */
  protected static final int TYPE_REGULAR = 1;
  protected static final int TYPE_DIRECTORY = 2;
  protected static final int TYPE_SYMLINK = 3;
  protected static final int TYPE_SPECIAL = 4;
  protected static final int TYPE_OTHER = 5;

  /**
   * Known codes mapped by types.
   */
  protected static Map codeMap = new HashMap();

  /**
   * Initialize the map.
   */
  static {
    MessageTypeCodes.codeMap.put(FileType.REGULAR, new Integer(MessageTypeCodes.TYPE_REGULAR));
    MessageTypeCodes.codeMap.put(FileType.DIRECTORY, new Integer(MessageTypeCodes.TYPE_DIRECTORY));
    MessageTypeCodes.codeMap.put(FileType.SYMLINK, new Integer(MessageTypeCodes.TYPE_SYMLINK));
    MessageTypeCodes.codeMap.put(FileType.SOCKET, new Integer(MessageTypeCodes.TYPE_SPECIAL));
    MessageTypeCodes.codeMap.put(FileType.CHAR_DEVICE, new Integer(MessageTypeCodes.TYPE_SPECIAL));
    MessageTypeCodes.codeMap.put(FileType.BLOCK_DEVICE, new Integer(MessageTypeCodes.TYPE_SPECIAL));
    MessageTypeCodes.codeMap.put(FileType.FIFO, new Integer(MessageTypeCodes.TYPE_SPECIAL));
    MessageTypeCodes.codeMap.put(FileType.UNKNOWN, new Integer(MessageTypeCodes.TYPE_OTHER));
  }

  /**
   * Read the type.
   *
   * @return the type mapped by the code read.
   */
  public static FileType readType(InputStream in) throws IOException {
    return MessageTypeCodes.fromCode(UnsignedByte.readUnsigned(in));
  }

  /**
   * Write the code of the type.
   */
  public static void writeType(FileType type, OutputStream out) throws IOException {
    // preconditions
    Assert.notNull(type);
    Assert.notNull(out);
    // mapping
    int code = ((Integer) MessageTypeCodes.codeMap.get(type)).intValue();
    // write
    UnsignedByte.writeUnsigned(code, out);
  }

  /**
   * Map from known code to type; unmatched codes give {@link FileType#OTHER}.
   */
  protected static FileType fromCode(int aCode) {
    boolean strict = ConfigFlags.strictMode;
    for (Map.Entry e: (Set<Map.Entry>)MessageTypeCodes.codeMap.entrySet()) {
      Map.Entry e_ = e;
      Integer code = (Integer) e_.getValue();
      if (code.intValue() == aCode) {
        return (FileType)e_.getKey();
      }
      else if (strict) {
        break;
      }
    }
    return FileType.UNKNOWN;
  }

}
