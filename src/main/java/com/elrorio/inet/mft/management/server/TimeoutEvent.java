/*
 * Event through which SecurityConfigListener handlers can supply a timeout. A caller dispatches it
 * and reads the value back, falling back to its own default when no handler set one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class TimeoutEvent extends Event {

  /**
   * Stays null until setTimeout is called, which separates "not set" from a timeout of zero.
   */
  private Long timeout;

  private static final String errorMessage;

  public TimeoutEvent(EventContext context) {
    super(context);
  }

  /**
   * For example, getTimeout(30000) returns 30000 when no handler set a value, and 0 when one set
   * 0.
   */
  public long getTimeout(long defaultTimeout) {
    return timeout != null ? timeout.longValue() : defaultTimeout;
  }

  public void setTimeout(long timeout) {
    // Zero is accepted and negative values fail the assertion; a valid value also marks the event
    // handled.
    Assert.greaterOrEqual(timeout, 0L, errorMessage);
    this.timeout = new Long(timeout);
    setHandled();
  }

  /**
   * Returns this so a caller can chain getTimeout right after dispatching.
   */
  public TimeoutEvent dispatch() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler handler) {
    ((SecurityConfigListener) handler).handleTimeout(this);
  }

  static {
    errorMessage = xorDecode(toXorChars(""));
  }

  /**
   * A one-character input is first XORed with 0xd. Combined with the first key 69, its character
   * ends up XORed with 72.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xd;
    }
    return chars;
  }

  // XORs each character with a key that cycles over five values.
  private static String xorDecode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 69;
          break;
        case 1:
          key = 15;
          break;
        case 2:
          key = 42;
          break;
        case 3:
          key = 37;
          break;
        default:
          key = 13;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
