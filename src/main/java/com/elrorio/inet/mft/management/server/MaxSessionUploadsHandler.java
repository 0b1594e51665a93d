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
  
  public MaxSessionUploadsHandler(EventContext paramEventContext, String paramString, DataFileFactory paramDataFileFactory)
  {
    super(paramEventContext, paramString, paramDataFileFactory);
    initBindings();
  }
  
  public synchronized void onServiceRequest(ServiceRequestEvent paramServiceRequestEvent)
  {
    if (!isSupported(paramServiceRequestEvent.getServiceDescriptor())) {
      return;
    }
    try
    {
      checkPermission(paramServiceRequestEvent, uploadsLimitClass == null ? (uploadsLimitClass = loadClass(strings[0])) : uploadsLimitClass);
      
      MaxSessionUploadsServiceDescriptor localMaxSessionUploadsServiceDescriptor = (MaxSessionUploadsServiceDescriptor)paramServiceRequestEvent.getServiceDescriptor();
      paramServiceRequestEvent.setResult(new LoginLimitRule(paramServiceRequestEvent.getRequest(), localMaxSessionUploadsServiceDescriptor.getValue()));
    }
    catch (PermissionException localPermissionException)
    {
      paramServiceRequestEvent.setFailure(new ServerOptions());
    }
    catch (Throwable localThrowable)
    {
      this.logger2.log(Level.WARNING, strings[3], localThrowable);
      
      paramServiceRequestEvent.setFailure(new ServerException(localThrowable));
    }
  }
  
  public synchronized void describeService(AuthenticationResultEvent paramAuthenticationResultEvent)
  {
    if (!isSupportedRequest(paramAuthenticationResultEvent.getService())) {
      return;
    }
    LoginLimitRule localLoginLimitRule = (LoginLimitRule)paramAuthenticationResultEvent.getService();
    paramAuthenticationResultEvent.setDescriptor(new MaxSessionUploadsServiceDescriptor(localLoginLimitRule.getLimit()));
  }
  
  public synchronized void checkPermission(DescriptorBindEvent paramDescriptorBindEvent)
  {
    denyIfMatched(paramDescriptorBindEvent, descriptorClass == null ? (descriptorClass = loadClass(strings[1])) : descriptorClass, uploadsLimitClass == null ? (uploadsLimitClass = loadClass(strings[0])) : uploadsLimitClass);
  }
  
  public synchronized void registerEvents(EventRegistrationRequest paramEventRegistrationRequest)
  {
    paramEventRegistrationRequest.addServiceClass(uploadsLimitClass == null ? (uploadsLimitClass = loadClass(strings[0])) : uploadsLimitClass);
  }
  
  protected void initBindings()
  {
    super.initBindings();
    this.eventContext.bind(sessionEventClass == null ? (sessionEventClass = loadClass(strings[2])) : sessionEventClass, this);
  }
  
  protected boolean isSupported(ServiceDescriptor paramServiceDescriptor)
  {
    return (descriptorClass == null ? (descriptorClass = loadClass(strings[1])) : descriptorClass).equals(paramServiceDescriptor.getClass());
  }
  
  private boolean isSupportedRequest(BindableEventHandler paramBindableEventHandler)
  {
    return (uploadsLimitClass == null ? (uploadsLimitClass = loadClass(strings[0])) : uploadsLimitClass).equals(paramBindableEventHandler.getClass());
  }
  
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
  
    private static char[] prepareChars(String text) {
        char[] arr = text.toCharArray();
        
        if(arr.length == 1){
            int[] byteval = { 33 };
            byte b = 0;
            arr[b] ^= byteval[b];
        }
        
        return arr;
    }
    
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

    
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    
    
    private static final String[] strings;
    static {
        strings = new String[]{
                /*0*/MaxSessionUploadsHandler.decrypt(MaxSessionUploadsHandler.prepareChars("")),
                /*1*/MaxSessionUploadsHandler.decrypt(MaxSessionUploadsHandler.prepareChars("")),
                /*2*/MaxSessionUploadsHandler.decrypt(MaxSessionUploadsHandler.prepareChars("")),
                /*3*/MaxSessionUploadsHandler.decrypt(MaxSessionUploadsHandler.prepareChars("")),
        };
    }
}
