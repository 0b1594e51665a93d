/*
 * Classifies replies to requests. A reply counts as success only when its runtime class is exactly
 * the class named by className and its response code is 0. On failure, buildError turns a reply of
 * that class into an error built from its status and message, and any other reply into a
 * RouteException carrying both packets. The class is loaded on first use and cached in
 * handlerClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.message.ErrorFactory;
import com.elrorio.inet.message.Packet;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.message.RouteException;

public class ExceptionMapper2 extends StatusExpectation
{
  static Class handlerClass;
  private final static String className = xorDecode(toXorChars(""));

  protected boolean isOk(Packet stream)
  {
    // getClass().equals rejects subclasses of the loaded class, and 0 is the only code accepted as
    // success.
    return stream.getClass().equals(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass)
      && ((ResponseMessage) stream).getCode() == 0;
  }

  protected ProtocolException buildError(Packet request, Packet reply)
  {
    // The cast to ResponseMessage below only succeeds if the loaded class is a ResponseMessage
    // type.
    if(reply.getClass().equals(handlerClass == null ? (handlerClass = loadClass(className)) : handlerClass))
    {
      ResponseMessage response = (ResponseMessage)reply;
      return ErrorFactory.fromStatus(response, response.getMessage());
    } else
    {
      return new RouteException(request, reply);
    }
  }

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
        char xorChar = 27;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ xorChar);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            char c = chars[i];
            c = (char) (c ^ (
                (i % 5 == 0) ? 97 :
                (i % 5 == 1) ? 60 :
                (i % 5 == 2) ? 104 :
                (i % 5 == 3) ? 86 :
                27));
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
