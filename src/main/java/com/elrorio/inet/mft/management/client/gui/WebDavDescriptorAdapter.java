/*
 * Presents a WebDavResourceDescriptor as a six-column table row: name, host, port as decimal text,
 * a fixed constant, username, and an empty sixth column. The descriptor is required at
 * construction and returned as is by getDescriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

class WebDavDescriptorAdapter implements ResourceRow {
  private static final String placeholder = decodeStaticString(toEncodedChars(""));

  private final WebDavResourceDescriptor descriptor;

  public WebDavDescriptorAdapter(WebDavResourceDescriptor descriptor) {
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getFirstColumnValue() {
    return descriptor.getName();
  }

  public String getSecondColumnValue() {
    return descriptor.getHost();
  }

  public String getThirdColumnValue() {
    // The port is formatted with Integer.toString, so a port of 8080 shows as 8080, with no
    // grouping separator.
    return Integer.toString(descriptor.getPort());
  }

  public String getFourthColumnValue() {
    // The same constant for every WebDAV row, computed once when the class loads.
    return placeholder;
  }

  public String getFifthColumnValue() {
    return descriptor.getUsername();
  }

  public String getSixthColumnValue() {
    // The sixth column is always empty for this row type.
    return "";
  }

  public ResourceDescriptor getDescriptor() {
    return descriptor;
  }

  private static char[] toEncodedChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x60;
    }
    return chars;
  }

  // Reverses the per-position XOR applied to the string constants.
  private static String decodeStaticString(char[] chars) {
    // Five keys rotate by index mod 5, and each character is rewritten in place.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 91;
          break;
        case 1:
          key = 87;
          break;
        case 2:
          key = 120;
          break;
        case 3:
          key = 71;
          break;
        default:
          key = 96;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
