/*
 * Gives an AbstractEventBinder an event class test and a handler factory. matches checks a given
 * class by identity against a class resolved by name, and createHandler returns a new
 * EmailFileSentListener for a domain. The lookup happens on the first matches call, and its result
 * is kept in the static eventClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class TransferWorkflow
  extends AbstractEventBinder {
  private static final String encodedName = xorToString(xorChars(""));
  static Class eventClass;

  public TransferWorkflow(EventContext eventContext) {
    super(eventContext);
  }

  protected boolean matches(Class eventClass) {
    // The parameter shadows the static cache, so the cache is reached through this.eventClass.
    return eventClass == (this.eventClass == null ? (this.eventClass = loadClass(encodedName)) : this.eventClass);
  }

  protected TriggerContainer createHandler(Domain domain) {
    return new EmailFileSentListener(domain);
  }

  static Class loadClass(String encodedString) {
    try {
      return Class.forName(encodedString);
    } catch (ClassNotFoundException e) {
      // A lookup failure becomes an unchecked error thrown from matches.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] xorChars(final String name) {
    char[] nameChars = name.toCharArray();
    // A one-char input is XORed with a fixed char; any other input is returned as its char array.
    return nameChars.length == 1 ? new char[] {nameChars[0] ^= 'o'} : nameChars;
  }

  private static String xorToString(final char[] nameChars) {
    for (int i = 0, len = nameChars.length; i < len; i++)
      nameChars[i] ^= i % 5 == 0 ? 'F' : i % 5 == 1 ? 'L' : i % 5 == 2 ? '2'
        : i % 5 == 3 ? 't' : 'o';
    return new String(nameChars).intern();
  }
}
