/*
 * Presents a WebDAV service descriptor to the GUI as a ServiceInfo. Each call to getDisplayName,
 * getGroupName or isAllowedOnPort reloads the web configuration from the event context through
 * ManagerSettings, and combines the descriptor's allowed HTTP and HTTPS flags with whether each
 * protocol is enabled. The two text methods build one segment per allowed protocol, and any
 * Throwable along the way yields a single space. isAllowedOnPort compares an address and port
 * against both configured bindings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

class WebDavServiceInfo
  implements ServiceInfo
{
  public WebDavServiceInfo(EventContext context, WebDavServiceDescriptor descriptor)
  {
    // Both arguments are checked with Assert.notNull before they are stored.
    Assert.notNull(context);
    this.context = context;
    Assert.notNull(descriptor);
    this.descriptor = descriptor;
  }

  public String getName() {
    return WebDavServiceInfo.strings[4];
  }

  public String getDisplayName() {
    try {
      WebConfiguration configuration = ManagerSettings.loadFromOption(this.context).getWebConfiguration();
      StringBuffer buf = new StringBuffer();
      // The HTTP segment starts with strings[2] and shows the address, or strings[1] when HTTP is
      // not enabled.
      if (this.descriptor.getHttpAllowed()) {
        buf.append(WebDavServiceInfo.strings[2]).append(configuration.getHttpEnabled() ? configuration.getHttpAddress() : WebDavServiceInfo.strings[1]);
      }
      if (this.descriptor.getHttpsAllowed()) {
        // The separator strings[0] is added only when an HTTP segment came first, so an HTTPS-only
        // result has no leading separator.
        buf.append(buf.length() > 0 ? WebDavServiceInfo.strings[0] : "");
        buf.append(WebDavServiceInfo.strings[3]).append(configuration.getHttpsEnabled() ? configuration.getHttpsAddress() : WebDavServiceInfo.strings[1]);
      }
      // If neither protocol is allowed the result is empty text, not the space used on failure.
      return buf.toString();
    } catch (Throwable x) {
    }
    // Reached only when loading the configuration or building the text threw.
    return " ";
  }

  public String getGroupName()
  {
    try {
      WebConfiguration configuration = ManagerSettings.loadFromOption(this.context).getWebConfiguration();
      StringBuffer buf = new StringBuffer();
      if (this.descriptor.getHttpAllowed()) {
        // Same layout as getDisplayName but with port numbers: with HTTP enabled on 8080 and HTTPS
        // allowed but disabled, the result is strings[2], 8080, strings[0], strings[3],
        // strings[1].
        buf.append(WebDavServiceInfo.strings[2]).append(configuration.getHttpEnabled() ? Integer.toString(configuration.getHttpPort()) : WebDavServiceInfo.strings[1]);
      }
      if (this.descriptor.getHttpsAllowed()) {
        buf.append(buf.length() > 0 ? WebDavServiceInfo.strings[0] : "");
        buf.append(WebDavServiceInfo.strings[3]).append(configuration.getHttpsEnabled() ? Integer.toString(configuration.getHttpsPort()) : WebDavServiceInfo.strings[1]);
      }
      return buf.toString();
    } catch (Throwable x) {
    }
    // Any failure while loading settings gives a single space.
    return " ";
  }

  public String getDescription()
  {
    return "";
  }

  public ServiceDescriptor getServiceDescriptor()
  {
    return this.descriptor;
  }

  public boolean isAllowed(String address)
  {
    // Address-only checks always return false; the port-aware check decides.
    return false;
  }

  public boolean isAllowedOnPort(String address, int port)
  {
    try {
      WebConfiguration configuration = ManagerSettings.loadFromOption(this.context).getWebConfiguration();
      // Matches if the address and port equal either the HTTP or the HTTPS binding, whether or not
      // the descriptor allows that protocol.
      return (InetTools.sameBinding(address, port, configuration.getHttpAddress(), configuration.getHttpPort())) || (InetTools.sameBinding(address, port, configuration.getHttpsAddress(), configuration.getHttpsPort()));
    }
    catch (Throwable x) {
    }
    // A failure while loading settings or comparing bindings counts as not allowed.
    return false;
  }

  // XORs the first char of a one-char string before the key is applied
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    // A one-char string is XORed with 0x27 here and 15 in decode, a net XOR of 40.
    if (chars.length == 1) {
      chars[0] ^= 0x27;
    }
    return chars;
  }

  // Applies the repeating five-value XOR key
  private static String decode(char[] chars)
  {
    // Key for index i comes from i % 5; index 5 uses 15 again.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 15;
          break;
        case 1:
          key = 41;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 19;
          break;
        default:
          key = 39;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Fixed at construction; every configuration lookup goes through context.
   */
  private final WebDavServiceDescriptor descriptor;
  private final EventContext context;
  private static final String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
      decode(toChars("")) };
}
