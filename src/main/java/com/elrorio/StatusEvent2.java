/*
 * Event carrying a source name, a target and a message text, dispatched to a visitor through
 * onSorted.
 */
package com.elrorio;

public class StatusEvent2 extends AbstractEvent {
  private String source, target, message;

  public StatusEvent2(Object o, String source, String target, String message) {
    super(o);
    this.source = source;
    this.target = target;
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public String getSourceName() {
    return source;
  }

  public String getTarget() {
    return target;
  }

  /**
   * A null visitor is ignored. Otherwise the overload of onEvent that takes this event type is
   * called.
   */
  public void onSorted(EventVisitor visitor) {
    if (visitor != null)
      visitor.onEvent(this);
  }
}
