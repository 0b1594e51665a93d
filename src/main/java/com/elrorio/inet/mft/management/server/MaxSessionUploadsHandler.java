/*
 * Maps a MaxSessionUploadsServiceDescriptor to a LoginLimitRule on service requests, and a
 * LoginLimitRule back to a descriptor when one is asked for. A DescriptorBindEvent for its own
 * descriptor type is denied when the domain already holds a LoginLimitRule handler. Per-domain
 * persistence and the base event bindings come from ServerHandlerBase. The three Class objects are
 * loaded by name on first use and cached in static fields shared across instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginLimitRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxSessionUploadsHandler
  extends ServerHandlerBase
  implements DownloadSizeHandler
{
  static Class uploadsLimitClass;
  static Class descriptorClass;
  static Class sessionEventClass ;
  
  public MaxSessionUploadsHandler(EventContext context, String root, DataFileFactory factory)
  {
    super(context, root, factory);
    // Must be called here because ServerHandlerBase's constructor does no binding. The override
    // chains to the base bindings first.
    initBindings();
  }
  
  public synchronized void onServiceRequest(ServiceRequestEvent event)
  {
    // Exact class match on the descriptor; anything else is left for other handlers.
    if (!isSupported(event.getServiceDescriptor())) {
      return;
    }
    try
    {
      // A permission check happens only for synchronous requests. A denial surfaces as a
      // PermissionException and yields a ServerOptions failure.
      checkPermission(event, uploadsLimitClass == null ? (uploadsLimitClass = loadClass(strings[0])) : uploadsLimitClass);
      
      MaxSessionUploadsServiceDescriptor descriptor = (MaxSessionUploadsServiceDescriptor)event.getServiceDescriptor();
      // The limit value is copied from the descriptor into a new rule for the requesting domain.
      event.setResult(new LoginLimitRule(event.getRequest(), descriptor.getValue()));
    }
    catch (PermissionException pe)
    {
      event.setFailure(new ServerOptions());
    }
    catch (Throwable e)
    {
      // Non-permission throwables of every kind are logged with message index 3 and reported as a
      // ServerException on the event.
      this.logger2.log(Level.WARNING, strings[3], e);
      
      event.setFailure(new ServerException(e));
    }
  }
  
  /**
   * Only a LoginLimitRule of exactly the cached limit class is described; its limit becomes the
   * descriptor's value.
   */
  public synchronized void describeService(AuthenticationResultEvent event)
  {
    if (!isSupportedRequest(event.getService())) {
      return;
    }
    LoginLimitRule rule = (LoginLimitRule)event.getService();
    event.setDescriptor(new MaxSessionUploadsServiceDescriptor(rule.getLimit()));
  }
  
  public synchronized void checkPermission(DescriptorBindEvent event)
  {
    // Denies binding this descriptor type when a handler of the limit class is already present for
    // the domain.
    denyIfMatched(event, descriptorClass == null ? (descriptorClass = loadClass(strings[1])) : descriptorClass, uploadsLimitClass == null ? (uploadsLimitClass = loadClass(strings[0])) : uploadsLimitClass);
  }
  
  public synchronized void registerEvents(EventRegistrationRequest request)
  {
    request.addServiceClass(uploadsLimitClass == null ? (uploadsLimitClass = loadClass(strings[0])) : uploadsLimitClass);
  }
  
  protected void initBindings()
  {
    super.initBindings();
    // Adds one extra binding after the six from the base class.
    this.eventContext.bind(sessionEventClass == null ? (sessionEventClass = loadClass(strings[2])) : sessionEventClass, this);
  }
  
  protected boolean isSupported(ServiceDescriptor descriptor)
  {
    // getClass equality, so a subclass of the descriptor type is not accepted.
    return (descriptorClass == null ? (descriptorClass = loadClass(strings[1])) : descriptorClass).equals(descriptor.getClass());
  }
  
  private boolean isSupportedRequest(BindableEventHandler handler)
  {
    return (uploadsLimitClass == null ? (uploadsLimitClass = loadClass(strings[0])) : uploadsLimitClass).equals(handler.getClass());
  }
  
  /**
   * A missing class is reported as a NoClassDefFoundError carrying the ClassNotFoundException as
   * cause. Other throwables pass through untouched.
   */
  static Class loadClass(String className)
  {
  
      try
        {
          Class loaded = Class.forName(className); return loaded;
        }
        catch(ClassNotFoundException e)
        {
            NoClassDefFoundError error = new NoClassDefFoundError();
            NoClassDefFoundError cause = (NoClassDefFoundError) error.initCause(e);
            throw cause;
        }
        catch(Throwable t)
        {
        throw rethrow(t);
        }
        }
  
    /**
     * A single-char input is XORed with 33 first. Decrypt then XORs index 0 with 100, so the net
     * XOR is 69. Longer inputs are returned as is.
     */
    private static char[] prepareChars(String text) {
        char[] arr = text.toCharArray();
        
        if(arr.length == 1){
            int[] byteval = { 33 };
            byte b = 0;
            arr[b] ^= byteval[b];
        }
        
        return arr;
    }
    
    /**
     * Cycles five XOR keys by index mod 5 (100, 4, 100, 30, 33), modifying the array in place. For
     * example, index 9 gives 9 % 5 = 4, which falls to the default key 33.
     */
    private static String decrypt(char[] chars) {
        int len = chars.length;
        
        for(int i = 0; i < len; ++i) {
            int num = i % 5;
            switch(num) {
                case 0:
                    chars[i] = (char)(chars[i] ^ 100);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 4);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^  100);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 30);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 33);
                    break;
            }
        }
        return new String(chars).intern();
    }

    
    /**
     * Relies on the erased cast so any throwable escapes unchanged without a throws clause. It
     * always throws.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    
    
    private static final String[] strings;
    static {
        // Index 0 names the limit class, 1 the descriptor class and 2 the extra bound event class.
        // Index 3 is the warning text for failed requests.
        strings = new String[]{
                /*0*/MaxSessionUploadsHandler.decrypt(MaxSessionUploadsHandler.prepareChars("")),
                /*1*/MaxSessionUploadsHandler.decrypt(MaxSessionUploadsHandler.prepareChars("")),
                /*2*/MaxSessionUploadsHandler.decrypt(MaxSessionUploadsHandler.prepareChars("")),
                /*3*/MaxSessionUploadsHandler.decrypt(MaxSessionUploadsHandler.prepareChars("")),
        };
    }
}
