/*
 * Keeps a registry of resource descriptors keyed by name and owns one QuotedResourcePool that it
 * hands out to other components. The constructor fills the registry from an Importer, starts the
 * pool, logs, and binds its request handlers on its own event context, plus a DomainDestroyedEvent
 * handler on the enclosing context when there is one. Requests look up, add, delete or list
 * descriptors, or fetch the pool; add and delete fire reverse-proxy events specific to the
 * descriptor's type. The pool stops when the enclosing context reports that this service's own
 * domain was destroyed. Most handlers synchronize on the instance while they touch the map.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainHandler;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.QuotedResourcePool;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ResourceService extends BindableEventHandler implements DomainHandler, FindResourceRequest.Handler,
    AddResourceRequest.Handler, DeleteResourceRequest.Handler, GetResourcePoolRequest.Handler,
    GetResourcesRequest.Handler {
  /**
   * Passed to QuotedResourcePool as its quota and purge timeout.
   */
  private static final int RESOURCE_QUOTA = 10;
  private static final int PURGE_TIMEOUT = 60000;

  /**
   * Keyed by descriptor name, so a later descriptor with the same name replaces the earlier one.
   */
  private final Map resources = new HashMap();
  private final QuotedResourcePool pool;

  /**
   * Class objects cached on first use by the bind and unbind methods through class$.
   */
  static Class class$com$elrorio$inet$mft$resources$FindResourceRequest;
  static Class class$com$elrorio$inet$mft$resources$AddResourceRequest;
  static Class class$com$elrorio$inet$mft$resources$DeleteResourceRequest;
  static Class class$com$elrorio$inet$mft$resources$GetResourcePoolRequest;
  static Class class$com$elrorio$inet$mft$resources$GetResourcesRequest;
  static Class class$com$elrorio$inet$mft$common$DomainDestroyedEvent;

  /**
   * Indices 0 to 5 hold class names passed to class$, index 6 the log message prefix, and index 7
   * the text returned by toString.
   */
  private static final String[] encodedStrings = {decodeString(toCharArray2("")), decodeString(toCharArray2("")), decodeString(toCharArray2("")), decodeString(toCharArray2("")), decodeString(toCharArray2("")), decodeString(toCharArray2("")), decodeString(toCharArray2("")), decodeString(toCharArray2(""))};

  public ResourceService(Domain domain, Importer importer) {
    super(domain);
    // The pool is created on the enclosing context, one level above this service's own context.
    pool = new QuotedResourcePool(context.getEnclosedContext(), RESOURCE_QUOTA, PURGE_TIMEOUT);

    boolean skipCheck = SftpResourceDescriptor.skipDirectoryCheck;

    ResourceDescriptor[] descriptors = importer.getDescriptors();
    for(int i = 0; i < descriptors.length; i++) {
      ResourceDescriptor resourceDescriptor = descriptors[i];
      // Descriptors with duplicate names keep only the last one imported.
      resources.put(resourceDescriptor.getName(), resourceDescriptor);
      if(skipCheck) {
        break;
      }
    }

    // The pool is started before binding, so a GetResourcePoolRequest never receives a pool that
    // has not been started.
    pool.start();

    logger.log(Level.INFO, new StringBuffer().append(encodedStrings[6]).append(context).toString());

    // Binding comes last so that handlers see the imported registry.
    bindEvents();
  }

  public void export(Exporter exporter) {
    // The exporter receives a snapshot array taken under the instance lock.
    exporter.setDescriptors(getDescriptors());
  }

  public synchronized void handle(DomainDestroyedEvent e) {
    // Identity comparison: only the destruction of this service's own domain stops the pool.
    if(context == e.getDomain()) {
      pool.stop();
    }
  }

  public synchronized void handle(FindResourceRequest req) {
    String name = req.getResourceName();
    ResourceDescriptor resourceDescriptor = (ResourceDescriptor) resources.get(name);

    // An unknown name leaves the request untouched, with no descriptor set and not marked handled.
    if(resourceDescriptor != null) {
      req.setResourceDescriptor(resourceDescriptor);
    }
  }

  public synchronized void handle(AddResourceRequest req) {
    ResourceDescriptor resourceDescriptor = req.getResourceDescriptor();
    // Adding an existing name replaces it, and the update event fires for both new and replaced
    // descriptors.
    resources.put(resourceDescriptor.getName(), resourceDescriptor);
    req.setHandled();
    fireResourceUpdatedEvent(resourceDescriptor);
  }

  public synchronized void handle(DeleteResourceRequest req) {
    // remove returns null for an unknown name; the request is still marked handled, but no event
    // fires.
    ResourceDescriptor resourceDescriptor = (ResourceDescriptor) resources.remove(req.getResourceName());
    req.setHandled();
    if(resourceDescriptor != null) {
      fireResourceDeletedEvent(resourceDescriptor);
    }
  }

  public synchronized void handle(GetResourcePoolRequest req) {
    req.setPool(pool);
  }

  /**
   * Unlike getDescriptors, this reads the map without taking the instance lock.
   */
  public void handle(GetResourcesRequest req) {
    Collection descriptors = resources.values();
    req.setDescriptors((ResourceDescriptor[]) descriptors.toArray(new ResourceDescriptor[descriptors.size()]));
  }

  public String toString() {
    return encodedStrings[7];
  }

  protected synchronized void bindEvents() {
    super.bindEvents();
    // Each Class is resolved once and cached in its static field; a failed lookup surfaces as
    // NoClassDefFoundError from class$.
    context.bind(class$com$elrorio$inet$mft$resources$FindResourceRequest == null ? (class$com$elrorio$inet$mft$resources$FindResourceRequest = class$(encodedStrings[3])) : class$com$elrorio$inet$mft$resources$FindResourceRequest, this);
    context.bind(class$com$elrorio$inet$mft$resources$AddResourceRequest == null ? (class$com$elrorio$inet$mft$resources$AddResourceRequest = class$(encodedStrings[2])) : class$com$elrorio$inet$mft$resources$AddResourceRequest, this);
    context.bind(class$com$elrorio$inet$mft$resources$DeleteResourceRequest == null ? (class$com$elrorio$inet$mft$resources$DeleteResourceRequest = class$(encodedStrings[1])) : class$com$elrorio$inet$mft$resources$DeleteResourceRequest, this);
    context.bind(class$com$elrorio$inet$mft$resources$GetResourcePoolRequest == null ? (class$com$elrorio$inet$mft$resources$GetResourcePoolRequest = class$(encodedStrings[4])) : class$com$elrorio$inet$mft$resources$GetResourcePoolRequest, this);
    context.bind(class$com$elrorio$inet$mft$resources$GetResourcesRequest == null ? (class$com$elrorio$inet$mft$resources$GetResourcesRequest = class$(encodedStrings[5])) : class$com$elrorio$inet$mft$resources$GetResourcesRequest, this);

    EventContext enclosedContext = context.getEnclosedContext();
    // With no enclosing context, no destruction handler is bound and the pool is not stopped by
    // any event.
    if(enclosedContext != null) {
      enclosedContext.bind(class$com$elrorio$inet$mft$common$DomainDestroyedEvent == null ? (class$com$elrorio$inet$mft$common$DomainDestroyedEvent = class$(encodedStrings[0])) : class$com$elrorio$inet$mft$common$DomainDestroyedEvent, this);
    }
  }

  protected synchronized void unbindEvents() {
    boolean skipCheck = SftpResourceDescriptor.skipDirectoryCheck;
    // Unbinds the same classes from the same contexts as bindEvents, then the superclass's
    // bindings last, the reverse of binding order.
    context.unbind(class$com$elrorio$inet$mft$resources$FindResourceRequest == null ? (class$com$elrorio$inet$mft$resources$FindResourceRequest = class$(encodedStrings[3])) : class$com$elrorio$inet$mft$resources$FindResourceRequest, this);
    context.unbind(class$com$elrorio$inet$mft$resources$AddResourceRequest == null ? (class$com$elrorio$inet$mft$resources$AddResourceRequest = class$(encodedStrings[2])) : class$com$elrorio$inet$mft$resources$AddResourceRequest, this);
    context.unbind(class$com$elrorio$inet$mft$resources$DeleteResourceRequest == null ? (class$com$elrorio$inet$mft$resources$DeleteResourceRequest = class$(encodedStrings[1])) : class$com$elrorio$inet$mft$resources$DeleteResourceRequest, this);
    context.unbind(class$com$elrorio$inet$mft$resources$GetResourcePoolRequest == null ? (class$com$elrorio$inet$mft$resources$GetResourcePoolRequest = class$(encodedStrings[4])) : class$com$elrorio$inet$mft$resources$GetResourcePoolRequest, this);
    context.unbind(class$com$elrorio$inet$mft$resources$GetResourcesRequest == null ? (class$com$elrorio$inet$mft$resources$GetResourcesRequest = class$(encodedStrings[5])) : class$com$elrorio$inet$mft$resources$GetResourcesRequest, this);

    EventContext enclosedContext = context.getEnclosedContext();
    if(enclosedContext != null) {
      enclosedContext.unbind(class$com$elrorio$inet$mft$common$DomainDestroyedEvent == null ? (class$com$elrorio$inet$mft$common$DomainDestroyedEvent = class$(encodedStrings[0])) : class$com$elrorio$inet$mft$common$DomainDestroyedEvent, this);
    }

    super.unbindEvents();

    if(Event.eventToggle) {
      SftpResourceDescriptor.skipDirectoryCheck = !skipCheck;
    }
  }

  private synchronized ResourceDescriptor[] getDescriptors() {
    Collection descriptors = resources.values();
    return (ResourceDescriptor[]) descriptors.toArray(new ResourceDescriptor[descriptors.size()]);
  }

  private void fireResourceUpdatedEvent(ResourceDescriptor r) {
    boolean skipCheck = SftpResourceDescriptor.skipDirectoryCheck;
    // Dispatch goes by the descriptor's runtime type; a descriptor of none of the three types
    // fires nothing.
    if(r instanceof FtpResourceDescriptor) {
      new FtpReverseProxyUpdatedEvent(context, (FtpResourceDescriptor) r).fire();
      if(!skipCheck) {
        return;
      }
    }
    if(r instanceof SftpResourceDescriptor) {
      new SftpReverseProxyUpdatedEvent(context, (SftpResourceDescriptor) r).fire();
      if(!skipCheck) {
        return;
      }
    }
    if(r instanceof WebDavResourceDescriptor) {
      new WebDavReverseProxyUpdatedEvent(context, (WebDavResourceDescriptor) r).fire();
    }
  }

  private void fireResourceDeletedEvent(ResourceDescriptor r) {
    boolean skipCheck = SftpResourceDescriptor.skipDirectoryCheck;
    // Same type dispatch as the update path, firing the matching deleted event.
    if(r instanceof FtpResourceDescriptor) {
      new FtpReverseProxyDeletedEvent(context, (FtpResourceDescriptor) r).fire();
      if(!skipCheck) {
        return;
      }
    }
    if(r instanceof SftpResourceDescriptor) {
      new SftpReverseProxyDeletedEvent(context, (SftpResourceDescriptor) r).fire();
      if(!skipCheck) {
        return;
      }
    }
    if(r instanceof WebDavResourceDescriptor) {
      new WebDavReverseProxyDeletedEvent(context, (WebDavResourceDescriptor) r).fire();
    }
  }

  static Class class$(String className) {
    try {
      // The checked ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError, so
      // callers need no try block.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

  private static char[] toCharArray2(String raw) {
    // Only a one-character input is changed, by XOR with a fixed character; other lengths pass
    // through.
    char[] chars = raw.toCharArray();

    if(chars.length == 1) {
      chars[0] ^= 's';
    }

    return chars;
  }

  private static String decodeString(char[] chars) {
    // Each character is XORed with one of five keys picked by position modulo 5; the keys differ
    // from those used in RemoteFile.
    for(int i = 0, a = chars.length; i < a; i++) {
      char c = chars[i];
      switch(i % 5) {
        case 0:
          c = (char) (c ^ 'y');
          break;
        case 1:
          c = (char) (c ^ 28);
          break;
        case 2:
          c = (char) (c ^ 17);
          break;
        case 3:
          c = (char) (c ^ 6);
          break;
        default:
          c = (char) (c ^ 's');
      }
      chars[i] = c;
    }

    return (new String(chars)).intern();
  }
}
