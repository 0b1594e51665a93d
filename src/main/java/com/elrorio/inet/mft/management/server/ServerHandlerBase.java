package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.HandlerRegistry;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ServerHandlerBase
  extends AbstractManagerHandler
  implements ServiceRequestHandler, ServiceDeleteHandler, ServiceRequestHandler2, ResourceRow, ServiceLoadHandler, PermissionListener
{
  protected final String rootPath;
  protected final DataFileFactory dataFileFactory;
  protected final Logger logger2;
  static Class serviceRequestHandlerClass;
  static Class serviceDeleteHandlerClass;
  static Class serviceRequestHandler2Class;
  static Class resourceRowClass;
  static Class serviceLoadHandlerClass;
  static Class permissionListenerClass;
  // Checked by loops elsewhere in the package; a non-zero value stops them after one pass
  public static int breakFlag;
  public static int loopBreakFlag;
  public static int flowFlag;
  public static int flag;
  public static int flowState;
  
  protected ServerHandlerBase(EventContext paramEventContext, String paramString, DataFileFactory paramDataFileFactory)
  {
      super(paramEventContext);
    Assert.isValidString(paramString);
    this.rootPath = paramString;
    Assert.notNull(paramDataFileFactory);
    this.dataFileFactory = paramDataFileFactory;
    this.logger2 = Logger.getLogger(strings[1]);
  }
  
  public synchronized void handle(ServiceRequestEvent2 paramServiceRequestEvent2)
  {
    if (!isSupported(paramServiceRequestEvent2.getDescriptor())) {
      return;
    }
    try
    {
      Domain localDomain = paramServiceRequestEvent2.getRequest();
      synchronized (paramServiceRequestEvent2.getRequest())
      {
        getStorage(localDomain, true).saveServiceDescriptor(paramServiceRequestEvent2.getDescriptor());
      }
      paramServiceRequestEvent2.setHandled();
    }
    catch (Throwable localThrowable)
    {
      this.logger2.log(Level.WARNING, strings[0], localThrowable);
      
      paramServiceRequestEvent2.setError(new ServiceRequestException(localThrowable));
    }
  }
  
  public synchronized void onDelete(ServiceDeleteEvent paramServiceDeleteEvent)
  {
    if (!isSupported(paramServiceDeleteEvent.getDescriptor())) {
      return;
    }
    try
    {
      Domain localDomain = paramServiceDeleteEvent.getRequest();
      synchronized (paramServiceDeleteEvent.getRequest())
      {
        getStorage(localDomain, false).getServiceFile().delete();
      }
      paramServiceDeleteEvent.setHandled();
    }
    catch (Throwable localThrowable)
    {
      this.logger2.log(Level.WARNING, strings[2], localThrowable);
      
      paramServiceDeleteEvent.setError(localThrowable);
    }
  }
  
  public synchronized void onLoad(DomainServiceLoader paramDomainServiceLoader)
  {
    try
    {
      Domain localDomain = paramDomainServiceLoader.getDomain();
      ServiceStorage localServiceStorage = getStorage(localDomain, false);
      ServiceDescriptor localServiceDescriptor = localServiceStorage.loadServiceDescriptor();
      if (localServiceDescriptor != null) {
        paramDomainServiceLoader.setDescriptor(localServiceDescriptor);
      }
    }
    catch (Throwable localThrowable)
    {
      paramDomainServiceLoader.setError(localThrowable);
    }
  }
  
  protected abstract boolean isSupported(ServiceDescriptor paramServiceDescriptor);
  
  protected void initBindings()
  {
    this.eventContext.bind(serviceRequestHandlerClass == null ? (serviceRequestHandlerClass = loadClass(strings[6])) : serviceRequestHandlerClass, this);
    this.eventContext.bind(serviceDeleteHandlerClass == null ? (serviceDeleteHandlerClass = loadClass(strings[5])) : serviceDeleteHandlerClass, this);
    this.eventContext.bind(serviceRequestHandler2Class == null ? (serviceRequestHandler2Class = loadClass(strings[8])) : serviceRequestHandler2Class, this);
    this.eventContext.bind(resourceRowClass == null ? (resourceRowClass = loadClass(strings[10])) : resourceRowClass, this);
    this.eventContext.bind(serviceLoadHandlerClass == null ? (serviceLoadHandlerClass = loadClass(strings[9])) : serviceLoadHandlerClass, this);
    this.eventContext.bind(permissionListenerClass == null ? (permissionListenerClass = loadClass(strings[7])) : permissionListenerClass, this);
  }
  
  protected void applyConfiguration(ConfigurationErrorEvent paramConfigurationErrorEvent, Class paramClass)
  {
    Configuration localConfiguration = paramConfigurationErrorEvent.getConfiguration(paramClass);
    if (localConfiguration == null) {
      return;
    }
    try
    {
      Domain localDomain = paramConfigurationErrorEvent.getRequest();
      getStorage(localDomain, true).saveConfiguration(localConfiguration);
    }
    catch (Throwable localThrowable)
    {
      this.logger2.log(Level.WARNING, strings[4], localThrowable);
      
      paramConfigurationErrorEvent.setError(localThrowable);
    }
  }
  
  protected Configuration loadConfiguration(Domain paramDomain, Configuration paramConfiguration)
  {
    try
    {
      ServiceStorage localServiceStorage = getStorage(paramDomain, false);
      Configuration localConfiguration = localServiceStorage.loadConfiguration();
      return localConfiguration == null ? paramConfiguration : localConfiguration;
    }
    catch (Exception localException)
    {
      this.logger2.log(Level.WARNING, strings[11], localException);
    }
    return paramConfiguration;
  }
  
  protected Configuration resolveConfiguration(ServiceRequestEvent paramServiceRequestEvent, Class paramClass, Configuration paramConfiguration)
  {
    Configuration localConfiguration = paramServiceRequestEvent.getConfiguration(paramClass);
    return localConfiguration != null ? localConfiguration : loadConfiguration(paramServiceRequestEvent.getRequest(), paramConfiguration);
  }
  
  protected void denyIfMatched(DescriptorBindEvent paramDescriptorBindEvent, Class paramClass1, Class paramClass2)
  {
    if (!paramClass1.equals(paramDescriptorBindEvent.getDescriptor().getClass())) {
      return;
    }
    BindableEventHandler localBindableEventHandler = paramDescriptorBindEvent.findHandler(paramClass2);
    if (localBindableEventHandler != null) {
      paramDescriptorBindEvent.setDenied(new PermissionException(localBindableEventHandler + strings[3] + paramDescriptorBindEvent.getDomain()));
    }
  }
  
  protected void saveDescriptor(Domain paramDomain, Class paramClass)
    throws IOException, HandleException
  {
    BindableEventHandler localBindableEventHandler = new HandlerRegistry(paramDomain).dispatch().findHandler(paramClass);
    if (localBindableEventHandler == null) {
      return;
    }
    AuthenticationResultEvent localAuthenticationResultEvent = new AuthenticationResultEvent(this.eventContext, localBindableEventHandler);
    ServiceDescriptor localServiceDescriptor = localAuthenticationResultEvent.execute().getDescriptor();
    
    ServiceStorage localServiceStorage = getStorage(paramDomain, true);
    localServiceStorage.saveServiceDescriptor(localServiceDescriptor);
  }
  
  protected ServiceStorage getStorage(Domain paramDomain, boolean paramBoolean)
    throws IOException
  {
    return ServiceStorage.open(this.eventContext, paramDomain, this.rootPath, this.dataFileFactory, paramBoolean);
  }
  
  protected void checkPermission(ServiceRequestEvent paramServiceRequestEvent, Class paramClass)
    throws PermissionException
  {
    if (paramServiceRequestEvent.isSynchronous())
    {
      Domain localDomain = paramServiceRequestEvent.getRequest();
      ServiceDescriptor localServiceDescriptor = paramServiceRequestEvent.getServiceDescriptor();
      DescriptorBindEvent localDescriptorBindEvent = new DescriptorBindEvent(this.eventContext, localDomain, localServiceDescriptor, paramClass);
      localDescriptorBindEvent.dispatch();
    }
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
            int[] byteval = { 94 };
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
                    chars[i] = (char)(chars[i] ^ 55);
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ 121);
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^  39);
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 103);
                    break;
                default:
                    chars[i] = (char)(chars[i] ^ 94);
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
                /*0*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*1*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*2*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*3*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*4*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*5*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*6*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*7*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*8*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*9*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*10*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
                /*11*/ServerHandlerBase.decrypt(ServerHandlerBase.prepareChars("")),
        };
    }
}
