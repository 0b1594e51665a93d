/*
 * Wraps a SetEventServiceRequest, which applies a ServiceDescriptor to the given server, in a
 * TaskBase with a localized title. runAndCheck starts the task and then asserts success, so a
 * failure surfaces as a thrown exception.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetEventServiceRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceTaskPanel extends TaskBase {

  private static final String titleKey = decodeString(toCharArrayXor(""));

  public ServiceTaskPanel(EventContext context, String serverId, ServiceDescriptor descriptor) {
    super(context, new StringResource(context, titleKey).toString(),
        new SetEventServiceRequest(context, serverId, descriptor));
  }

  public void runAndCheck() throws Throwable {
    start();
    // Any Throwable from assertSuccess propagates to the caller of runAndCheck.
    assertSuccess();
  }

  private static char[] toCharArrayXor(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) {
      // Only a one-character input receives this XOR before decode's keyed pass; other lengths
      // pass through as toCharArray returned them.
      arr[0] = (char)(arr[0] ^ 76);
    }
    return arr;
  }

  // XOR-decodes an obfuscated resource key with a repeating five-character key
  private static String decodeString(char[] arr) {
    int len, i;
    char[] buf = arr;
    for (i = 0, len = buf.length; i < len; i++) {
      buf[i] = (char)(buf[i] ^ (char)("fq,+L".charAt(i % 5)));
    }
    return new String(buf).intern();
  }
}
