/*
 * Event holding one text string. onSorted passes the event to the visitor and ignores a null
 * visitor.
 */
package com.elrorio;

public class TextEvent extends AbstractEvent {
  private String text;

  public TextEvent(Object source, String text) {
    super(source);
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void onSorted(EventVisitor visitor) {
    if (visitor != null)
      visitor.onEvent(this);
  }
}
