/*
 * Serves connection start requests for a session. handle binds this object to the session under a
 * class loaded by name and registers the two codecs the exchange needs; after that, onResult
 * answers each TargetedCommand with a status reply and marks it handled. The class is resolved on
 * first use and cached in a static field shared by all instances.
 */
package com.elrorio.inet;

/**
 * Replies to each handled request with status code 8.
 */
public class ConnectionStartHandler extends BaseAccountHandler implements ResultEventHandler3
{
  /**
   * Binds this handler to the event's session and registers the codecs it needs.
   */
  public void handle(SourceEvent event)
  {
    Session session = event.getSession();
    session.bind(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass, this);
    registerAll(session, handlers);
  }

  /**
   * The status code is fixed at 8; the sequence is what ties the reply to its request.
   */
  protected void sendNotice(Session session, long sequence)
  {
    (new StatusMessage(session, sequence, 8)).send();
  }

  /**
   * Uses the command's request ID as the reply sequence, then marks the command handled.
   */
  public void onResult(TargetedCommand command){
    sendNotice(command.getSession(), command.getRequestId());
    command.setHandled();
  }

  private static final MessageCodec5  handlers[] = {
    new CommonCodec(), new ConnectionMessageCodec()
  };

  static Class handlerClass;
  private final static String className = xorDecode(toXorChars(""));

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, so a missing class
     * surfaces as an unchecked error.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        char xorChar = 90;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            char c = chars[i];
            c = (char) (c ^ (
                (i % 5 == 0) ? 8 :
                (i % 5 == 1) ? 107 :
                (i % 5 == 2) ? 51 :
                (i % 5 == 3) ? 112 :
                90));
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
