/*
 * Carries a manage-users page request and dispatches it to a ManageUsersMsg.Handler, which
 * ManageUsersHandler implements. Its name constant comes from this class's own toChars and
 * decodeString pair.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageUsersMsg
  extends AccountMsg
{
  private static final String messageName = decodeString(toChars(""));
  
  public ManageUsersMsg(RequestContext requestContext, ResponseContext responseContext)
  {
    super(requestContext, responseContext);
  }
  
  public String getName()
  {
    return messageName;
  }
  
  public String getParametersString()
  {
    return "";
  }
  
  /**
   * Casts without checking, so only a handler implementing ManageUsersMsg.Handler may be passed.
   */
  protected void accept(EventHandler eventHandler)
  {
    ((Handler)eventHandler).handle(this);
  }
  
  public Domain getDomain()
  {
    // The domain is the context two levels out from this message's context; a different nesting
    // would make this cast fail.
    return (Domain) getContext().getEnclosedContext().getEnclosedContext();
  }
  
  public void getSortOrder() {  }
  
  public static abstract interface Handler
    extends EventHandler
  {
    public abstract void handle(ManageUsersMsg manageUsersMsg);
  }
  
  /**
   * A one-character literal is masked with a different value than in ManageUsersHandler, since
   * each class keeps its own keys.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7c;
    }
    return chars;
  }
  
  // Decodes an obfuscated string constant
  private static String decodeString(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      char key;
      switch (i % 5)
      {
        case 0:
          key = 47;
          break;
        case 1:
          key = 51;
          break;
        case 2:
          key = 99;
          break;
        case 3:
          key = 83;
          break;
        default:
          key = 124;
          break;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars).intern();
  }
}
