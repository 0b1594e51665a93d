/*
 * Supplies the per-event-type pieces that AbstractEventBinder needs. matches accepts only the
 * exact class named by lookupName, which is resolved on first use and cached in cachedClass48.
 * createHandler builds a FileDownloadAbortedEventHandler for the Domain it is passed.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class CurrentTimeWorkflowFactory extends AbstractEventBinder {
  /**
   * Stays null until matches first runs; after that, later calls reuse the stored Class without
   * another lookup.
   */
  static Class cachedClass48;
  private static final String lookupName = xorToString(xorChars(""));
  
  
  public CurrentTimeWorkflowFactory(EventContext eventContext) {
    super(eventContext);
  }
  
  protected boolean matches(Class eventClass) {
    // Identity comparison, so subclasses of the cached class return false.
    return eventClass == (cachedClass48 == null ? (cachedClass48 = classForName(lookupName)) : cachedClass48);
  }
  
  protected TriggerContainer createHandler(Domain domain) {
    return new FileDownloadAbortedEventHandler(domain);
  }
  
  static Class classForName(final String className) {
    try {
      return Class.forName(className);
    } catch (final ClassNotFoundException e) {
      // Rethrown as an Error, so matches needs no throws clause.
      final NoClassDefFoundError err = new NoClassDefFoundError();
      err.initCause(e);
      throw err;
    }
  }
  
  private static char[] xorChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      // Applied only when the input is exactly one character long.
      chars[0] ^= 127;
    }
    return chars;
  }
  
  // XOR with a repeating five-character key
  private static String xorToString(final char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      // The key repeats every five characters: index 5 reuses key index 0, and index 6 reuses key
      // index 1.
      chars[i] ^= (char) ("\u007fUA\u0018\u007f".charAt(i % 5));
    }
    return new String(chars).intern();
  }
}
