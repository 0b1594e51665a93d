/*
 * Relays upload-quota-exceeded events from a Domain to the triggers managed by the
 * TriggerContainer base. Registration happens in the constructor, which binds this object under a
 * class resolved by name and cached in a static field. destroy undoes that binding with the same
 * class, so every constructed listener needs a matching destroy. onQuotaExceeded hands each event
 * straight to fireEvent.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEventHandler;

public class QuotaExceededListener extends TriggerContainer implements FileUploadQuotaExceededEventHandler {
  /**
   * Computed once during class initialization and then used for every bind and unbind.
   */
  private static final String lookupName = xorDecode(toXorChars(""));
  
  
  public QuotaExceededListener(Domain domain) {
    super(domain);
    // If the class cannot be found, construction fails with NoClassDefFoundError and nothing is
    // bound.
    domain.bind(cachedClass == null ? (cachedClass = classForName(lookupName)) : cachedClass, this);
  }
  
  public void destroy() {
    domain.unbind(cachedClass == null ? (cachedClass = classForName(lookupName)) : cachedClass, this);
  }
  
  public void onQuotaExceeded(FileUploadQuotaExceededEvent fileUploadQuotaExceededEvent) {
    // The event is passed along as received, with no filtering here.
    fireEvent(fileUploadQuotaExceededEvent);
  }
  
  /**
   * Static, so once one instance resolves the class, all other instances reuse it.
   */
  static Class cachedClass;
  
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
    if (chars.length == 1) {
      // An input of length 1 is XORed with 75 first; other lengths skip this step.
      chars[0] ^= 75;
    }
    return chars;
  }
  
  // XOR with a repeating five-character key
  private static String xorDecode(final char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      // Key character i mod 5 is applied to position i; for example, position 3 uses key index 3,
      // and position 8 also uses key index 3.
      chars[i] ^= (char) ("T!+HK".charAt(i % 5));
    }
    return new String(chars).intern();
  }
}
