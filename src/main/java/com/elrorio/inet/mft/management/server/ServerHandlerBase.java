/*
 * Base for server handlers that keep one service descriptor and one configuration per domain in a
 * ServiceStorage opened under rootPath with the given DataFileFactory. initBindings registers the
 * instance for six handler interfaces; subclasses call it from their constructors and add their
 * own bindings. Save and delete events are filtered through the subclass's isSupported, while
 * loading is not filtered. Failures are logged and reported on the event instead of thrown. Shared
 * helpers cover configuration fallback, bind denial and the synchronous permission check that
 * subclasses use in their service request handling.
 */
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
  
  protected ServerHandlerBase(EventContext context, String root, DataFileFactory factory)
  {
      super(context);
    // Root must pass Assert.isValidString and factory must not be null, so getStorage always has
    // both.
    Assert.isValidString(root);
    this.rootPath = root;
    Assert.notNull(factory);
    this.dataFileFactory = factory;
    this.logger2 = Logger.getLogger(strings[1]);
  }
  
  public synchronized void handle(ServiceRequestEvent2 event)
  {
    if (!isSupported(event.getDescriptor())) {
      return;
    }
    try
    {
      Domain domain = event.getRequest();
      // Holds the Domain object's monitor during the write, excluding any other code that locks
      // the same Domain instance while the descriptor is saved.
      synchronized (event.getRequest())
      {
        // create is true here, so storage is created if the domain has none yet.
        getStorage(domain, true).saveServiceDescriptor(event.getDescriptor());
      }
      // Marked handled only after the save succeeded. On any throwable the error is wrapped in
      // ServiceRequestException instead.
      event.setHandled();
    }
    catch (Throwable e)
    {
      this.logger2.log(Level.WARNING, strings[0], e);
      
      event.setError(new ServiceRequestException(e));
    }
  }
  
  public synchronized void onDelete(ServiceDeleteEvent event)
  {
    if (!isSupported(event.getDescriptor())) {
      return;
    }
    try
    {
      Domain domain = event.getRequest();
      synchronized (event.getRequest())
      {
        // Opens without creating, then removes the service file. Unlike handle, the throwable is
        // set on the event unwrapped.
        getStorage(domain, false).getServiceFile().delete();
      }
      event.setHandled();
    }
    catch (Throwable e)
    {
      this.logger2.log(Level.WARNING, strings[2], e);
      
      event.setError(e);
    }
  }
  
  /**
   * Not filtered by isSupported. A null descriptor leaves the loader untouched, and errors are set
   * on the loader without being logged.
   */
  public synchronized void onLoad(DomainServiceLoader loader)
  {
    try
    {
      Domain domain = loader.getDomain();
      ServiceStorage storage = getStorage(domain, false);
      ServiceDescriptor descriptor = storage.loadServiceDescriptor();
      if (descriptor != null) {
        loader.setDescriptor(descriptor);
      }
    }
    catch (Throwable e)
    {
      loader.setError(e);
    }
  }
  
  protected abstract boolean isSupported(ServiceDescriptor descriptor);
  
  protected void initBindings()
  {
    // Each of the six classes is resolved from strings indices 5 to 10 on first use and cached in
    // a static field shared by all subclasses.
    this.eventContext.bind(serviceRequestHandlerClass == null ? (serviceRequestHandlerClass = loadClass(strings[6])) : serviceRequestHandlerClass, this);
    this.eventContext.bind(serviceDeleteHandlerClass == null ? (serviceDeleteHandlerClass = loadClass(strings[5])) : serviceDeleteHandlerClass, this);
    this.eventContext.bind(serviceRequestHandler2Class == null ? (serviceRequestHandler2Class = loadClass(strings[8])) : serviceRequestHandler2Class, this);
    this.eventContext.bind(resourceRowClass == null ? (resourceRowClass = loadClass(strings[10])) : resourceRowClass, this);
    this.eventContext.bind(serviceLoadHandlerClass == null ? (serviceLoadHandlerClass = loadClass(strings[9])) : serviceLoadHandlerClass, this);
    this.eventContext.bind(permissionListenerClass == null ? (permissionListenerClass = loadClass(strings[7])) : permissionListenerClass, this);
  }
  
  /**
   * Does nothing when the event carries no configuration of the given class. Otherwise it saves,
   * creating storage as needed.
   */
  protected void applyConfiguration(ConfigurationErrorEvent event, Class configurationClass)
  {
    Configuration configuration = event.getConfiguration(configurationClass);
    if (configuration == null) {
      return;
    }
    try
    {
      Domain domain = event.getRequest();
      getStorage(domain, true).saveConfiguration(configuration);
    }
    catch (Throwable e)
    {
      this.logger2.log(Level.WARNING, strings[4], e);
      
      event.setError(e);
    }
  }
  
  /**
   * Returns the stored configuration, or the default when none is stored or an Exception occurs
   * (the Exception is logged). Throwables that are not Exceptions still propagate.
   */
  protected Configuration loadConfiguration(Domain domain, Configuration defaultConfiguration)
  {
    try
    {
      ServiceStorage storage = getStorage(domain, false);
      Configuration configuration = storage.loadConfiguration();
      return configuration == null ? defaultConfiguration : configuration;
    }
    catch (Exception e)
    {
      this.logger2.log(Level.WARNING, strings[11], e);
    }
    return defaultConfiguration;
  }
  
  /**
   * Precedence: the event's own configuration, then the stored one, then the default.
   */
  protected Configuration resolveConfiguration(ServiceRequestEvent event, Class configurationClass, Configuration defaultConfiguration)
  {
    Configuration configuration = event.getConfiguration(configurationClass);
    return configuration != null ? configuration : loadConfiguration(event.getRequest(), defaultConfiguration);
  }
  
  /**
   * The descriptor must be exactly descriptorClass. The denial message joins the handler's string
   * form, strings[3] and the domain.
   */
  protected void denyIfMatched(DescriptorBindEvent event, Class descriptorClass, Class handlerClass)
  {
    if (!descriptorClass.equals(event.getDescriptor().getClass())) {
      return;
    }
    BindableEventHandler handler = event.findHandler(handlerClass);
    if (handler != null) {
      event.setDenied(new PermissionException(handler + strings[3] + event.getDomain()));
    }
  }
  
  /**
   * Asks the handler found for the domain to describe itself through an AuthenticationResultEvent,
   * which subclasses answer in describeService, then saves the result. No handler means nothing is
   * written.
   */
  protected void saveDescriptor(Domain domain, Class handlerClass)
    throws IOException, HandleException
  {
    BindableEventHandler handler = new HandlerRegistry(domain).dispatch().findHandler(handlerClass);
    if (handler == null) {
      return;
    }
    AuthenticationResultEvent resultEvent = new AuthenticationResultEvent(this.eventContext, handler);
    ServiceDescriptor descriptor = resultEvent.execute().getDescriptor();
    
    ServiceStorage storage = getStorage(domain, true);
    storage.saveServiceDescriptor(descriptor);
  }
  
  protected ServiceStorage getStorage(Domain domain, boolean create)
    throws IOException
  {
    // A fresh ServiceStorage is opened on every call; nothing is cached between calls.
    return ServiceStorage.open(this.eventContext, domain, this.rootPath, this.dataFileFactory, create);
  }
  
  /**
   * Asynchronous requests skip the check entirely. Any PermissionException from dispatching the
   * bind event propagates to the caller.
   */
  protected void checkPermission(ServiceRequestEvent event, Class handlerClass)
    throws PermissionException
  {
    if (event.isSynchronous())
    {
      Domain domain = event.getRequest();
      ServiceDescriptor descriptor = event.getServiceDescriptor();
      DescriptorBindEvent bindEvent = new DescriptorBindEvent(this.eventContext, domain, descriptor, handlerClass);
      bindEvent.dispatch();
    }
  }
  
  /**
   * Converts ClassNotFoundException into NoClassDefFoundError with the cause attached. Other
   * throwables are rethrown as they are.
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
     * Only a one-char input is changed, XORed with 94. Since decrypt XORs index 0 with 55, the net
     * XOR for that char is 105.
     */
    private static char[] prepareChars(String text) {
        char[] arr = text.toCharArray();
        
        if(arr.length == 1){
            int[] byteval = { 94 };
            byte b = 0;
            arr[b] ^= byteval[b];
        }
        
        return arr;
    }
    
    /**
     * Each char is XORed in place with a key picked by index mod 5 (55, 121, 39, 103, 94). For
     * example, index 3 uses 103. The string is interned.
     */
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

    
    /**
     * The erased generic cast lets a checked throwable escape undeclared. The method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    
    
    private static final String[] strings;
    static {
        // Index 0 is the save warning, 1 the logger name, 2 the delete warning and 3 the denial
        // message middle. Index 4 is the configuration save warning, 5 to 10 are the bound class
        // names, and 11 is the configuration load warning.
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
