/*
 * Connects a domain's password-change events to a list of triggers. On construction this object
 * binds itself to the domain under a class resolved by name. destroy releases that binding using
 * the same cached Class. Each handled event goes to fireEvent, which copies the current triggers
 * and runs them on their own thread, so handle does not block on trigger work.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;

public class UserPasswordChangedBinding extends TriggerContainer
  implements UserPasswordChangedEvent.Handler
{
  public UserPasswordChangedBinding(Domain domain)
  {
    super(domain);

    // super runs first and rejects a null domain. The bound Class is loaded once and shared by
    // every instance through boundClass.
    domain.bind((boundClass == null) ? (boundClass = loadClass(boundClassName)) : boundClass, this);
  }

  public void destroy()
  {
    // Uses the cached Class so the unbind key matches the bind key exactly.
    domain.unbind((boundClass == null) ? (boundClass = loadClass(boundClassName)) : boundClass, this);
  }

  public void handle(UserPasswordChangedEvent event)
  {
    fireEvent(event);
  }

  /**
   * A missing class surfaces as an unchecked NoClassDefFoundError. toXorChars changes only a
   * one-char input, xoring it with 67.
   */
  static Class loadClass(String className){try{try{return Class.forName(className);}catch(ClassNotFoundException e){throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);}}catch(Throwable t){throw sneakyThrow(t);}}static Class boundClass;private static char[] toXorChars(String confidentialsAccess){char[] chars=confidentialsAccess.toCharArray();if(chars.length==1){chars[0]^=67;}return chars;}

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)     throws T
  {
    throw (T) t;
  }

  // xors each char in place with a five-value repeating key
  private static String decodeString(char[] encryptedChars)
  {
    // In-place xor with a five-value key. For example, index 1 uses 56 and index 6 uses 56 again.
    for(int i = 0, lastIndex = encryptedChars.length; i< lastIndex; i++)
    {encryptedChars[i]^=(i%5==0)?51:(i%5==1)?56:(i%5==2)?77:(i%5==3)?6:67;}
    return new String(encryptedChars).intern();
  }

  /**
   * For one char, 67 and then 51 give a net xor of 112.
   */
  private static final String boundClassName=decodeString(toXorChars(""));

}
