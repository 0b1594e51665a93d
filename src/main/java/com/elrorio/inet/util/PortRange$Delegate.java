package com.elrorio.inet.util;

import com.elrorio.util.serialization.xml.DelegateEntry;

import java.beans.DefaultPersistenceDelegate;
import java.beans.PersistenceDelegate;

public final class PortRange$Delegate implements DelegateEntry {

  private static final String[] strings = new String[] {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

  public Class getSupportedClass() {
    return PortRange.portRangeClass == null ? (PortRange.portRangeClass = PortRange.loadClass(strings[2])) : PortRange.portRangeClass;
  }

  public PersistenceDelegate getDelegate() {
    return new DefaultPersistenceDelegate(new String[] {strings[0], strings[1]});
  }

  // First step of decoding an encoded string constant.
  private static char[] toXorChars(final String s) {
    final char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x76;
    }
    return chars;
  }

  // Decodes an encoded string constant with a repeating five-value XOR key.
  private static String xorDecode(final char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      final char c = chars[i];
      final int key;
      switch (i % 5) {
        case 0:
          key = 0x21;
          break;
        case 1:
          key = 0x77;
          break;
        case 2:
          key = 0x12;
          break;
        case 3:
          key = 0x41;
          break;
        default:
          key = 0x76;
          break;
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }

}
