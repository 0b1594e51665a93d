/*
 * Management-server handler for IP access rules: it turns service requests carrying an
 * IPAccessServiceDescriptor into IPAccessControl services, turns such services back into
 * descriptors, and answers get and set access-rule messages from management sessions. It joins the
 * event system by binding itself under classes resolved lazily by name into the static Class
 * fields: in the owning context at construction, in domains on BindingRequest and in sessions on
 * SourceEvent, where it also registers the message assemblers. Rule changes and IP blocks both
 * persist the domain descriptor through saveDescriptor. Every public handler is synchronized on
 * the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.security.AccessRulesEvent;
import com.elrorio.inet.mft.security.IPAccessControl;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedEventHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class IpAccessRulesService extends ServerHandlerBase
    implements ConnectionRequestHandler2, IPBlockedEventHandler,
               CommandEventHandler2, GetAccessRulesMsg.Handler,
               SetAccessRulesMsg.Handler {

  /**
   * One static array shared by every instance and registered with each session in
   * handle(SourceEvent).
   */
  protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
      new GetAccessRulesMsg.Assembler(),
      new AccessRulesMsg.Assembler(),
      new SetAccessRulesMsg.Assembler()
  };

  public IpAccessRulesService(EventContext context, String filename,
                              DataFileFactory factory) {
    super(context, filename, factory);
    // Runs after the base constructor, so eventContext is already set when initBindings binds this
    // handler.
    initBindings();
  }

  public synchronized void onServiceRequest(ServiceRequestEvent event) {
    // Only a descriptor whose exact class equals the resolved class is handled; subclasses are not
    // matched by Class.equals.
    if (!isSupported(event.getServiceDescriptor())) {
      return;
    }
    try {
      checkPermission(event, domainClass == null ? (domainClass = truncateMessage(strings[3])) : domainClass);
      // The cast relies on the isSupported check above.
      IPAccessServiceDescriptor descriptor = (IPAccessServiceDescriptor)event.getServiceDescriptor();
      event.setResult(new IPAccessControl(event.getRequest(), descriptor.getRules()));
    } catch (PermissionException ignore) {
      // A permission refusal becomes a ServerOptions failure without logging; any other Throwable
      // is logged at WARNING and wrapped in a ServerException.
      event.setFailure(new ServerOptions());
    } catch (Throwable e) {
      logger2.log(Level.WARNING, strings[4], e);
      event.setFailure(new ServerException(e));
    }
  }

  public synchronized void describeService(AuthenticationResultEvent event) {
    // The reverse of onServiceRequest: only a service whose exact class equals domainClass is
    // described, and the cast below succeeds only if that class is IPAccessControl or a subclass
    // of it.
    if (!matchesDomain(event.getService())) {
      return;
    }
    IPAccessControl accessControl = (IPAccessControl)event.getService();
    event.setDescriptor(new IPAccessServiceDescriptor(accessControl.getRules()));
  }

  public synchronized void checkPermission(DescriptorBindEvent event) {
    denyIfMatched(event, descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass, domainClass == null ? (domainClass = truncateMessage(strings[3])) : domainClass);
  }

  public synchronized void handle(BindingRequest event) {
    event.getDomain().bind(bindEventClass == null ? (bindEventClass = truncateMessage(strings[9])) : bindEventClass, this);
  }

  public synchronized void onIPBlocked(IPBlockedEvent event) {
    try {
      // Any failure, including a context that is not a Domain, is logged and not passed back to
      // the code that fired the block event.
      saveDescriptor((Domain) event.getContext(), domainClass == null ? (domainClass = truncateMessage(strings[3])) : domainClass);
    } catch (Exception e) {
      logger2.log(Level.WARNING, strings[10], e);
    }
  }

  public synchronized void handle(SourceEvent event) {
    Session session = event.getSource();
    session.bind(sessionBindingClass == null ? (sessionBindingClass = truncateMessage(strings[6])) : sessionBindingClass, this);
    session.bind(contextBindingClass == null ? (contextBindingClass = truncateMessage(strings[5])) : contextBindingClass, this);
    // The session is given the shared assemblers array after both bindings are made.
    registerAssemblers(session, assemblers);
  }

  public synchronized void handle(GetAccessRulesMsg message) {
    try {
      Domain domain = getService(message.getDomainName());
      IPAccessRulesEvent event = new IPAccessRulesEvent(domain);
      // Rules are gathered by firing an event on the domain rather than read from a stored
      // descriptor.
      IPAccessRule[] rules = event.fire().getRules();
      // The reply carries the request's id, so the sender can match it to its request.
      new AccessRulesMsg(message.getConnection(), message.getId(), rules).send();
    } catch (DomainNotFoundException e) {
      sendEmptyError(message.getConnection(), message.getId());
    } catch (Exception e) {
      sendError(message.getConnection(), message.getId(), strings[8], e);
    } finally {
      // Every outcome marks the message handled, including the error paths.
      message.setHandled();
    }
  }

  public synchronized void handle(SetAccessRulesMsg message) {
    try {
      Domain domain = getService(message.getDomainName());
      AccessRulesEvent event = new AccessRulesEvent(domain, message.getRules());
      // The event fires before the save, and the OK reply is sent only after both succeed; if
      // saving throws, the sender gets an error reply although the event has already fired.
      event.fire();
      saveDescriptor(domain, domainClass == null ? (domainClass = truncateMessage(strings[3])) : domainClass);
      sendOk(message.getConnection(), message.getId());
    } catch (DomainNotFoundException e) {
      sendEmptyError(message.getConnection(), message.getId());
    } catch (Exception e) {
      sendError(message.getConnection(), message.getId(), strings[7], e);
    } finally {
      message.setHandled();
    }
  }

  protected void initBindings() {
    // The base bindings are made first, then this handler is bound in the context under two
    // further classes.
    super.initBindings();
    eventContext.bind(firstInitClass == null ? (firstInitClass = truncateMessage(strings[1])) : firstInitClass, this);
    eventContext.bind(secondInitClass == null ? (secondInitClass = truncateMessage(strings[0])) : secondInitClass, this);
  }

  protected boolean isSupported(ServiceDescriptor descriptor) {
    return (descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass).equals(descriptor.getClass());
  }

  private boolean matchesDomain(BindableEventHandler event) {
    return (domainClass == null ? (domainClass = truncateMessage(strings[3])) : domainClass).equals(event.getClass());
  }

  private static final String[] strings = new String[]{
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars("")),
    xorDecode(toXorChars(""))
  };

  static Class domainClass;
  static Class descriptorClass;
  static Class bindEventClass;
  static Class sessionBindingClass;
  static Class contextBindingClass;
  static Class firstInitClass;
  static Class secondInitClass;
  /**
   * Resolves a class by name; a missing class becomes a NoClassDefFoundError carrying the
   * ClassNotFoundException as its cause, which callers do not catch.
   */
  static Class truncateMessage(String str) {
    try {
      return Class.forName(str);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
    }
  }

    /**
     * Changes only one-character input, XORing its char with 66; after xorDecode XORs index 0 with
     * 99, the net change is 66 ^ 99 = 33.
     */
    private static char[] toXorChars(String text) {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 66;
    }
    return chars;
  }

  private static String xorDecode(char[] chars) {
    int len = chars.length;
    // Same in-place scheme as in the application class, with keys 99, 114, 70, 117 and 66 for
    // index mod 5 equal to 0 through 4; for example, index 7 gives 7 mod 5 = 2 and key 70.
    for (int i = 0; len > i; i++) {
      char[] access = chars;
      int index = i;
      char current = chars[i];
      int mask;
      switch (i % 5) {
        case 0: mask = 99;
                break;
        case 1: mask = 114;
                break;
        case 2: mask = 70;
                break;
        case 3: mask = 117;
                break;
        default: mask = 66;
      }
      int result = current ^ mask;
      access[index] = (char) result;
    }
    return new String(chars).intern();
  }
}
