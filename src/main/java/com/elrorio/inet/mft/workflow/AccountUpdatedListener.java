/*
 * Relays account-updated events from a Domain into the trigger machinery inherited from
 * TriggerContainer. The constructor registers this object with the domain under a class that is
 * resolved by name and cached in a static field. destroy removes that same registration, so it
 * must be called to stop delivery. Each event received is passed unchanged to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEventHandler;

public class AccountUpdatedListener extends TriggerContainer implements AccountUpdatedEventHandler {
  /**
   * Computed once, during class initialization, by running the two helpers below; bind and unbind
   * both look up the class under this name.
   */
  private static final String lookupName = xorDecode(toXorChars(""));
  
  
  public AccountUpdatedListener(Domain domain) {
    super(domain);
    domain.bind(cachedClass == null ? (cachedClass = classForName(lookupName)) : cachedClass, this);
  }
  
  public void destroy() {
    domain.unbind(cachedClass == null ? (cachedClass = classForName(lookupName)) : cachedClass, this);
  }
  
  public void onAccountUpdated(AccountUpdatedEvent accountUpdatedEvent) {
    fireEvent(accountUpdatedEvent);
  }
  
  /**
   * Filled on the first bind or unbind and then shared by every instance of this class.
   */
  static Class cachedClass;
  
  /**
   * Turns a missing class into an unchecked NoClassDefFoundError that keeps the
   * ClassNotFoundException as its cause.
   */
  static Class classForName(final String className) {
    try {
      return Class.forName(className);
    } catch (final ClassNotFoundException e) {
      final NoClassDefFoundError err = new NoClassDefFoundError();
      err.initCause(e);
      throw err;
    }
  }
  
  private static char[] toXorChars(final String s) {
    final char[] chars = s.toCharArray();
    // Only a one-character input gets this extra XOR before the keyed pass; empty or longer input
    // is returned as is.
    if (chars.length == 1) {
      chars[0] ^= 64;
    }
    return chars;
  }
  
  // XOR with a repeating five-character key
  private static String xorDecode(final char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      chars[i] ^= (char) ("*$,.@".charAt(i % 5));
    }
    return new String(chars).intern();
  }
}
