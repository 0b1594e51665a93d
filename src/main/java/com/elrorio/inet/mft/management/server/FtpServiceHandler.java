/*
 * Handles the lifecycle of FTP transport services within the event context. It creates a
 * SocketTransportService around an FtpServiceAdapter on request, and describes running services by
 * exporting their settings into a default adapter. It also adds, removes and loads the FTP service
 * descriptors held in each domain's storage. Before binding it denies a descriptor that duplicates
 * a running service or whose host and port fail verification. Default and per-domain
 * configurations are supplied with the JVM's default cipher suites filled in when a configuration
 * has none. Nearly every handler first filters with isSupported, and each is synchronized on this
 * handler.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.transport.SocketTransportService;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.net.ssl.SSLSocketFactory;

public class FtpServiceHandler extends ServerHandlerBase
    implements DefaultConfigurationHandler,
        ConfigurationReadHandler,
        ConfigurationErrorHandler,
        ServiceBindingListener,
        ServiceValidationListener
{
  /**
   * Passed to every adapter created; only English is offered.
   */
  private static final Locale[] SUPPORTED_LOCALES;
  /**
   * Taken once, at class load, from the default SSLSocketFactory and used wherever a configuration
   * has no cipher suites.
   */
  private static final String[] CIPHER_SUITES;
  private static final FtpConfiguration DEFAULT_CONFIGURATION;
  static Class serviceClass;
  static Class configurationClass;
  static Class firstEventClass;
  static Class secondEventClass;
  static Class thirdEventClass;
  static Class fourthEventClass;
  static Class fifthEventClass;
  static Class descriptorClass;
  private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")), decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))};

  /**
   * initBindings runs after the base constructor, so the base bindings are in place before the
   * five FTP event classes are added.
   */
  public FtpServiceHandler(EventContext eventContext, String configFilePath, DataFileFactory dataFileFactory)
  {
    super(eventContext, configFilePath, dataFileFactory);
    initBindings();
  }

  /**
   * Runs the permission check, then builds the configuration, then the adapter, and installs a
   * transport service wrapping that adapter as the result. A PermissionException becomes a
   * ServerOptions failure without logging, and any other Throwable is logged and wrapped in
   * ServerException.
   */
  public synchronized void onServiceRequest(ServiceRequestEvent ev)
  {
    if(!(isSupported(ev.getServiceDescriptor())))
      return;
    try
    {
      checkPermission(ev, (serviceClass != null) ? serviceClass : (serviceClass = loadClass(STRINGS[1])));
      FtpServiceDescriptor descriptor;
      FtpConfiguration config;
      FtpServiceAdapter fcgn;
      descriptor = (FtpServiceDescriptor)ev.getServiceDescriptor();
      config = buildConfiguration(ev);
      fcgn = FtpServiceAdapter.create(ev.getRequest(), SUPPORTED_LOCALES, config, descriptor);
      ev.setResult(new SocketTransportService(ev.getRequest(), fcgn));
    }
    catch(PermissionException ex)
    {
      ev.setFailure(new ServerOptions());
    }
    catch(Throwable ex)
    {
      logger2.log(Level.WARNING, STRINGS[0], ex);
      ev.setFailure(new ServerException(ex));
    }
  }

  /**
   * Handles only services whose exact class is the loaded transport class. The service's current
   * settings are exported into a fresh default adapter, and that adapter's descriptor is returned.
   */
  public synchronized void describeService(AuthenticationResultEvent req)
  {
    if(!(isFtpTransport(req.getService())))
      return;
    SocketTransportService service;
    FtpServiceAdapter tp;
    service = (SocketTransportService)req.getService();
    tp = FtpServiceAdapter.createDefault();
    service.exportConfig(tp);
    req.setDescriptor(tp.getDescriptor());
  }

  /**
   * Appends the descriptor to the domain's stored list, creating storage when needed, without
   * checking for an equal entry. For example, stored [A, B] plus C is saved as [A, B, C], and with
   * nothing stored the save is just [C].
   */
  public synchronized void handle(ServiceRequestEvent2 ev)
  {
    if(!(isSupported(ev.getDescriptor())))
      return;
    try
    {
      Domain domain;
      ServiceStorage storage;
      ServiceDescriptor[] descriptors;
      domain = ev.getRequest();
      // Locking the domain serializes the load-modify-save sequence with onDelete, which takes the
      // same lock.
      synchronized(domain)
      {
        storage = getStorage(domain, true);
        descriptors = storage.loadServiceDescriptors();
        if(descriptors != null)
        {
          List lst = new ArrayList(Arrays.asList(descriptors));
          lst.add(ev.getDescriptor());
          storage.saveServiceDescriptors((ServiceDescriptor[])lst.toArray(new ServiceDescriptor[lst.size()]));
          if(ServerHandlerBase.flowFlag != 0)
            storage.saveServiceDescriptors(new ServiceDescriptor[] { ev.getDescriptor() });
        }
        else
        {
          storage.saveServiceDescriptors(new ServiceDescriptor[] { ev.getDescriptor() });
        }
      }
      ev.setHandled();
    }
    catch(Throwable ex)
    {
      logger2.log(Level.WARNING, STRINGS[7], ex);
      ev.setError(new ServiceRequestException(ex));
    }
  }

  /**
   * Opens the storage without creating it. List.remove drops only the first equal entry, so [A, B,
   * A] minus A is saved as [B, A]. The list is saved even when it becomes empty, and when nothing
   * was stored at all the service file is deleted.
   */
  public synchronized void onDelete(ServiceDeleteEvent ev)
  {
    if(!(isSupported(ev.getDescriptor())))
      return;
    try
    {
      Domain domain;
      ServiceStorage storage;
      ServiceDescriptor[] descriptors;
      domain = ev.getRequest();
      synchronized(domain)
      {
        storage = getStorage(domain, false);
        descriptors = storage.loadServiceDescriptors();
        if(descriptors != null)
        {
          List lst = new ArrayList(Arrays.asList(descriptors));
          lst.remove(ev.getDescriptor());
          storage.saveServiceDescriptors((ServiceDescriptor[])lst.toArray(new ServiceDescriptor[lst.size()]));
          if(ServerHandlerBase.flowFlag != 0)
            storage.getServiceFile().delete();
        }
        else
        {
          storage.getServiceFile().delete();
        }
      }
      ev.setHandled();
    }
    catch(Throwable ex)
    {
      logger2.log(Level.WARNING, STRINGS[6], ex);
      ev.setError(ex);
    }
  }

  /**
   * Hands each stored descriptor to the loader in stored order; any failure, including one from
   * the storage read itself, goes to setError without logging.
   */
  public synchronized void onLoad(DomainServiceLoader ev)
  {
    int flag = ServerHandlerBase.flowFlag;
    try
    {
      ServiceDescriptor[] result;
      result = getStorage(ev.getDomain(), false).loadServiceDescriptors();
      if(result != null)
      {
        int i = 0;
        do
        {
          if(i >= result.length)
            break;
          ev.setDescriptor(result[i]);
        }
        while((flag == 0) && (++i != 0));
      }
    }
    catch(Throwable t)
    {
      ev.setError(t);
    }
  }

  /**
   * Compares the requested descriptor with the exported settings of every running FTP transport
   * service. Each equal one triggers a denial naming that service and its context, and the loop
   * keeps going after a denial.
   */
  public synchronized void checkPermission(DescriptorBindEvent ev)
  {
    int flag = ServerHandlerBase.flowFlag;
    if(!(isSupported(ev.getDescriptor())))
      return;
    FtpServiceDescriptor descriptor;
    List services;
    int i = 0;
    int count;
    descriptor = (FtpServiceDescriptor)ev.getDescriptor();
    services = ev.findAllHandlers((serviceClass != null) ? serviceClass : (serviceClass = loadClass(STRINGS[1])));
    count = services.size();
    do
    {
      if(i >= count)
        break;
      SocketTransportService service = (SocketTransportService)services.get(i);
      FtpServiceAdapter dsc = FtpServiceAdapter.createDefault();
      service.exportConfig(dsc);
      if(descriptor.equals(dsc.getDescriptor()))
        ev.setDenied(new PermissionException(new StringBuffer().append(service).append(STRINGS[8]).append(service.getContext()).append("").toString()));
    }
    while((flag == 0) && (++i != 0));
  }

  public synchronized void provideDefaultConfiguration(DefaultConfigurationsLoader ev)
  {
    ev.setConfiguration(DEFAULT_CONFIGURATION);
  }

  /**
   * Loads the domain's configuration, falling back to the default, and fills in the JVM cipher
   * suites when none are set.
   */
  public synchronized void fillConfiguration(ConfigurationReader ev)
  {
    FtpConfiguration fcfg = (FtpConfiguration)loadConfiguration(ev.getDomain(), DEFAULT_CONFIGURATION);
    if(fcfg.getCipherSuites() == null)
      fcfg.setCipherSuites(CIPHER_SUITES);
    ev.setConfiguration(fcfg);
  }

  public synchronized void onConfigurationError(ConfigurationErrorEvent ev)
  {
    applyConfiguration(ev, (configurationClass != null) ? configurationClass : (configurationClass = loadClass(STRINGS[2])));
  }

  public synchronized void handleTeardown(TransportServiceLister ev)
  {
    ev.addServiceClass((serviceClass != null) ? serviceClass : (serviceClass = loadClass(STRINGS[1])));
  }

  /**
   * Denies the bind with a message that carries the host and port whenever InetTools.verifyPort
   * rejects them.
   */
  public synchronized void checkPort(ServicePermissionChecker chk)
  {
    if(!(isSupported(chk.getDescriptor())))
      return;
    FtpServiceDescriptor descriptor = (FtpServiceDescriptor)chk.getDescriptor();
    if(!(InetTools.verifyPort(descriptor.getHost(), descriptor.getPort(), false)))
      chk.setDenied(new PermissionException(new StringBuffer().append(STRINGS[4]).append(descriptor.getHost()).append("").append(descriptor.getPort()).append(STRINGS[5]).toString()));
  }

  protected void initBindings()
  {
    super.initBindings();
    eventContext.bind((firstEventClass != null) ? firstEventClass : (firstEventClass = loadClass(STRINGS[11])), this);
    eventContext.bind((secondEventClass != null) ? secondEventClass : (secondEventClass = loadClass(STRINGS[12])), this);
    eventContext.bind((thirdEventClass != null) ? thirdEventClass : (thirdEventClass = loadClass(STRINGS[13])), this);
    eventContext.bind((fourthEventClass != null) ? fourthEventClass : (fourthEventClass = loadClass(STRINGS[10])), this);
    eventContext.bind((fifthEventClass != null) ? fifthEventClass : (fifthEventClass = loadClass(STRINGS[9])), this);
  }

  /**
   * Requires exact class equality, so a subclass of the loaded descriptor class is not treated as
   * supported.
   */
  protected boolean isSupported(ServiceDescriptor descriptor)
  {
    return ((descriptorClass != null) ? descriptorClass : (descriptorClass = loadClass(STRINGS[3]))).equals(descriptor.getClass());
  }

  /**
   * Resolves the configuration for this request through the base class, with the default as the
   * fallback, and then patches in missing cipher suites the same way fillConfiguration does.
   */
  protected FtpConfiguration buildConfiguration(ServiceRequestEvent ev)
  {
    FtpConfiguration cfg = (FtpConfiguration)super.resolveConfiguration(ev, (configurationClass != null) ? configurationClass : (configurationClass = loadClass(STRINGS[2])), DEFAULT_CONFIGURATION);
    if(cfg.getCipherSuites() == null)
      cfg.setCipherSuites(CIPHER_SUITES);
    return cfg;
  }

  private boolean isFtpTransport(BindableEventHandler hdlr)
  {
    return ((serviceClass != null) ? serviceClass : (serviceClass = loadClass(STRINGS[1]))).equals(hdlr.getClass());
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError and rethrows it unchecked; callers cache
   * the loaded class in a static field.
   */
  static Class loadClass(String name)
  {
    try
    {
      try
      {
        return Class.forName(name);
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError().initCause(e);
      }
    }
    catch(Throwable error)
    {
      throw sneakyThrow(error);
    }
  }

  /**
   * Changes the array only when it holds exactly one char, XORing that char with 0x1d.
   */
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if(chars.length == 1)
    {
      chars[0] ^= 0x1d;
    }
    return chars;
  }

  // Reverses the XOR masking applied to the string table entries.
  private static String decode(char[] chars)
  {
    // Rewrites the given array in place, choosing the key by index modulo 5; index 6, for example,
    // uses the key for remainder 1, which is 88.
    int length = chars.length;
    char[] buffer = chars;
    for(int i = 0; (length = length) > i; i++)
    {
      char[] target = buffer;
      int index = i;
      char c = target[index];
      int key;
      switch(i % 5)
      {
        case 0:
          key = 23;
          break;
        case 1:
          key = 88;
          break;
        case 2:
          key = 34;
          break;
        case 3:
          key = 43;
          break;
        default:
          key = 29;
          break;
      }
      target[index] = (char)(c ^ key);
    }
    return new String(buffer).intern();
  }

  /**
   * Rethrows any Throwable without declaring it and never returns normally.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
  }

  /**
   * CIPHER_SUITES must be set before DEFAULT_CONFIGURATION, because the default configuration is
   * built with it.
   */
  static
  {
    SUPPORTED_LOCALES = new Locale[] { Locale.ENGLISH };
    CIPHER_SUITES = ((SSLSocketFactory)SSLSocketFactory.getDefault()).getDefaultCipherSuites();
    DEFAULT_CONFIGURATION = new FtpConfiguration("", "", null, true, true, false, false, 300000L, 60000L, true, true, CIPHER_SUITES, null, null);
  }
}
