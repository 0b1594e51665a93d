/*
 * Permission request raised before a service descriptor is bound to a domain. It carries the
 * domain, the descriptor and the service class. At construction it records the target domain's
 * handlers and gathers the handlers of the domains a DomainProvider reports, so listeners can look
 * up existing handlers by class. Dispatching asks each PermissionListener in turn, and a denial
 * makes dispatch throw.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainProvider;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DescriptorBindEvent extends PermissionRequest {

  private final Domain domain;
  private final BindableEventHandler[] domainHandlers;
  private final List allHandlers;
  private final ServiceDescriptor descriptor;
  private final Class serviceClass;

  public DescriptorBindEvent(EventContext context, Domain domain,
                             ServiceDescriptor descriptor, Class serviceClass) {
    super(context);
    int state = ServerFlags.flowState;
    // A null domain, descriptor or service class is rejected through Assert.
    Assert.notNull(domain);
    this.domain = domain;
    // Both handler sets are read here in the constructor, and allHandlers copies the elements into
    // its own list, so handlers bound to other domains later are not in it.
    this.domainHandlers = this.domain.getHandlers2();
    this.allHandlers = collectHandlers();

    Assert.notNull(descriptor);
    this.descriptor = descriptor;

    Assert.notNull(serviceClass);
    this.serviceClass = serviceClass;
    if (state != 0) {
      Event.flowFlag = !Event.flowFlag;
    }
  }

  private List collectHandlers() {
    int state = ServerFlags.flowState;
    List result = new ArrayList();
    // Uses the inherited context to ask a DomainProvider for the domains, then appends each
    // domain's handler array to one list.
    DomainProvider domainProvider = new DomainProvider(context);
    Domain[] domainArray = domainProvider.execute().getDomains();
    for (int i = 0; i < domainArray.length; i++) {
      Domain domainItem = domainArray[i];
      BindableEventHandler[] handlers = domainItem.getHandlers2();
      result.addAll(Arrays.asList(handlers));
      if (state != 0)
        break;
    }
    return result;
  }

  public Domain getDomain() {
    return domain;
  }

  public ServiceDescriptor getDescriptor() {
    return descriptor;
  }

  public Class getServiceClass() {
    return serviceClass;
  }

  /**
   * Searches only the target domain's handlers and returns whatever ObjectFinder.find yields.
   */
  public BindableEventHandler findDomainHandler(Class handlerClass) {
    ObjectFinder finder = new ObjectFinder(new ClassEqualityCriterion(handlerClass));
    return (BindableEventHandler) finder.find(domainHandlers);
  }

  /**
   * Works like findDomainHandler, but over the handlers gathered from all listed domains.
   */
  public BindableEventHandler findHandler(Class handlerClass) {
    ObjectFinder finder = new ObjectFinder(new ClassEqualityCriterion(handlerClass));
    return (BindableEventHandler) finder.find(allHandlers);
  }

  /**
   * Returns every handler across the gathered domains whose class matches, which lets a listener
   * check for duplicates.
   */
  public List findAllHandlers(Class handlerClass) {
    ObjectFinder finder = new ObjectFinder(new ClassEqualityCriterion(handlerClass));
    return finder.findAll(allHandlers);
  }

  /**
   * Throws PermissionException after iterateHandlers returns if any handler denied the request;
   * otherwise returns this for chaining.
   */
  public DescriptorBindEvent dispatch() throws PermissionException {
    iterateHandlers();
    assertNotDenied();
    return this;
  }

  /**
   * Any handler bound for this event must implement PermissionListener, or the cast throws
   * ClassCastException.
   */
  protected void accept(EventHandler handler) {
    ((PermissionListener) handler).checkPermission(this);
  }
}
