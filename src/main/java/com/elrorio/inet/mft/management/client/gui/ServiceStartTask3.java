/*
 * Wraps a SetAuthenticationServiceRequest in a TaskBase so it runs as a titled task. The
 * constructor resolves the title through a StringResource on the given EventContext. It builds the
 * request from the old service name and the new ServiceDescriptor, passing both on without
 * checking them. startAndWait starts the task and then calls assertSuccess, and it is declared to
 * throw Throwable, so callers must handle any failure.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetAuthenticationServiceRequest;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask3 extends TaskBase {
  private static final String title = decodeString(toDecodeBuffer(""));

  public ServiceStartTask3(
          EventContext eventContext, String oldServiceName, ServiceDescriptor newServiceDescriptor) {

    super(
            eventContext,
            new StringResource(eventContext, title).toString(),
            new SetAuthenticationServiceRequest(eventContext, oldServiceName, newServiceDescriptor));
  }

  public void startAndWait() throws Throwable {
    start();
    assertSuccess();
  }
  /**
   * Returns the characters of s for decodeString; only a one-character string is first XORed with
   * 99, the key decodeString uses at every fifth position.
   */
  private static char[] toDecodeBuffer(String s){
    char[] cs = s.toCharArray();
    if(cs.length == 1){
      cs[0] = (char)(cs[0] ^ 99);
    }
    return cs;
  }
  // Decodes an obfuscated string constant with a repeating XOR key.
  private static String decodeString(char[] cs){
    int i = 0;
    for(int len = cs.length; len > i; i++){
      switch(i % 5){
      case 0:
        cs[i] = (char)(cs[i] ^ 123);
        break;
      case 1:
        cs[i] = (char)(cs[i] ^ 50);
        break;
      case 2:
        cs[i] = (char)(cs[i] ^ 85);
        break;
      case 3:
        cs[i] = (char)(cs[i] ^ 120);
        break;
      default:
        cs[i] = (char)(cs[i] ^ 99);
        break;
      }
    }
    return new String(cs).intern();
  }
}
