package com.elrorio.inet;

import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.Packet;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RouteException;
import com.elrorio.inet.message.SessionClient;
import com.elrorio.inet.localfs.FilePermissions;
import com.elrorio.inet.localfs.FileType;
import com.elrorio.inet.localfs.PermissionTriplet;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

/**
 * The status expectation checks a status code for a path on the remote side.
 */

public class StatusExpectation implements FileQuery {

  //instance data

  protected String path;
  protected Integer code;

  //methods

  /**
   * Gets the path whose status is to be checked.
   */

  public String getPath() {
    return path;
  }

  /**
   * Sets the path whose status is to be checked.
   */

  public void setPath(final String path) {
    Assert.isValidString(path);
    this.path = path;
  }

  /**
   * Gets the expected status code.
   */

  public int getCode() {
    return code.intValue();
  }

  /**
   * Sets the expected status code.
   */

  public void setCode(final int code) {
    this.code = new Integer(code);
  }

  /**
   * Checks whether path and code are both set.
   *
   * @return {@code true} if this is a valid configuration.
   */

  public boolean isValid() {
    return ((path != null) && (code != null));
  }

  /**
   * Verifies that the expectation is met and throws an exception if it is not.
   *
   * @param client the client used to send the request.
   * @throws ProtocolException if the reply does not indicate success.
   */

  public void execute(final SessionClient client) throws ProtocolException {
    Assert.isValidState(isValid(), strings[1]);
    Packet request = buildRequest();
    Packet reply = client.sendRequest(request);
    if (!isOk(reply)) {
      throw buildError(request, reply);
    }
  }

  /**
   * Build the request for this expectation.
   *
   * @return the request packet.
   */

  protected Packet buildRequest() {
    boolean toggleHistory = toggleEvents;
    RecordSet on = new RecordSet();
    PermissionTriplet hundreds = new PermissionTriplet(code.intValue() / 100);
    PermissionTriplet tens     = new PermissionTriplet(code.intValue() / 10 % 10);
    PermissionTriplet singles  = new PermissionTriplet(code.intValue() % 10);
    on.setMetadata(new FilePermissions(FileType.UNKNOWN, hundreds, tens, singles));
    FileRecord fileRecord = new FileRecord(path, on);
    if (toggleHistory) Event.toggle = !Event.toggle;
    return fileRecord;
  }

  /**
   * Check if the reply indicates a match.
   *
   * @param reply the reply packet.
   * @return {@code true} if the reply signals a match.
   */

  protected boolean isOk(Packet reply) {
    return reply.getClass().equals(cachedClass == null ? (cachedClass = loadClass(strings[0])) : cachedClass)
      && ((StatusCodeMessage) reply).getCode() == 0;
  }

  /**
   * Convert the given reply packet into an error.
   *
   * @param request the original request.
   * @param reply   the reply packet.
   * @return an exception that represents the error reply.
   */

  protected ProtocolException buildError(Packet request, Packet reply) {
    if (reply.getClass().equals(cachedClass == null ? (cachedClass = loadClass(strings[0])) : cachedClass)) {
      return ErrorFactory.fromStatus((StatusCodeMessage) reply, path);
    } else {
      return new RouteException(request, reply);
    }
  }

  private static final String[] strings = {
    unmask(mask("")),
    unmask(mask(""))
  };

  public static boolean toggleEvents;

  static Class cachedClass = null;

  static Class loadClass (String className) {

    try {

      return Class.forName(className);

    } catch (ClassNotFoundException cinfex) {

      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cinfex);

    }

  }

  // decoding of the string constants
  private static char[] mask(String s) {
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x7a;
    }
    return cs;
  }

  private static String unmask(char[] cs) {
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 13;
          break;
        case 2:
          key = 56;
          break;
        case 3:
          key = 99;
          break;
        default:
          key = 122;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }

}
