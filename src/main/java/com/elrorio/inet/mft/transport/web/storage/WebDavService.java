/*
 * Runs one domain's web-based file access: applet-style web logins plus per-request WebDAV
 * handling, answering each only for messages whose domain name matches its own context. Settings
 * come from an Importer at construction, and the service then binds itself to domain lifecycle
 * events on its context and to request events on the static contexts of three controllers; destroy
 * undoes the controller bindings. A login creates a Session, checks connection permissions,
 * authenticates, sets up the file system and marks the HTTP session. Later commands are built by
 * reflection from a class stored as a session option. Applet sessions are tracked in a
 * synchronized list that WebDAV logins consult for connection-limit charging.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.BroadcastEvent;
import com.elrorio.inet.ConnectionClosedException2;
import com.elrorio.inet.HandleEvent;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionLimitException;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.Session;
import com.elrorio.inet.StatusEvent2;
import com.elrorio.inet.SessionEventHandler4;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainHandler;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.ServiceListener;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.VfsLogger;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Acts as an EventContext by forwarding to impl, and as the handler for the domain, web request,
 * resource and image events it binds itself to.
 */
public class WebDavService
   extends BindableEventHandler
   implements EventContext, ServiceListener, ServiceEventHandler, DomainHandler, WebRequest.Handler, WebDavRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler, SessionEventHandler4
{

   public static boolean reentryFlag =
      false;

   /**
    * Compared case-insensitively with a request's scheme to recognise plain HTTP.
    */
   private static final String HTTP_SCHEME;

   /**
    * Command name that, in handle(WebRequest), routes a request to processLoginRequest.
    */
   private static final String LOGIN_CMD;

   private static final String HTTPS_SCHEME;

   /**
    * Compared case-insensitively with the HTTP method in isGetMethod.
    */
   private static final String GET_METHOD;

   /**
    * Redirect target used by getUrl whenever the requested URL is missing or not local.
    */
   private static final String DEFAULT_URL;

   /**
    * Every EventContext method of this class delegates to this context, which wraps the domain
    * context passed to the superclass.
    */
   private final EventContext impl;

   private final boolean httpAllowed;

   private final boolean httpsAllowed;

   private final boolean appletAllowed;

   private final boolean showLoginInfo;

   private final boolean showAccountLink;

   private final String redirectionUrl;

   /**
    * Values are cast to TaggedProperties and looked up by the language of the request locale.
    */
   private final Map languages;

   /**
    * Values are cast to byte arrays and looked up by image name.
    */
   private final Map icons;

   /**
    * Parent context for sessions created by applet logins; handlers added through
    * bindAppletSessionEvent apply to those sessions only, while WebDAV sessions use this service
    * itself as parent.
    */
   private final EventContext appletSessionContext;

   /**
    * Holds the sessions opened by applet logins; it is wrapped as synchronized because requests
    * may add, remove and scan it concurrently.
    */
   private final List sessions;

   /**
    * Each static Class field below is loaded by name from stringTable on first use and then
    * reused, so the lookup happens once per field rather than per call.
    */
   static Class webRequestClass;

   static Class webDavRequestClass;

   static Class getDomainResourcesRequestClass;

   static Class getDomainImageRequestClass;

   static Class domainStartedEventClass;

   static Class domainStoppedEventClass;

   static Class getAllowedWebUiRequestClass;

   static Class domainDestroyedEventClass;

   static Class sessionClosedEventClass;

   static Class uiTokenClass;

   static Class requestContextClass;

   static Class responseContextClass;

   /**
    * Text constants filled once by the static initializer and read by index, as class names,
    * session option keys, error keys and log messages.
    */
   private static final String[] stringTable;

   static {
      // Has 0x35 slots, that is 53 entries indexed 0x0 to 0x34.
      String[] strings = new String[0x35];

      HTTP_SCHEME = decodeString(toCharArray2(""));

      DEFAULT_URL = decodeString(toCharArray2(""));

      LOGIN_CMD = decodeString(toCharArray2(""));

      HTTPS_SCHEME = decodeString(toCharArray2(""));

      GET_METHOD = decodeString(toCharArray2(""));

      strings[0x0] = decodeString(toCharArray2(""));

      strings[0x1] = decodeString(toCharArray2(""));

      strings[0x2] = decodeString(toCharArray2(""));

      strings[0x3] = decodeString(toCharArray2(""));

      strings[0x4] = decodeString(toCharArray2(""));

      strings[0x5] = decodeString(toCharArray2(""));

      strings[0x6] = decodeString(toCharArray2(""));

      strings[0x7] = decodeString(toCharArray2(""));

      strings[0x8] = decodeString(toCharArray2(""));

      strings[0x9] = decodeString(toCharArray2(""));

      strings[0xa] = decodeString(toCharArray2(""));

      strings[0xb] = decodeString(toCharArray2(""));

      strings[0xc] = decodeString(toCharArray2(""));

      strings[0xd] = decodeString(toCharArray2(""));

      strings[0xe] = decodeString(toCharArray2(""));

      strings[0xf] = decodeString(toCharArray2(""));

      strings[0x10] = decodeString(toCharArray2(""));

      strings[0x11] = decodeString(toCharArray2(""));

      strings[0x12] = decodeString(toCharArray2(""));

      strings[0x13] = decodeString(toCharArray2(""));

      strings[0x14] = decodeString(toCharArray2(""));

      strings[0x15] = decodeString(toCharArray2(""));

      strings[0x16] = decodeString(toCharArray2(""));

      strings[0x17] = decodeString(toCharArray2(""));

      strings[0x18] = decodeString(toCharArray2(""));

      strings[0x19] = decodeString(toCharArray2(""));

      strings[0x1a] = decodeString(toCharArray2(""));

      strings[0x1b] = decodeString(toCharArray2(""));

      strings[0x1c] = decodeString(toCharArray2(""));

      strings[0x1d] = decodeString(toCharArray2(""));

      strings[0x1e] = decodeString(toCharArray2(""));

      strings[0x1f] = decodeString(toCharArray2(""));

      strings[0x20] = decodeString(toCharArray2(""));

      strings[0x21] = decodeString(toCharArray2(""));

      strings[0x22] = decodeString(toCharArray2(""));

      strings[0x23] = decodeString(toCharArray2(""));

      strings[0x24] = decodeString(toCharArray2(""));

      strings[0x25] = decodeString(toCharArray2(""));

      strings[0x26] = decodeString(toCharArray2(""));

      strings[0x27] = decodeString(toCharArray2(""));

      strings[0x28] = decodeString(toCharArray2(""));

      strings[0x29] = decodeString(toCharArray2(""));

      strings[0x2a] = decodeString(toCharArray2(""));

      strings[0x2b] = decodeString(toCharArray2(""));

      strings[0x2c] = decodeString(toCharArray2(""));

      strings[0x2d] = decodeString(toCharArray2(""));

      strings[0x2e] = decodeString(toCharArray2(""));

      strings[0x2f] = decodeString(toCharArray2(""));

      strings[0x30] = decodeString(toCharArray2(""));

      strings[0x31] = decodeString(toCharArray2(""));

      strings[0x32] = decodeString(toCharArray2(""));

      strings[0x33] = decodeString(toCharArray2(""));

      strings[0x34] = decodeString(toCharArray2(""));

      stringTable = strings;

   };

   /**
    * Copies every setting out of the importer, creates the two event contexts and the session
    * list, binds domain events, then registers this service with the controller contexts so web,
    * WebDAV, resource and image requests reach its handlers.
    */
   public WebDavService(Domain domain, WebDavService.Importer importer) {
      super(domain);

      boolean temp_reentryFlag = reentryFlag;

      this.impl = new CommonEventContext(this.context);

      this.httpAllowed = importer.getHttpAllowed();

      this.httpsAllowed = importer.getHttpsAllowed();

      this.appletAllowed = importer.getAppletAllowed();

      this.showLoginInfo = importer.getShowLoginInfo();

      this.showAccountLink = importer.getShowAccountLink();

      this.redirectionUrl = importer.getRedirectionUrl();

      this.languages = importer.getLanguages();

      this.icons = importer.getIcons();

      this.appletSessionContext = new CommonEventContext(this.context);

      this.sessions = Collections.synchronizedList(new ArrayList());

      // Logs the domain context this service was created for.
      VfsLogger.log(Level.INFO, new StringBuffer().append(stringTable[0x2b]).append(this.context).toString());

      // Domain events are bound on the domain context before the controller bindings below, so the
      // service is attached to its domain before it starts receiving requests.
      bindEvents();

      Class eventClass = webRequestClass;

      if (eventClass == null) {
         webRequestClass = classForName(stringTable[0x2e]);

         eventClass = webRequestClass;
      }

      // Web requests arrive through the front controller's shared context; destroy removes this
      // same binding.
      FrontController.EVENT_CONTEXT.bind(eventClass, this);

      eventClass = webDavRequestClass;

      if (eventClass == null) {
         webDavRequestClass = classForName(stringTable[0x2d]);

         eventClass = webDavRequestClass;
      }

      // WebDAV requests come through a separate controller context from the other web requests.
      WebDavController.EVENT_CONTEXT.bind(eventClass, this);

      eventClass = getDomainResourcesRequestClass;

      if (eventClass == null) {
         getDomainResourcesRequestClass =
            classForName(stringTable[0x2c]);

         eventClass = getDomainResourcesRequestClass;
      }

      // Resource lookups share the front controller context with ordinary web requests.
      FrontController.EVENT_CONTEXT.bind(eventClass, this);

      eventClass = getDomainImageRequestClass;

      if (eventClass == null) {
         getDomainImageRequestClass =
            classForName(stringTable[0x2a]);

         eventClass = getDomainImageRequestClass;
      }

      // Image requests are bound on the image controller's own context.
      DomainImageController.EVENT_CONTEXT.bind(eventClass, this);
      if (temp_reentryFlag) {
         boolean currentToggle = Event.eventToggle;

         Event.eventToggle = currentToggle ? false : true;
      }
   }

   /**
    * Writes back the six scalar settings; the language and icon maps are not passed to the
    * exporter.
    */
   public void export(WebDavService.Exporter exporter) {
      exporter.setHttpAllowed(this.httpAllowed);

      exporter.setHttpsAllowed(this.httpsAllowed);

      exporter.setAppletAllowed(this.appletAllowed);

      exporter.setRedirectionUrl(this.redirectionUrl);

      exporter.setShowLoginInfo(this.showLoginInfo);

      exporter.setShowAccountLink(this.showAccountLink);
   }

   public String getName() {
      return this.impl.getName();
   }

   public EventContext getEnclosedContext() {
      return this.impl.getEnclosedContext();
   }

   public void setEnclosedContext(EventContext parent) {
      this.impl.setEnclosedContext(parent);
   }

   public void bind(Class eventClass, Object object, EventHandler handler) {
      this.impl.bind(eventClass, object, handler);
   }

   public void bind(Class eventClass, EventHandler handler) {
      this.impl.bind(eventClass, handler);
   }

   public void unbind(Class eventClass, Object object, EventHandler handler) {
      this.impl.unbind(eventClass, object, handler);
   }

   public void unbind(Class eventClass, EventHandler handler) {
      this.impl.unbind(eventClass, handler);
   }

   public List getHandlers(Class eventClass, Object object) {
      return this.impl.getHandlers(eventClass, object);
   }

   public List getHandlers(Class eventClass) {
      return this.impl.getHandlers(eventClass);
   }

   public Map getOptions() {
      return this.impl.getOptions();
   }

   public Object getOption(Object key) {
      return this.impl.getOption(key);
   }

   public void setOption(Object key, Object o) {
      this.impl.setOption(key, o);
   }

   public void removeOption(Object key) {
      this.impl.removeOption(key);
   }

   /**
    * Announces the service start under the name returned by toString.
    */
   public void handle(DomainStartedEvent event) {
      new ServiceStartEvent(this.context, toString(), null, 0, true).fire();
   }

   public void bindAppletSessionEvent(Class eventClass, EventHandler handler) {
      this.appletSessionContext.bind(eventClass, handler);
   }

   public void unbindAppletSessionEvent(Class eventClass, EventHandler handler) {
      this.appletSessionContext.unbind(eventClass, handler);
   }

   /**
    * A BroadcastEvent carrying this service is fired before the ServiceStopEvent, so the broadcast
    * is sent before the stop is announced.
    */
   public void handle(DomainStoppedEvent event) {
      new BroadcastEvent(this).fire();

      new ServiceStopEvent(this.context, toString(), null, 0).fire();
   }

   /**
    * The domain-destroyed event is bound on the enclosed context and so can name any domain there;
    * the identity check makes the service tear itself down only for its own domain.
    */
   public void handle(DomainDestroyedEvent event) {
      if (this.context == event.getDomain()) {
         destroy();
      }
   }

   /**
    * Handles only applet-UI requests for this domain. A login command runs processLoginRequest;
    * any request whose HTTP session carries this service's marker and an open Session is
    * dispatched as a command by proccessSessionRequest.
    */
   public void handle(WebRequest msg) {
      if (msg.isAppletUi()) {
         if (this.context.getName().equals(msg.getDomain())) {
            String commandName = msg.getRequestContext().getCommandName();

            if (LOGIN_CMD.equals(commandName)) {
               processLoginRequest(msg);

               if (!reentryFlag) {
                  return;
               }
            }

            if (isCommandRequest(msg)) {
               proccessSessionRequest(commandName, msg);
            }
         }
      }
   }

   /**
    * Treats each WebDAV request as a complete login: the session is created and authenticated, the
    * HTTP method name serves as the command name for createMessage, and the session is closed
    * again in the finally block. Any Throwable becomes status 503, and the message is always
    * marked handled.
    */
   public void handle(WebDavRequest msg) {
      Session session = null;

      if (!this.context.getName().equals(msg.getDomain())) {
         return;
      }

      try {
         assertDomainStarted();

         session = login(msg);

         String method = msg.getRequest().getMethod();

         // The HTTP method, for example PROPFIND, is looked up as a session option to find the
         // command class.
         createMessage(method, new RequestContext(msg.getRequest()), new ResponseContext(msg.getResponse())).dispatch();
      }
      catch (Throwable ignored) {
         msg.getResponse().setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
      } finally {
         if (session != null) {
            session.close();
         }

         msg.setHandled();
      }
   }

   /**
    * Applet UI is allowed only when applets are enabled and the request scheme is an enabled one;
    * a scheme that is neither plain HTTP nor HTTPS always yields false.
    */
   public void handle(GetAllowedWebUiRequest request) {
      request.setAppletUiAllowed((this.appletAllowed) && (isAllowedScheme(request.getScheme())));
   }

   public void handle(GetDomainResourcesRequest request) {
      if (request.isAppletUi()) {
         if (this.context.getName().equals(request.getDomain())) {
            // Looks up texts by the two-part language of the request locale, so a regional locale
            // shares its base language's entry.
            TaggedProperties resources = (TaggedProperties) this.languages.get(request.getLocale().getLanguage());

            if (resources == null) {
               // Falls back to the map's default entry under the empty-string key; if that is
               // missing too, null is set as the resources.
               resources = (TaggedProperties) this.languages.get("");
            }

            request.setResources(resources);
         }
      }
   }

   /**
    * Leaves the request untouched when the name is unknown, so another handler or a default can
    * supply the image.
    */
   public void handle(GetDomainImageRequest request) {
      if (!this.context.getName().equals(request.getDomainName())) {
         return;
      }
      byte[] imageData = (byte[]) this.icons.get(request.getImageName());

      if (imageData != null)
         request.setImageData(imageData);
   }

   /**
    * Removes the four controller bindings made in the constructor, using the same class and
    * context pairs, before handing the rest of the teardown to the superclass.
    */
   public void destroy() {
      Class eventClass = webRequestClass;

      if (eventClass == null) {
         webRequestClass = classForName(stringTable[0x2e]);

         eventClass = webRequestClass;
      }

      FrontController.EVENT_CONTEXT.unbind(eventClass, this);

      eventClass = webDavRequestClass;

      if (eventClass == null) {
         webDavRequestClass = classForName(stringTable[0x2d]);

         eventClass = webDavRequestClass;
      }

      WebDavController.EVENT_CONTEXT.unbind(eventClass, this);

      eventClass = getDomainResourcesRequestClass;

      if (eventClass == null) {
         getDomainResourcesRequestClass = classForName(stringTable[0x2c]);

         eventClass = getDomainResourcesRequestClass;
      }

      FrontController.EVENT_CONTEXT.unbind(eventClass, this);

      eventClass = getDomainImageRequestClass;

      if (eventClass == null) {
         getDomainImageRequestClass = classForName(stringTable[0x2a]);

         eventClass = getDomainImageRequestClass;
      }

      DomainImageController.EVENT_CONTEXT.unbind(eventClass, this);

      super.destroy();
   }

   /**
    * Drops the session carried by the event from the tracked list; the service binds itself on
    * each applet session for the class loaded from table entry 0xe.
    */
   public void handle(HandleEvent event) {
      this.sessions.remove(event.getSession());
   }

   public String toString() {
      // This text names the service in the start and stop events.
      return stringTable[0x34];
   }

   /**
    * Started, stopped and allowed-UI events are bound on the domain context itself, while domain
    * destruction is bound on the enclosing context, and only when one exists.
    */
   protected void bindEvents() {
      super.bindEvents();

      Class eventClass = domainStartedEventClass;

      if (eventClass == null) {
         domainStartedEventClass = classForName(stringTable[4]);

         eventClass = domainStartedEventClass;
      }

      this.context.bind(eventClass, this);

      eventClass = domainStoppedEventClass;

      if (eventClass == null) {
         domainStoppedEventClass = classForName(stringTable[6]);

         eventClass = domainStoppedEventClass;
      }

      this.context.bind(eventClass, this);

      eventClass = getAllowedWebUiRequestClass;

      if (eventClass == null) {
         getAllowedWebUiRequestClass = classForName(stringTable[5]);

         eventClass = getAllowedWebUiRequestClass;
      }

      this.context.bind(eventClass, this);

      EventContext enclosedContext = this.context.getEnclosedContext();
      if (enclosedContext != null) {
         eventClass = domainDestroyedEventClass;

         if (eventClass == null) {
            domainDestroyedEventClass = classForName(stringTable[7]);

            eventClass = domainDestroyedEventClass;
         }

         enclosedContext.bind(eventClass, this);
      }
   }

   /**
    * Mirrors bindEvents in the same order, then lets the superclass unbind its own events last.
    */
   protected synchronized void unbindEvents() {
      Class eventClass = domainStartedEventClass;

      if (eventClass == null) {
         domainStartedEventClass = classForName(stringTable[4]);

         eventClass = domainStartedEventClass;
      }

      this.context.unbind(eventClass, this);

      eventClass = domainStoppedEventClass;

      if (eventClass == null) {
         domainStoppedEventClass = classForName(stringTable[6]);

         eventClass = domainStoppedEventClass;
      }

      this.context.unbind(eventClass, this);

      eventClass = getAllowedWebUiRequestClass;

      if (eventClass == null) {
         getAllowedWebUiRequestClass = classForName(stringTable[5]);

         eventClass = getAllowedWebUiRequestClass;
      }

      this.context.unbind(eventClass, this);

      EventContext enclosedContext = this.context.getEnclosedContext();
      if (enclosedContext != null) {
         eventClass = domainDestroyedEventClass;

         if (eventClass == null) {
            domainDestroyedEventClass = classForName(stringTable[7]);

            eventClass = domainDestroyedEventClass;
         }

         enclosedContext.unbind(eventClass, this);
      }

      super.unbindEvents();
   }

   /**
    * Throws a ProcessException carrying the error key and message whenever the assertion is false;
    * the keys later fill the response result shown on the login page.
    */
   private void assertIsTrue(boolean assertion, String errorKey, String message)
           throws ProcessException {
      if (!assertion) {
         throw new ProcessException(errorKey, message);
      }
   }

   /**
    * Contexts that are not a Domain pass without a check.
    */
   private void assertDomainStarted()
           throws ProcessException {
      if ((this.context instanceof Domain)) {
         assertIsTrue(((Domain) this.context).isStarted(), stringTable[0x32], stringTable[0x33]);
      }
   }

   /**
    * Any open session is closed before the new login, so a failed attempt leaves the HTTP session
    * without a live Session. Success redirects to getUrl; a ProcessException is logged and the
    * login page is shown again with the error filled in.
    */
   private void processLoginRequest(WebRequest msg) {
      try {
         assertDomainStarted();

         RequestContext ctx = new RequestContext(msg.getRequest());

         ctx.closeSession();

         verifyCircumstances(msg, ctx);

         login(msg);

         new RedirectView(getUrl(msg)).render(msg.getRequest(), msg.getResponse());
      }
      catch (ProcessException e) {
         VfsLogger.log(Level.INFO, stringTable[3], e);

         e.setupResult(msg.getResponseResult());

         View lv = createLoginView(msg);

         lv.render(msg.getRequest(), msg.getResponse());
      }
      finally {
         msg.setHandled();
      }
   }

   /**
    * Checks are made in order and the first failure wins. A GET is accepted only as auto-login,
    * which also needs a valid domain and login; for example, a GET with an empty domain fails with
    * a null key and message. Then the login must be valid, the scheme must be enabled, and applets
    * must be enabled.
    */
   private void verifyCircumstances(WebRequest msg, RequestContext ctx)
           throws ProcessException {
      assertIsTrue((!isGetMethod(ctx)) || (isAutoLogin(msg)), null, null);

      assertIsTrue(StringTools.isValidString(msg.getLogin()), stringTable[0x21], stringTable[0x23]);

      assertIsTrue((!isHttpScheme(ctx)) || (this.httpAllowed), stringTable[0x22], stringTable[0x26]);

      assertIsTrue((!isHttpsScheme(ctx)) || (this.httpsAllowed), stringTable[0x24], stringTable[0x20]);

      assertIsTrue(this.appletAllowed, stringTable[0x27], stringTable[0x25]);
   }

   /**
    * Accepts the requested URL only if it is non-empty and local, otherwise returns DEFAULT_URL.
    */
   private String getUrl(WebRequest msg) {
      String url = msg.getUrl();
      return (StringTools.isValidString(url)) && (isLocalUrl(url, msg.getRequest())) ? url : DEFAULT_URL;
   }

   /**
    * A bare path has neither scheme nor authority and counts as local. A URL with a host counts
    * only when that host equals the request's server name, ignoring case, and this includes the
    * scheme-less form that starts with a double slash. Text that fails to parse counts as
    * non-local.
    */
   private boolean isLocalUrl(String url, HttpServletRequest req) {
      try {
         URI uri = new URI(url);

         if ((uri.getScheme() == null) && (uri.getRawAuthority() == null)) {
            return true;
         }
         return (uri.getHost() != null) && (uri.getHost().equalsIgnoreCase(req.getServerName()));
      }
      catch (URISyntaxException e) {
         return false;
      }
   }

   /**
    * Renders the login page with the current response result, a flag telling whether the UI
    * selection request was denied, and a flag for lost-password support read from freshly loaded
    * configuration.
    */
   private View createLoginView(WebRequest msg) {
      View lv = new JstlView(stringTable[0x1e]);

      lv.addObject(msg.getResponseResult());

      lv.addObject(stringTable[0x1d], Boolean.valueOf(new UiSelectionRequest(FrontController.EVENT_CONTEXT).fire().isDenied()));

      lv.addObject(stringTable[0x1c], Boolean.valueOf(new ConfigurationLoader(this.context.getEnclosedContext()).load().getWebConfiguration().getLostPasswordEnabled()));

      return lv;
   }

   private boolean isAutoLogin(WebRequest msg) {
      return (isGetMethod(msg.getRequestContext())) && (StringTools.isValidString(msg.getDomain())) && (StringTools.isValidString(msg.getLogin()));
   }

   /**
    * The session is added to the tracked list and bound for the close event before any check runs.
    * Each step from permission check to HTTP session setup may throw; every failure closes the
    * session and is turned into a ProcessException with its own error key and message.
    */
   private void login(WebRequest msg)
           throws ProcessException {
      Session session = createSession(msg.getRequest(), this.appletSessionContext);

      Class eventClass = sessionClosedEventClass;

      if (eventClass == null) {
         sessionClosedEventClass = classForName(stringTable[0xe]);

         eventClass = sessionClosedEventClass;
      }

      session.bind(eventClass, this);

      this.sessions.add(session);
      try {
         verifyConnectionPermissions(session, true);

         authenticate(session, msg.getLogin(), msg.getPassword());

         setupFilesystem(session, msg.getLogin(), msg.getPassword(), msg.getRequest().getScheme());

         setupHttpSession(msg, session);
      }
      catch (SessionExpiredException see) {
         session.close();

         // Catch clauses are tried in order, so the specific types listed first take precedence
         // over the VfsException, SecurityException and general Exception clauses below.
         throw new ProcessException(stringTable[0x17], stringTable[0x15]);
      }
      catch (InvalidCredentialsException ice) {
         session.close();

         throw new ProcessException(stringTable[0x16], stringTable[0x10]);
      }
      catch (AccessDeniedException ade) {
         session.close();

         throw new ProcessException(stringTable[0x12], stringTable[0xa]);
      }
      catch (ConnectionClosedException2 cce) {
         session.close();

         throw new ProcessException(stringTable[8], stringTable[0xf]);
      }
      catch (SessionLimitException sle) {
         session.close();

         throw new ProcessException(stringTable[0x11], stringTable[0x14]);
      }
      catch (VfsLogger fe) {
         session.close();

         throw new ProcessException(stringTable[0xc], stringTable[9]);
      }
      catch (VfsException ae) {
         session.close();

         throw new ProcessException(stringTable[0xd], stringTable[0xb]);
      }
      catch (SecurityException se) {
         session.close();

         // Reached when setupFilesystem rejects a secured account requested over plain HTTP.
         throw new ProcessException(stringTable[0x19], stringTable[0x13]);
      }
      catch (Exception e) {
         session.close();

         // The error key includes the exception's text, while the message reuses the generic entry
         // 0x18 also used in proccessSessionRequest.
         throw new ProcessException(new StringBuffer().append(stringTable[0x1a]).append(e).toString(), stringTable[0x18]);
      }
   }

   /**
    * Sets the redirection URL and display flags as session options before dispatching SourceEvent
    * and SessionEvent2, so the options are already present while those events are handled.
    */
   private Session createSession(HttpServletRequest req, EventContext ctx) {
      Session session = new SessionContext(ctx, new WebConnection(req, null, null), true);

      session.setOption(stringTable[1], this.redirectionUrl);

      session.setOption(stringTable[2], Boolean.valueOf(this.showLoginInfo));

      session.setOption(stringTable[0], Boolean.valueOf(this.showAccountLink));

      new SourceEvent(ctx, session).dispatch();

      new SessionEvent2(session).dispatch();

      return session;
   }

   /**
    * chargeLimit is passed straight into the permission request: applet logins always pass true,
    * while WebDAV logins pass true only for a remote address that has no tracked session yet.
    */
   private void verifyConnectionPermissions(Session session, boolean chargeLimit)
           throws PermissionException {
      new ResourcePermissionRequest(session,
              session.getConnection().getRemoteAddress(),
              session.getConnection().getRemotePort(),
              chargeLimit)
              .iterateAndCheck();
   }

   /**
    * Fires a StatusEvent2 with the outcome, true after the credential check passes and false
    * before the failure is rethrown, so the status is reported either way.
    */
   private void authenticate(Session session, String username, String password)
           throws Exception {
      try {
         new SessionErrorEvent(session, username, password).dispatch();

         new StatusEvent2(session, username, true).fire();
      } catch (Exception e) {
         new StatusEvent2(session, username, false).fire();

         throw e;
      }
   }

   /**
    * Fires the login event to obtain the account, group and session, refusing a secured account
    * over plain HTTP before anything is stored on the session.
    */
   private void setupFilesystem(Session session, String username, String password, String scheme)
           throws Exception {
      LoginEvent le = new LoginEvent(session, username, password).fire();

      if ((le.getAccount().isSecured()) && (isHttpScheme(scheme))) {
         throw new SecurityException();
      }

      session.setOption(stringTable[0x30], le.getAccount());

      session.setOption(stringTable[0x2f], le.getGroup());

      session.setOption(stringTable[0x31], le.getSession());
   }

   /**
    * Attaches the Session to the request, sets a marker attribute named after this class that
    * isCommandRequest checks later, stores a UI token of the requested type and records the
    * credentials as the authentication token.
    */
   private void setupHttpSession(WebRequest msg, Session session) {
      RequestContext rc = msg.getRequestContext();

      rc.setSession(session);

      rc.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);

      Class tokenClass = uiTokenClass;

      if (tokenClass == null) {
         uiTokenClass = classForName(stringTable[0x1f]);

         tokenClass = uiTokenClass;
      }

      rc.setHttpSessionAttribute(tokenClass.getName(), new UiToken(msg.getUiType()));

      rc.setAuthentication(new AuthToken(msg.getDomain(), msg.getLogin(), msg.getPassword()));
   }

   /**
    * Replays any response result already stored for the request, then builds and dispatches the
    * command. A ProcessException is logged at INFO with its own error; any other Throwable is
    * logged at WARNING with the generic key. Both show the login page, and the message is always
    * marked handled.
    */
   private void proccessSessionRequest(String commandName, WebRequest msg) {
      try {
         assertDomainStarted();

         RequestContext ctx = new RequestContext(msg.getRequest());

         ResponseContext rctx = new ResponseContext(msg.getResponse());

         ResponseResult res = WebTools.getResponseResult(msg.getRequest());
         if (res != null) {
            rctx.setResult(res);
         }

         createMessage(commandName, ctx, rctx).dispatch();
      }
      catch (ProcessException e) {
         VfsLogger.log(Level.INFO, new StringBuffer().append(stringTable[0x1b]).append(commandName).toString(), e);

         e.setupResult(msg.getResponseResult());

         View lv = createLoginView(msg);

         lv.render(msg.getRequest(), msg.getResponse());
      } catch (Throwable tr) {
         VfsLogger.log(Level.WARNING, new StringBuffer().append(stringTable[0x1b]).append(commandName).toString(), tr);

         msg.getResponseResult().setErrorKey(stringTable[0x18]);

         View lv = createLoginView(msg);

         lv.render(msg.getRequest(), msg.getResponse());
      }
      finally {
         msg.setHandled();
      }
   }

   // The command class is stored as a session option under the command name.
   private HandledEvent createMessage(String commandName, RequestContext ctx, ResponseContext rctx)
           throws Exception {
      // If no class is stored under the name, commandClass is null and the constructor lookup
      // fails; callers catch this as a Throwable.
      Session session = ctx.getSession();

      Class commandClass = (Class) session.getOption(commandName);

      Class[] argTypes = new Class[2];

      Class requestType = requestContextClass;

      if (requestType == null) {
         requestContextClass = classForName(stringTable[0x28]);

         requestType = requestContextClass;
      }
      argTypes[0] = requestType;

      Class responseType = responseContextClass;

      if (responseType == null) {
         responseContextClass = classForName(stringTable[0x29]);

         responseType = responseContextClass;
      }
      argTypes[1] = responseType;

      // The command class must have a public constructor taking exactly RequestContext and
      // ResponseContext, otherwise getConstructor throws NoSuchMethodException.
      Constructor ctr = commandClass.getConstructor(argTypes);

      // The new instance is cast to HandledEvent, so a stored class of another type fails here
      // with ClassCastException.
      HandledEvent command = (HandledEvent) ctr.newInstance(new Object[]{ctx, rctx});

      return command;
   }

   /**
    * Unlike the applet login, this session uses the service as its parent context and is neither
    * added to the tracked list nor bound for the close event. Failures propagate to
    * handle(WebDavRequest), which turns them into status 503.
    */
   private Session login(WebDavRequest msg)
           throws Exception {
      Session session = createSession(msg.getRequest(), this);

      boolean firstConnection = !hasCorrespondedWebSession(session);

      verifyConnectionPermissions(session, firstConnection);

      authenticate(session, msg.getLogin(), msg.getPassword());

      setupFilesystem(session, msg.getLogin(), msg.getPassword(), msg.getRequest().getScheme());

      setupHttpSession(msg, session);

      return session;
   }

   /**
    * Reports whether any tracked applet session comes from the same remote address as the new
    * session; for example, an applet user at an address who also opens WebDAV is not charged a
    * second time.
    */
   private boolean hasCorrespondedWebSession(Session session) {

      boolean temp_reentryFlag = reentryFlag;
      // Iterating a synchronized list still requires holding its lock, so that adds and removes
      // from other requests wait until the scan ends.
      synchronized (this.sessions) {
         for (int i = 0; i < this.sessions.size(); i++) {
            if (((Session) this.sessions.get(i)).getConnection().getRemoteAddress().equals(session.getConnection().getRemoteAddress())) {
               return true;
            }
            if (temp_reentryFlag) {
               break;
            }
         }
         return false;
      }
   }

   /**
    * Works like the WebRequest version but builds its RequestContext from the raw request and
    * always stores the APPLET UI token.
    */
   private void setupHttpSession(WebDavRequest msg, Session session) {
      RequestContext rc = new RequestContext(msg.getRequest());

      rc.setSession(session);

      rc.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);

      Class tokenClass = uiTokenClass;

      if (tokenClass == null) {
         uiTokenClass = classForName(stringTable[0x1f]);

         tokenClass = uiTokenClass;
      }

      rc.setHttpSessionAttribute(tokenClass.getName(), UiToken.APPLET);

      rc.setAuthentication(new AuthToken(msg.getDomain(), msg.getLogin(), msg.getPassword()));
   }

   /**
    * True only when an HTTP session exists, it carries this service's marker from
    * setupHttpSession, and the Session attached to the request is still open.
    */
   private boolean isCommandRequest(WebRequest msg) {
      return (msg.getRequest().getSession() != null) && (msg.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null) && (!msg.getRequestContext().getSession().isClosed());
   }

   private boolean isGetMethod(RequestContext ctx) {
      return GET_METHOD.equalsIgnoreCase(ctx.getRequest().getMethod());
   }

   private boolean isHttpScheme(RequestContext ctx) {
      return isHttpScheme(ctx.getRequest().getScheme());
   }

   private boolean isHttpScheme(String scheme) {
      return HTTP_SCHEME.equalsIgnoreCase(scheme);
   }

   private boolean isHttpsScheme(RequestContext ctx) {
      return isHttpsScheme(ctx.getRequest().getScheme());
   }

   private boolean isHttpsScheme(String scheme) {
      return HTTPS_SCHEME.equalsIgnoreCase(scheme);
   }

   /**
    * For example, an HTTPS request with HTTPS disabled gives false even if plain HTTP is enabled.
    */
   private boolean isAllowedScheme(String scheme) {
      return ((isHttpScheme(scheme)) && (this.httpAllowed)) || ((isHttpsScheme(scheme)) && (this.httpsAllowed));
   }

   /**
    * Rethrows a missing class as NoClassDefFoundError with the original exception as its cause, so
    * callers need no checked exception handling.
    */
   static Class classForName(String s) {
      try {
         return Class.forName(s);
      }
      catch (ClassNotFoundException cnfe) {
         NoClassDefFoundError ncdfe = new NoClassDefFoundError();

         ncdfe.initCause(cnfe);

         throw ncdfe;
      }
   }

   /**
    * Settings a {@link WebDavService} is made with.
    */
   public interface Importer {

      boolean getHttpAllowed();

      boolean getHttpsAllowed();

      boolean getAppletAllowed();

      boolean getShowLoginInfo();

      boolean getShowAccountLink();

      /**
       * Stored on every new session as an option by createSession.
       */
      String getRedirectionUrl();

      /**
       * Returns the page texts keyed by language tag.
       */
      Map getLanguages();

      /**
       * Returns the images keyed by name.
       */
      Map getIcons();
   }

   /**
    * Receives the settings of a {@link WebDavService}.
    */
   public interface Exporter {

      void setHttpAllowed(boolean httpAllowed);

      void setHttpsAllowed(boolean httpsAllowed);

      void setAppletAllowed(boolean appletAllowed);

      void setRedirectionUrl(String redirectionUrl);

      void setShowLoginInfo(boolean showLoginInfo);

      void setShowAccountLink(boolean showAccountLink);
   }

   /**
    * Only a one-character input is altered, by XOR with a fixed constant; longer inputs are
    * returned unchanged.
    */
   private static char[] toCharArray2(String arg) {
      char[] result = arg.toCharArray();

      if (result.length == 1) {
         result[0] = (char) (result[0] ^ 0x2D);
      }
      return result;
   }

   // Decodes an obfuscated string constant with a rolling five-character XOR key.
   private static String decodeString(char[] arg) {
      for (int i = 0; i < arg.length; i++) {
         arg[i] = (char) (arg[i] ^ "aV\"m-".charAt(i % 5));
      }
      // Interning returns the pooled instance, so equal decoded texts share one String object.
      return new String(arg).intern();
   }
}
