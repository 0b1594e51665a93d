/*
 * Forwards account-disabled events from a Domain into the event firing inherited from
 * TriggerContainer. The constructor binds this instance under a class resolved by name,
 * onAccountDisabled hands each event to fireEvent, and destroy unbinds under the same class. The
 * Class is looked up on first need and then kept in the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.AccountDisabledListener;
import com.elrorio.util.event.Event;

public class AccountDisabledHandler extends TriggerContainer
  implements AccountDisabledListener {
  /**
   * Set during class initialization, so it is ready before any constructor reads it.
   */
  private static final String encodedName = xorDecode(toXorChars(""));

  static Class eventClass;

  public AccountDisabledHandler(Domain domain) {
    super(domain);
    // If the lookup fails, the NoClassDefFoundError escapes the constructor and nothing is bound.
    this.domain.bind(eventClass == null ?
                     (eventClass = loadClass(encodedName)) : eventClass, this);
  }

  public void destroy() {
    // Unbinding uses the same cached class as binding, so the pair stays matched.
    this.domain.unbind(eventClass == null ?
                       (eventClass = loadClass(encodedName)) : eventClass, this);
  }

  public void onAccountDisabled(AccountDisabledEvent accountDisabledEvent) {
    fireEvent((Event) accountDisabledEvent);
  }

  static Class loadClass(String encodedString) {
    try {
      return Class.forName(encodedString);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toXorChars(final String name) {
    char[] nameChars = name.toCharArray();
    return nameChars.length == 1 ?
           new char[] {nameChars[0] ^= '!'} :
           nameChars;
  }

  private static String xorDecode(final char[] nameChars) {
    // Each char is XORed in place with a key chosen by its index mod 5, and the result is
    // interned.
    for (int i = 0, len = nameChars.length; i < len; i++)
      nameChars[i] ^= i % 5 == 0 ? '\\' : i % 5 == 1 ? 'o' : i % 5 == 2 ? '\017' :
                    i % 5 == 3 ? 'o' : '!';
    return new String(nameChars).intern();
  }
}
