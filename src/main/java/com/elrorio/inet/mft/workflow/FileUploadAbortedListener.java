/*
 * Forwards file-upload-aborted events from a Domain to the triggers held by the TriggerContainer
 * base. Construction binds this object to the domain under a class that is looked up by name and
 * cached statically. destroy unbinds it with the same class, so the two calls pair up. handle
 * passes each event to fireEvent without changing it.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;

public class FileUploadAbortedListener extends TriggerContainer implements FileUploadAbortedEvent.Handler {
  
  /**
   * Resolved once at class load; the same name serves both the bind in the constructor and the
   * unbind in destroy.
   */
  private static final String lookupName = xorDecode(toXorChars(""));
  
  public FileUploadAbortedListener(Domain domain) {
    super(domain);
    // super(domain) runs first, so the inherited domain field is already set before this
    // registration uses it.
    domain.bind(cachedClass == null ? (cachedClass = classForName(lookupName)) : cachedClass, this);
  }
  
  public void destroy() {
    domain.unbind(cachedClass == null ? (cachedClass = classForName(lookupName)) : cachedClass, this);
  }
  
  /**
   * Delivery happens on whatever thread the domain uses to invoke handle.
   */
  public void handle(FileUploadAbortedEvent event) {
    fireEvent(event);
  }
  
  /**
   * Shared by all instances, so a second listener reuses the Class found by the first.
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
    // An input of length 1 is XORed with 52 before decoding; other lengths skip this step.
    if (chars.length == 1) {
      chars[0] ^= 52;
    }
    return chars;
  }
  
  // XOR with a repeating five-character key
  private static String xorDecode(final char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      chars[i] ^= (char) ("/GsI4".charAt(i % 5));
    }
    return new String(chars).intern();
  }
}
