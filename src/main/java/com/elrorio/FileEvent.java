/*
 * Immutable event describing a file by name and path, with a kind (start or end), an offset and a
 * length. It dispatches itself to a visitor.
 */
package com.elrorio;

public class FileEvent extends AbstractEvent {
  public static final int KIND_START = 0;
  /**
   * Derived from KIND_START, so the two kinds are always 0 and 1.
   */
  public static final int KIND_END = KIND_START+1;
  private long offset;
  private long length;
  private String name;
  private String path;
  private int kind;

  public FileEvent(Object source, String name, String path, int kind, long offset, long length) {
    super(source);
    this.name = name;
    this.path = path;
    this.kind = kind;
    this.offset = offset;
    this.length = length;
  }

  public int getKind() {
    return kind;
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return path;
  }

  public long getOffset() {
    return offset;
  }

  public long getLength() {
    return length;
  }

  /**
   * A null visitor is ignored. Otherwise the overload of onEvent that takes a FileEvent receives
   * this event.
   */
  public void onSorted(EventVisitor visitor) {
    if (visitor != null)
      visitor.onEvent(this);
  }
}
