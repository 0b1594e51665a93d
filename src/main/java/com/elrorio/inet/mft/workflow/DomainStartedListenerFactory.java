/*
 * Builds domain-start handlers for the event binder. matches accepts only one event class resolved
 * by name, and createHandler returns a new DomainStartedListener for each domain it is given. The
 * name is computed at class initialization, and the Class is loaded on first use and cached in a
 * static field that all instances share.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class DomainStartedListenerFactory extends AbstractEventBinder
{
  public DomainStartedListenerFactory(EventContext eventContext)
  {
    super(eventContext);
  }

  protected boolean matches(Class eventType)
  {
    // Compares by identity, so only the exact Class object loaded here matches, not a same-named
    // class from another loader. If loading throws, matchedClass stays null and the next call
    // retries.
    return eventType == ((matchedClass==null)?(matchedClass=loadClass(matchedClassName)):matchedClass);
  }

  protected TriggerContainer createHandler(Domain domain)
  {
    return new DomainStartedListener(domain);
  }

  /**
   * loadClass wraps ClassNotFoundException in NoClassDefFoundError and rethrows anything unchecked
   * through sneakyThrow. xorChars changes only a one-char input, xoring it with 10.
   */
  static Class loadClass(java.lang.String className){try{try{return Class.forName(className);}catch(ClassNotFoundException e){throw(NoClassDefFoundError)new NoClassDefFoundError().initCause(e);}}catch(Throwable t){throw sneakyThrow(t);}}static Class matchedClass;private static char[] xorChars(String confidentialsAccess){char[] chars=confidentialsAccess.toCharArray();if(chars.length==1){chars[0]^=10;}return chars;}

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t)     throws T
  {
    throw (T) t;
  }

  // xors each char in place with a five-value repeating key
  private static String xorToString(char[] output){for(int i=0,lastIndex=output.length;i<(lastIndex=lastIndex);i++){output[i]^=(i%5==0)?44:(i%5==1)?109:(i%5==2)?30:(i%5==3)?13:10;}return new String(output).intern();}

  /**
   * Runs during class initialization. A one-char input is xored twice, by 10 and by the index-0
   * value 44, for a net xor of 38.
   */
  private static final String matchedClassName=xorToString(xorChars(""));

}
