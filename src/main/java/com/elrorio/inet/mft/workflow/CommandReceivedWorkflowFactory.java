package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class CommandReceivedWorkflowFactory extends AbstractEventBinder {
  static Class cachedClass46;
  private static final String lookupName = xorToString(xorChars(""));
  
  
  public CommandReceivedWorkflowFactory(EventContext eventContext) {
    super(eventContext);
  }
  
  protected boolean matches(Class eventClass) {
    return eventClass == (cachedClass46 == null ? (cachedClass46 = classForName(lookupName)) : cachedClass46);
  }
  
  protected TriggerContainer createHandler(Domain domain) {
    return new FileDeleteEventHandler(domain);
  }
  
  static Class classForName(final String className) {
    try {
      return Class.forName(className);
    } catch (final ClassNotFoundException e) {
      final NoClassDefFoundError err = new NoClassDefFoundError();
      err.initCause(e);
      throw err;
    }
  }
  
  private static char[] xorChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 114;
    }
    return chars;
  }
  
  // XOR with a repeating five-character key
  private static String xorToString(final char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      chars[i] ^= (char) ("}\u0015\u0016\u0004r".charAt(i % 5));
    }
    return new String(chars).intern();
  }
}
