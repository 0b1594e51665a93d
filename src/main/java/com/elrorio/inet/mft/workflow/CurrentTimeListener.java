package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeEventHandler;
import com.elrorio.inet.mft.common.Domain;

public class CurrentTimeListener extends TriggerContainer implements CurrentTimeEventHandler {
  private static final String lookupName = xorDecode(toXorChars(""));
  
  
  public CurrentTimeListener(Domain domain) {
    super(domain);
    domain.bind(cachedClass == null ? (cachedClass = classForName(lookupName)) : cachedClass, this);
  }
  
  public void destroy() {
    domain.unbind(cachedClass == null ? (cachedClass = classForName(lookupName)) : cachedClass, this);
  }
  
  public void onCurrentTime(CurrentTimeEvent currentTimeEvent) {
    fireEvent(currentTimeEvent);
  }
  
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
      chars[0] ^= 34;
    }
    return chars;
  }
  
  // XOR with a repeating five-character key
  private static String xorDecode(final char[] chars) {
    for (int i = 0, n = chars.length; i < n; ++i) {
      chars[i] ^= (char) ("f\u0006TZ\"".charAt(i % 5));
    }
    return new String(chars).intern();
  }
}
