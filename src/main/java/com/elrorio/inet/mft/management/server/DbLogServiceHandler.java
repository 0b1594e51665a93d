/*
 * Handles database-backed audit logs. For a service request whose descriptor has exactly the
 * supported class, it checks permission, resolves a LogConfiguration, and wraps an adapter built
 * from that configuration and the descriptor in a DatabaseAuditLog. describeService goes the other
 * way and rebuilds a descriptor from an existing log. Before a descriptor is bound, existing
 * database audit logs across domains are compared with it so that a matching descriptor is
 * refused. Bindings are set up at the end of construction.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.DatabaseAuditLog;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.List;
import java.util.logging.Level;

public class DbLogServiceHandler extends AbstractLogServiceHandler {

  /**
   * Handed to each adapter created in onServiceRequest.
   */
  private final boolean singleThreaded;

  public DbLogServiceHandler(EventContext context, String repository,
                             DataFileFactory logServiceConfigFactory, boolean singleThreaded) {
    super(context, repository, logServiceConfigFactory);
    this.singleThreaded = singleThreaded;
    // Runs after singleThreaded is assigned, so events reaching the bound handler see its final
    // value.
    initBindings();
  }

  /**
   * These Class fields use this class's own encodedStrings and loadClass, which hide the
   * superclass's.
   */
  static Class databaseAuditLogClass;
  static Class configurationClass;
  static Class logServiceDescriptorClass;

  public synchronized void onServiceRequest(ServiceRequestEvent e) {
    // Requests for other descriptor types are left for other handlers, with neither a result nor a
    // failure set.
    if (!isSupported(e.getServiceDescriptor()))
      return;

    try {
      // A refused permission arrives as PermissionException and becomes the ServerOptions failure
      // below.
      checkPermission(e, databaseAuditLogClass == null ? (databaseAuditLogClass = loadClass(encodedStrings[0])) : databaseAuditLogClass);

      DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) e.getServiceDescriptor();

      Class clazz = configurationClass == null ? (configurationClass = loadClass(encodedStrings[2])) : configurationClass;
      // DEFAULT_CONFIGURATION is passed in along with the event and the configuration class, and
      // the result becomes the adapter's configuration.
      LogConfiguration defaultConfig = (LogConfiguration) resolveConfiguration(e, clazz, DEFAULT_CONFIGURATION);

      DBLogServiceAdapter adapter = DBLogServiceAdapter.create(
        defaultConfig, descriptor, singleThreaded);
      e.setResult(new DatabaseAuditLog(e.getRequest(), adapter));
    } catch (PermissionException e1) {
      e.setFailure(new ServerOptions());
    } catch (Throwable e1) {
      logger.log(Level.WARNING, encodedStrings[3], e1);
      e.setFailure(new ServerException(e1));
    }
  }

  public synchronized void describeService(AuthenticationResultEvent e) {
    // Only exact instances of the database audit log class are described; other services are left
    // untouched.
    if (!isDbLogHandler(e.getService()))
      return;
    DatabaseAuditLog internalLog = (DatabaseAuditLog) e.getService();
    // A default adapter is filled in by the log's own configure call, and the descriptor it then
    // holds is what the event reports.
    DBLogServiceAdapter adapter = DBLogServiceAdapter.createDefault();
    internalLog.configure(adapter);
    e.setDescriptor(adapter.getDescriptor());
  }

  public synchronized void checkPermission(DescriptorBindEvent e) {
    int state = ServerHandlerBase.flowState;
    if (!isSupported(e.getDescriptor()))
      return;
    DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) e.getDescriptor();
    // Searches the handlers the event gathered from the domains a DomainProvider reported, not
    // only from the target domain.
    List dbLogHandlers = e.findAllHandlers(databaseAuditLogClass == null ? (databaseAuditLogClass = loadClass(encodedStrings[0])) : databaseAuditLogClass);
    for (int i = 0, dbLogHandlersSize = dbLogHandlers.size(); i < dbLogHandlersSize; i++) {
      DatabaseAuditLog handler = (DatabaseAuditLog) dbLogHandlers.get(i);
      DBLogServiceAdapter adapter = DBLogServiceAdapter.createDefault();
      handler.configure(adapter);
      // An existing log whose rebuilt descriptor equals the one being bound denies the binding,
      // with a message built from that handler and its context.
      if (descriptor.equals(adapter.getDescriptor())) {
        e.setDenied(new PermissionException(handler +
          encodedStrings[1] + handler.getContext() + ""));
      }
      if (state != 0)
        break;
    }
  }

  public synchronized void listLogServices(LogServiceLister e) {
    e.addServiceClass(databaseAuditLogClass == null ? (databaseAuditLogClass = loadClass(encodedStrings[0])) : databaseAuditLogClass);
  }

  /**
   * Uses exact class equality, so subclasses of the supported descriptor class are not accepted. A
   * null descriptor throws NullPointerException.
   */
  protected boolean isSupported(ServiceDescriptor e) {
    Class clazz = logServiceDescriptorClass == null ? (logServiceDescriptorClass = loadClass(encodedStrings[4])) : logServiceDescriptorClass;
    return clazz.equals(e.getClass());
  }

  private boolean isDbLogHandler(BindableEventHandler handler) {
    Class clazz = databaseAuditLogClass == null ? (databaseAuditLogClass = loadClass(encodedStrings[0])) : databaseAuditLogClass;
    return clazz.equals(handler.getClass());
  }


  /**
   * Indexes 0 to 4 are used by the methods above; the array is private to this class.
   */
  private static final String[] encodedStrings = {
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };



  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  /**
   * A one-character input is first XORed with 0x7e. Combined with the first key 103, its character
   * ends up XORed with 25.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7e;
    }
    return chars;
  }

  // XORs each character with a key that cycles over five values.
  private static String xorDecode(char[] chars) {
    // The key is picked by position modulo 5, the array is rewritten in place, and the result is
    // interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 103;
          break;
        case 1:
          key = 43;
          break;
        case 2:
          key = 126;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 126;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
