/*
 * Session for type-3 requests that creates path handles and asks the remote side to resolve or set
 * names. resolveName and setName each build one request message, send it through the inherited
 * session and check the reply. For name resolution a ResponseMessage is an error; where checkOk
 * applies, a non-zero code is an error. The PathEntry2 handles made by openFile keep a reference
 * back to this client.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RouteException;
import com.elrorio.inet.message.SessionFactory;
import com.elrorio.inet.message.Packet;
import com.elrorio.inet.filesystem.Request2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class NamedRequestClient extends BaseSession {

  public static final int TYPE_CODE = 3;
  static Class cachedClass;

  public NamedRequestClient(Connection connection, SessionFactory sessionFactory) throws IOException {
    super(TYPE_CODE, connection, sessionFactory);
    registerMessageClasses();
    // Message classes are registered before handshake runs, so the mapping for code 101 already
    // exists during the first exchange.
    handshake();
  }

  protected NamedRequestClient(int i, Connection connection, SessionFactory sessionFactory)
          throws IOException {
    // Does not register message classes or perform the handshake; doing so is left to the
    // subclass.
    super(i, connection, sessionFactory);
  }

  protected void registerMessageClasses() {
    super.registerMessageClasses();
    // The class for code 101 is loaded by name once and kept in cachedClass for later instances.
    registerMessageClass(101, cachedClass == null ? (cachedClass = loadClass(NamedRequestClient.strings[3])) : cachedClass);
  }

  public Request2 openFile(String path) {
    Assert.notNull(path);
    return new PathEntry2(path, this);
  }

  public Request2 openFile(Request2 parent, String path) {
    Assert.notNull(parent);
    Assert.notNull(path);
    // Only handles made by this kind of client can serve as parents, since the new entry is built
    // from the parent PathEntry2.
    Assert.isTrue(parent instanceof PathEntry2, strings[2]);
    return new PathEntry2((PathEntry2) parent, path, this);
  }

  public Request2 openFileWithAttributes(Request2 parent,
          String path,
          RecordSet options) {
    int counter = PathEntry2.counter;
    Assert.notNull(parent);
    Assert.notNull(path);
    Assert.isTrue(parent instanceof PathEntry2, strings[2]);
    PathEntry2 entry = new PathEntry2((PathEntry2) parent,
            path, options, this);
    if (Event.flag) {
      counter++;
      PathEntry2.counter = counter;
    }
    return entry;
  }

  public String resolveName(String path) throws ProtocolException {
    int counter = PathEntry2.counter;
    PathMessage4 request = new PathMessage4(path);
    Packet response = sendRequest(request);
    throwIfError(request, response);
    // Any reply other than a NameList that gets past the ResponseMessage check is rejected with a
    // RouteException.
    if (!(response instanceof NameList)) {
      throw new RouteException(strings[1], request, response);
    }
    FileInfo2[] files = ((NameList) response).getNames();
    // An empty name list is an error, and when there are several names only the first is returned.
    if (files.length == 0) {
      throw new RouteException(strings[0], request, response);
    }
    String name = files[0].getName();
    if (counter != 0) {
      Event.flag = !Event.flag;
    }
    return name;
  }

  public void setName(String path, String symbolicName) throws ProtocolException {
    SymlinkMessage request = new SymlinkMessage(path, symbolicName);
    sendAndVerify(request);
  }

  protected void checkOk(Packet request, Packet response)
          throws RouteException {
    if (!(response instanceof ResponseMessage)) {
      throw new RouteException(strings[1], request, response);
    } else {
      ResponseMessage r = (ResponseMessage) response;
      // Code 0 means success; any other code throws with the message text taken from the reply.
      if (r.getCode() != 0) {
        throw new RouteException(r.getMessage(), request, response);
      }
    }
  }

  protected void throwIfError(Packet request, Packet response)
          throws RouteException {
    // Here the opposite holds: a reply that is not a ResponseMessage passes through, and any
    // ResponseMessage, whatever its code, becomes a RouteException.
    if (!(response instanceof ResponseMessage)) {
      return;
    } else {
      ResponseMessage r = (ResponseMessage) response;
      throw new RouteException(r.getMessage(), request, response);
    }
  }

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      // The checked ClassNotFoundException becomes an Error that keeps it as the cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }

  }

  // Reverses the XOR obfuscation of a string constant
  private static String decodeString(char[] c) {
    char dc[] = c;
    for (int i = 0, len = dc.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 62;
          break;
        case 1:
          key = 116;
          break;
        case 2:
          key = 124;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 20;
          break;
      }
      dc[i] = (char) (dc[i] ^ key);
    }
    String rc = new String(dc);
    return rc.intern();
  }

  private static char[] toXorChars(String s) {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = (char) (c[0] ^ 20);
    }
    return c;
  }


  private static final String strings[] = new String[]{
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
          decodeString(toXorChars("")),
  };


}
