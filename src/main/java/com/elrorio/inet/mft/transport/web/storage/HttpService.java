/*
 * Handles web requests for one domain's HTML interface: it logs users in, serves and generates
 * emailed file downloads, and routes later commands from a logged-in HTTP session to message
 * classes. The constructor copies settings from an Importer and binds the instance to its domain
 * context and to the shared front-controller and image-controller contexts; destroy removes the
 * shared bindings again. Each WebRequest is filtered by domain name and UI kind, then chosen by
 * command name. Login builds a Session, checks permissions, authenticates and sets up the
 * filesystem in that order, then marks the HTTP session so that later command requests are
 * recognised. Failures become ProcessException values holding a message and a language tag, which
 * are shown on the login view or sent as HTTP 403 or 500.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.BroadcastEvent;
import com.elrorio.inet.ConnectionClosedException2;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionLimitException;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.Session;
import com.elrorio.inet.StatusEvent2;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainHandler;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.ServiceListener;
import com.elrorio.inet.mft.common.ServiceEventHandler;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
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
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.VfsLogger;
import com.elrorio.inet.vfs.VfsException;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements {@link HttpService} entity.
 * 
 * <p>
 * This entity is responsible for processing HTTP client requests.
 * 
 */
public class HttpService extends BindableEventHandler
  implements EventContext, ServiceListener, ServiceEventHandler, DomainHandler, WebRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler {

  /**
   * Scheme names are compared case-insensitively against ServletRequest.getScheme() in
   * isHttpScheme and isHttpsScheme.
   */
  private static final String HTTP_SCHEME;
  private static final String HTTPS_SCHEME;

  /**
   * Command names are matched with case-sensitive equals in handle(WebRequest), and the checks run
   * in the order login, download, generate email.
   */
  private static final String LOGIN_CMD;
  private static final String DOWNLOAD_CMD;
  private static final String GENERATE_EMAIL_CMD;

  /**
   * Compared with equalsIgnoreCase against HttpServletRequest.getMethod(), so "get" and "GET" both
   * match.
   */
  private static final String GET_METHOD;
  private static final String POST_METHOD;

  /**
   * A default URL to redirect to.
   */
  private static final String DEFAULT_URL = "";

  /**
   * Encoded messages, option keys and view names.
   */
  private static final String[] STRINGS;

  static {
    // All static finals must be assigned exactly once in this block, and the array is published to
    // STRINGS only after every slot from 0 to 56 is filled, so no reader of STRINGS sees a partly
    // built table.
    String[] strings = new String[57];
    // Each constant goes through prepare and then decode, so one-character values get the extra
    // mask from prepare before the rolling key is applied.
    HTTP_SCHEME = decode(prepare(""));
    GET_METHOD = decode(prepare(""));
    GENERATE_EMAIL_CMD = decode(prepare(""));
    DOWNLOAD_CMD = decode(prepare(""));
    POST_METHOD = decode(prepare(""));
    HTTPS_SCHEME = decode(prepare(""));
    LOGIN_CMD = decode(prepare(""));
    strings[0] = decode(prepare(""));
    strings[1] = decode(prepare(""));
    strings[2] = decode(prepare(""));
    strings[3] = decode(prepare(""));
    strings[4] = decode(prepare(""));
    strings[5] = decode(prepare(""));
    strings[6] = decode(prepare(""));
    strings[7] = decode(prepare(""));
    strings[8] = decode(prepare(""));
    strings[9] = decode(prepare(""));
    strings[10] = decode(prepare(""));
    strings[11] = decode(prepare(""));
    strings[12] = decode(prepare(""));
    strings[13] = decode(prepare(""));
    strings[14] = decode(prepare(""));
    strings[15] = decode(prepare(""));
    strings[16] = decode(prepare(""));
    strings[17] = decode(prepare(""));
    strings[18] = decode(prepare(""));
    strings[19] = decode(prepare(""));
    strings[20] = decode(prepare(""));
    strings[21] = decode(prepare(""));
    strings[22] = decode(prepare(""));
    strings[23] = decode(prepare(""));
    strings[24] = decode(prepare(""));
    strings[25] = decode(prepare(""));
    strings[26] = decode(prepare(""));
    strings[27] = decode(prepare(""));
    strings[28] = decode(prepare(""));
    strings[29] = decode(prepare(""));
    strings[30] = decode(prepare(""));
    strings[31] = decode(prepare(""));
    strings[32] = decode(prepare(""));
    strings[33] = decode(prepare(""));
    strings[34] = decode(prepare(""));
    strings[35] = decode(prepare(""));
    strings[36] = decode(prepare(""));
    strings[37] = decode(prepare(""));
    strings[38] = decode(prepare(""));
    strings[39] = decode(prepare(""));
    strings[40] = decode(prepare(""));
    strings[41] = decode(prepare(""));
    strings[42] = decode(prepare(""));
    strings[43] = decode(prepare(""));
    strings[44] = decode(prepare(""));
    strings[45] = decode(prepare(""));
    strings[46] = decode(prepare(""));
    strings[47] = decode(prepare(""));
    strings[48] = decode(prepare(""));
    strings[49] = decode(prepare(""));
    strings[50] = decode(prepare(""));
    strings[51] = decode(prepare(""));
    strings[52] = decode(prepare(""));
    strings[53] = decode(prepare(""));
    strings[54] = decode(prepare(""));
    strings[55] = decode(prepare(""));
    strings[56] = decode(prepare(""));
    STRINGS = strings;
  }


  /**
   * Delegate implementing the event context methods.
   */
  private final EventContext impl = new CommonEventContext(context);
  /**
   * Specifies if HTTP is allowed.
   */
  private final boolean httpAllowed;
  /**
   * Specifies if HTTPS is allowed.
   */
  private final boolean httpsAllowed;
  /**
   * Web UI redirection url.
   */
  private final String redirectionUrl;
  /**
   * These display flags are copied into each new Session's options by createSession rather than
   * read again per request.
   */
  private final boolean showLoginInfo;
  private final boolean showAccountLink;
  private final boolean showButtonsShortcuts;
  private final boolean showTransferType;
  /**
   * Stored into the session options as a boxed Long by createSession.
   */
  private final long connectionTimeout;
  /**
   * A map of tagged properties keyed by language.
   */
  private final Map languages;
  /**
   * A map of domain icons keyed by image name.
   */
  private final Map icons;
  /**
   * May be null; in that case setupHttpSession stores no AutoLogoutToken.
   */
  private final AutoLogoutTimeout autoLogoutTimeout;


  /**
   * Creates new {@link HttpService} instance.
   * 
   * @param context        a domain service context.
   * @param importer       a descriptor to initialize this service.
   */
  public HttpService(Domain context, HttpService.Importer importer) {
    // The parent constructor must set context first, because the log line and bindEvents below
    // both use it.
    super(context);
    httpAllowed = importer.getHttpAllowed();
    httpsAllowed = importer.getHttpsAllowed();
    redirectionUrl = importer.getRedirectionUrl();
    showLoginInfo = importer.getShowLoginInfo();
    showAccountLink = importer.getShowAccountLink();
    showButtonsShortcuts = importer.getShowButtonsShortcuts();
    showTransferType = importer.getShowTransferType();
    connectionTimeout = importer.getConnectionTimeout();
    languages = importer.getLanguages();
    icons = importer.getIcons();
    autoLogoutTimeout = importer.getAutoLogoutTimeout();
    VfsLogger.log(Level.INFO, STRINGS[3] + this.context);
    // Binding runs last, after every final field is assigned, so a handler triggered by an event
    // already sees the full configuration.
    bindEvents();
    // These contexts are static and shared, so each binding keeps this instance reachable until
    // destroy unbinds it.
    FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
    FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
    DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
  }


  /**
   * Exports this entity.
   * 
   * @param exporter      a descriptor to export this entity to.
   */
  public void export(HttpService.Exporter exporter) {
    // Only the two scheme flags are written back; the other imported settings are not exported.
    exporter.setHttpAllowed(httpAllowed);
    exporter.setHttpsAllowed(httpsAllowed);
  }

  // EventContext overrides -----------------------------------------------------------------------

  public String getName() {
    return impl.getName();
  }

  public com.elrorio.util.event.EventContext getEnclosedContext() {
    return impl.getEnclosedContext();
  }

  public void setEnclosedContext(com.elrorio.util.event.EventContext ctx) {
    impl.setEnclosedContext(ctx);
  }

  public void bind(Class c, Object key, EventHandler handler) {
    impl.bind(c, key, handler);
  }

  public void bind(Class c, EventHandler handler) {
    impl.bind(c, handler);
  }

  public void unbind(Class c, Object key, EventHandler handler) {
    impl.unbind(c, key, handler);
  }

  public void unbind(Class c, EventHandler handler) {
    impl.unbind(c, handler);
  }

  public List getHandlers(Class c, Object key) {
    return impl.getHandlers(c, key);
  }

  public List getHandlers(Class c) {
    return impl.getHandlers(c);
  }

  public Map getOptions() {
    return impl.getOptions();
  }

  public Object getOption(Object key) {
    return impl.getOption(key);
  }

  public void setOption(Object key, Object value) {
    impl.setOption(key, value);
  }

  public void removeOption(Object key) {
    impl.removeOption(key);
  }

  // Domain event handlers ------------------------------------------------------------------------

  public void handle(DomainStartedEvent event) {
    // The service is announced as started only when its domain starts, and toString supplies the
    // service name.
    new ServiceStartEvent(context, toString(), null, 0, true).fire();
  }

  public void handle(DomainStoppedEvent event) {
    // The broadcast goes out before the stop event, so session holders are told before the service
    // is reported stopped.
    new BroadcastEvent(this).fire();
    new ServiceStopEvent(context, toString(), null, 0).fire();
  }

  public void handle(DomainDestroyedEvent event) {
    // The parent context delivers destroy events for any domain, so the identity check limits
    // destruction to this service's own domain.
    if (context == event.getDomain()) {
      destroy();
    }
  }

  // WebRequest.Handler implementation ------------------------------------------------------------

  public void handle(WebRequest request) {
    // Applet-UI requests and requests for other domains are left untouched and not marked handled,
    // so other handlers bound to the shared context can take them.
    if (!request.isAppletUi() && context.getName().equals(request.getDomain())) {
      String commandName = request.getRequestContext().getCommandName();
      // Login, download and email generation need no existing session, so they are tried first;
      // any other command name is served only when isCommandRequest finds a live login.
      if (LOGIN_CMD.equals(commandName)) {
        processLoginRequest(request);
        return;
      }
      if (DOWNLOAD_CMD.equals(commandName)) {
        proccessDownloadRequest(request);
        return;
      }
      if (GENERATE_EMAIL_CMD.equals(commandName)) {
        proccessGenerateEmailRequest(request);
        return;
      }
      if (isCommandRequest(request)) {
        proccessSessionRequest(commandName, request);
      }
    }
  }

  
  // GetAllowedWebUiRequest.Handler implementation ------------------------------------------------

  public void handle(GetAllowedWebUiRequest request) {
    // HTML UI is allowed only when the request scheme is one this service permits; see
    // isAllowedScheme for the cases.
    request.setHtmlUiAllowed(isAllowedScheme(request.getScheme()));
  }


  // GetDomainResourcesRequest.Handler implementation ---------------------------------------------

  public void handle(GetDomainResourcesRequest request) {
    if (!request.isAppletUi() && context.getName().equals(request.getDomain())) {
      // Resources are looked up by the locale's language code, and when that language has no entry
      // the lookup falls back to the entry stored under DEFAULT_URL.
      TaggedProperties resources = (TaggedProperties) languages.get(request.getLocale().getLanguage());
      if (resources == null) {
        resources = (TaggedProperties) languages.get(DEFAULT_URL);
      }
      // This may still be null when neither the language nor the fallback key is present.
      request.setResources(resources);
    }
  }

  
  // GetDomainImageRequest.Handler implementation -------------------------------------------------
  public void handle(GetDomainImageRequest request) {
    if (context.getName().equals(request.getDomainName())) {
      // For an unknown image name the request is left without data, so the caller sees no image.
      byte[] imageData = (byte[]) icons.get(request.getImageName());
      if (imageData != null) {
        request.setImageData(imageData);
      }
    }
  }


  // Destruction ----------------------------------------------------------------------------------

  public void destroy() {
    // The shared static contexts are unbound first, so no new web request reaches this instance
    // while the parent destroy runs.
    FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
    FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
    DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
    super.destroy();
  }
  
  /**
   * Returns a string representation of this object.
   */
  public String toString() {
    return STRINGS[5];
  }

  // Protected methods ----------------------------------------------------------------------------

  /**
   * Binds all existing event handlers to the domain
   * context.
   */
  protected void bindEvents() {
    super.bindEvents();
    // Start and stop events and scheme queries come from the domain itself, while the destroy
    // event is bound on the enclosing context.
    context.bind(DomainStartedEvent.class, this);
    context.bind(DomainStoppedEvent.class, this);
    context.bind(GetAllowedWebUiRequest.class, this);
    EventContext parent = context.getEnclosedContext();
    // A domain without an enclosing context never receives DomainDestroyedEvent through this
    // binding.
    if (parent != null) {
      parent.bind(DomainDestroyedEvent.class, this);
    }
  }

  /**
   * Unbinds all existing event handlers from the domain
   * context.
   */
  protected synchronized void unbindEvents() {
    // The bindings are removed in the same places bindEvents made them, and the parent's bindings
    // are removed last, the reverse of bindEvents.
    context.unbind(DomainStartedEvent.class, this);
    context.unbind(DomainStoppedEvent.class, this);
    context.unbind(GetAllowedWebUiRequest.class, this);
    EventContext parent = context.getEnclosedContext();
    if (parent != null) {
      parent.unbind(DomainDestroyedEvent.class, this);
    }
    super.unbindEvents();
  }


  // Private methods -------------------------------------------------------------------------------

  private void assertIsTrue(boolean value, String userError, String languageTag) throws ProcessException {
    // The language tag may be null, as in the request-method checks.
    if (!value) {
      throw new ProcessException(userError, languageTag);
    }
  }

  private void assertDomainStarted() throws ProcessException {
    // Contexts that are not a Domain skip the check and are treated as started.
    if (context instanceof Domain) {
      assertIsTrue(((Domain) context).isStarted(), STRINGS[27], STRINGS[28]);
    }
  }

  private void processLoginRequest(WebRequest webRequest) {
    try {
      assertDomainStarted();
      RequestContext request = new RequestContext(webRequest.getRequest());
      // Any session already held by this HTTP session is closed before a new login starts, so a
      // failed login never leaves the previous user attached.
      request.closeSession();
      verifyRequestMethod(webRequest, request);
      login(webRequest, request);
      // On success the browser is redirected to the request's URL, or to DEFAULT_URL when that URL
      // is empty or invalid.
      new RedirectView(getUrl(webRequest)).render(webRequest.getRequest(), webRequest.getResponse());
    } catch (ProcessException ex) {
      VfsLogger.log(Level.INFO, STRINGS[20], ex);
      ex.setupResult(webRequest.getResponseResult());
      // Every ProcessException ends on the login view with its message and tag placed in the
      // response result; the finally block marks the request handled on both paths.
      createLoginView(webRequest).render(webRequest.getRequest(), webRequest.getResponse());
    } finally {
      webRequest.setHandled();
    }
  }

  private void verifyRequestMethod(WebRequest webRequest, RequestContext request) throws ProcessException {
    // GET is accepted only for auto-login, for example a GET carrying both domain and login; a GET
    // without a login fails, and POST always passes.
    assertIsTrue(!isGetMethod(request) || isAutoLogin(webRequest), STRINGS[6], null);
  }

  private void verifyCircumstances(WebRequest webRequest, RequestContext request) throws ProcessException {
    // The checks run in order: a login name is required, then plain HTTP must be enabled for http
    // requests and HTTPS for https requests; any other scheme passes both scheme checks.
    assertIsTrue(StringTools.isValidString(webRequest.getLogin()), STRINGS[55], STRINGS[53]);
    assertIsTrue(!isHttpScheme(request) || httpAllowed, STRINGS[52], STRINGS[56]);
    assertIsTrue(!isHttpsScheme(request) || httpsAllowed, STRINGS[51], STRINGS[54]);
  }

  private String getUrl(WebRequest webRequest) {
    String url = webRequest.getUrl();
    return StringTools.isValidString(url) ? url : DEFAULT_URL;
  }

  private boolean isAutoLogin(WebRequest webRequest) {
    // Auto-login needs all three: the GET method, a valid domain string and a valid login string.
    return isGetMethod(webRequest.getRequestContext()) && StringTools.isValidString(webRequest.getDomain()) && StringTools
      .isValidString(webRequest.getLogin());
  }

  private View createLoginView(WebRequest webRequest) {
    View view = new JstlView(STRINGS[18]);
    view.addObject(webRequest.getResponseResult());
    view.addObject(STRINGS[19],
      Boolean.valueOf(new UiSelectionRequest(FrontController.EVENT_CONTEXT).fire().isDenied()));
    view.addObject(STRINGS[17],
      Boolean.valueOf(new ConfigurationLoader(context.getEnclosedContext()).load().getWebConfiguration().getLostPasswordEnabled()));
    return view;
  }

  private void login(WebRequest webRequest, RequestContext request) throws ProcessException {
    verifyCircumstances(webRequest, request);
    // The session is created outside the try, so every catch below can close it before turning the
    // failure into a ProcessException with its own message and tag.
    Session session = createSession(webRequest.getRequest());
    try {
      // Steps run in order: connection permission, then authentication, filesystem setup and
      // finally binding to the HTTP session; the HTTP session is touched only after all earlier
      // steps succeed.
      verifyConnectionPermissions(session);
      authenticate(session, webRequest.getLogin(), webRequest.getPassword());
      setupFilesystem(session, webRequest);
      setupHttpSession(webRequest, session);
    } catch (SessionExpiredException ex) {
      session.close();
      throw new ProcessException(STRINGS[49], STRINGS[35]);
    } catch (InvalidCredentialsException ex) {
      session.close();
      throw new ProcessException(STRINGS[39], STRINGS[48]);
    } catch (com.elrorio.inet.AccessDeniedException ex) {
      session.close();
      throw new ProcessException(STRINGS[33], STRINGS[37]);
    } catch (ConnectionClosedException2 ex) {
      session.close();
      throw new ProcessException(STRINGS[34], STRINGS[40]);
    } catch (SessionLimitException ex) {
      session.close();
      throw new ProcessException(STRINGS[42], STRINGS[46]);
    } catch (com.elrorio.inet.vfs.VfsLogger ex) {
      session.close();
      throw new ProcessException(STRINGS[47], STRINGS[43]);
    } catch (com.elrorio.inet.vfs.VfsException ex) {
      session.close();
      throw new ProcessException(STRINGS[44], STRINGS[45]);
    } catch (SecurityException ex) {
      session.close();
      throw new ProcessException(STRINGS[36], STRINGS[38]);
    } catch (Exception ex) {
      session.close();
      throw new ProcessException(STRINGS[41] + ex, STRINGS[29]);
    }
  }

  private Session createSession(HttpServletRequest request) {
    // Each call builds a new session on a WebConnection around the servlet request and copies the
    // configured display options into it.
    Session session = new SessionContext(this, new WebConnection(request, null, null), true);
    session.setOption(STRINGS[12], redirectionUrl);
    session.setOption(STRINGS[9], showLoginInfo);
    session.setOption(STRINGS[10], showAccountLink);
    session.setOption(STRINGS[11], showButtonsShortcuts);
    session.setOption(STRINGS[8], new Long(connectionTimeout));
    session.setOption(STRINGS[7], showTransferType);
    // Both events are dispatched before the session is returned, so listeners see the session
    // before any permission or login step runs.
    new SourceEvent(this, session).dispatch();
    new SessionEvent2(session).dispatch();
    return session;
  }

  private void verifyConnectionPermissions(Session session) throws PermissionException {
    // The check uses the remote address and port of the session's connection, and a
    // PermissionException propagates to the catch clauses in login.
    new ResourcePermissionRequest(session, session.getConnection().getRemoteAddress(),
      session.getConnection().getRemotePort(), true).iterateAndCheck();
  }

  private void authenticate(Session session, String login, String password) throws Exception {
    try {
      // The status event reports success only if the error event dispatch completed without
      // throwing.
      new SessionErrorEvent(session, login, password).dispatch();
      new StatusEvent2(session, login, true).fire();
    } catch (Exception ex) {
      // A failure is reported with a false status, and the original exception is then rethrown so
      // login can map its type to a message.
      new StatusEvent2(session, login, false).fire();
      throw ex;
    }
  }

  private void setupFilesystem(Session session, WebRequest request) throws Exception {
    // The login event yields the account, group and filesystem session that are stored as session
    // options.
    LoginEvent result = new LoginEvent(session, request.getLogin(), request.getPassword()).fire();
    // A secured account over plain HTTP is rejected even after a successful login event, and
    // nothing is stored in that case.
    if (result.getAccount().isSecured() && isHttpScheme(request.getRequestContext())) {
      throw new SecurityException();
    } else {
      session.setOption(STRINGS[14], result.getAccount());
      session.setOption(STRINGS[15], result.getGroup());
      session.setOption(STRINGS[13], result.getSession());
    }
  }

  private void setupHttpSession(WebRequest request, Session session) {
    RequestContext webRequest = request.getRequestContext();
    webRequest.setSession(session);
    // This attribute, keyed by this class's name, is what isCommandRequest looks for to treat
    // later requests as logged in.
    webRequest.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
    webRequest.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(request.getUiType()));
    webRequest.setAuthentication(new AuthToken(request.getDomain(), request.getLogin(), request.getPassword()));
    if (autoLogoutTimeout != null) {
      // The token is built only when an auto-logout timeout was imported, and holds its value and
      // cancel timeout.
      AutoLogoutToken token = new AutoLogoutToken(autoLogoutTimeout.getValue(), autoLogoutTimeout.getCancelTimeout());
      webRequest.setHttpSessionAttribute(AutoLogoutToken.class.getName(), token);
    }
  }

  private void proccessDownloadRequest(WebRequest webRequest) {
    // The variable starts as null, so the finally block can tell whether assertDomainStarted
    // failed before a session existed.
    Session session = null;
    try {
      assertDomainStarted();
      RequestContext request = new RequestContext(webRequest.getRequest());
      ResponseContext response = new ResponseContext(webRequest.getResponse());
      session = createSession(webRequest.getRequest());
      // The download runs on a fresh, unauthenticated session that is closed in finally on every
      // path.
      new EmailFileDownloadMsg(session, request, response, context).dispatch();
    } catch (ProcessException ex) {
      VfsLogger.log(Level.INFO, STRINGS[16], ex);
      // A ProcessException, such as a stopped domain, maps to HTTP 403, and any other exception
      // maps to 500.
      sendError(webRequest.getResponse(), 403);
    } catch (Exception ex) {
      VfsLogger.log(Level.WARNING, STRINGS[16], ex);
      sendError(webRequest.getResponse(), 500);
    } finally {
      if (session != null) {
        session.close();
      }
      webRequest.setHandled();
    }
  }

  private void proccessGenerateEmailRequest(WebRequest webRequest) {
    // The contexts are created before the try so the finally block can close any session that
    // login attached.
    RequestContext request = new RequestContext(webRequest.getRequest());
    ResponseContext response = new ResponseContext(webRequest.getResponse());
    try {
      assertDomainStarted();
      // Generation requires POST and a full login; a GET fails with the same message that
      // verifyRequestMethod uses.
      assertIsTrue(isPostMethod(request), STRINGS[6], null);
      login(webRequest, request);
      new EmailFileGenerateMsg(request, response, (Domain) context).dispatch();
    } catch (ProcessException ex) {
      VfsLogger.log(Level.INFO, STRINGS[50], ex);
      sendError(webRequest.getResponse(), 403);
    } catch (Exception ex) {
      VfsLogger.log(Level.WARNING, STRINGS[50], ex);
      sendError(webRequest.getResponse(), 500);
    } finally {
      // The login session is closed after every attempt, so generating an email leaves no
      // logged-in HTTP session behind.
      request.closeSession();
      webRequest.setHandled();
    }
  }

  private void proccessSessionRequest(String commandName, WebRequest webRequest) {
    try {
      assertDomainStarted();
      RequestContext request = new RequestContext(webRequest.getRequest());
      ResponseContext response = new ResponseContext(webRequest.getResponse());
      // A result saved on an earlier request is carried into this response so the next view can
      // show it.
      ResponseResult result = WebTools.getResponseResult(webRequest.getRequest());
      if (result != null) {
        response.setResult(result);
      }
      WebMsg msg = createMessage(commandName, request, response);
      msg.dispatch();
    } catch (ProcessException ex) {
      VfsLogger.log(Level.INFO, STRINGS[30] + commandName, ex);
      ex.setupResult(webRequest.getResponseResult());
      // Failures from domain checks show the login view with their own message, while any other
      // Throwable gets a generic error key and the same view.
      createLoginView(webRequest).render(webRequest.getRequest(), webRequest.getResponse());
    } catch (Throwable x) {
      VfsLogger.log(Level.WARNING, STRINGS[30] + commandName, x);
      webRequest.getResponseResult().setErrorKey(STRINGS[29]);
      createLoginView(webRequest).render(webRequest.getRequest(), webRequest.getResponse());
    } finally {
      webRequest.setHandled();
    }
  }

  private WebMsg createMessage(String commandName, RequestContext request, ResponseContext response) throws Exception {
    // The message class is read from the session option named by the command, so only commands
    // registered as options can run; any failure in lookup or construction lands in the Throwable
    // branch of proccessSessionRequest.
    Class msgClass = (Class) request.getSession().getOption(commandName);
    // The class must have a public constructor taking (RequestContext, ResponseContext).
    Constructor constructor = msgClass.getConstructor(RequestContext.class, ResponseContext.class);
    return (WebMsg) constructor.newInstance(request, response);
  }

  private boolean isCommandRequest(WebRequest webRequest) {
    // The conditions short-circuit left to right: an HTTP session, the marker attribute set by
    // setupHttpSession, then a session that is not closed.
    return webRequest.getRequest().getSession() != null && webRequest.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null && !webRequest
      .getRequestContext().getSession().isClosed();
  }

  private boolean isGetMethod(RequestContext request) {
    return GET_METHOD.equalsIgnoreCase(request.getRequest().getMethod());
  }

  private boolean isPostMethod(RequestContext request) {
    return POST_METHOD.equalsIgnoreCase(request.getRequest().getMethod());
  }

  private boolean isHttpScheme(RequestContext request) {
    return isHttpScheme(request.getRequest().getScheme());
  }

  private boolean isHttpScheme(String scheme) {
    return HTTP_SCHEME.equalsIgnoreCase(scheme);
  }

  private boolean isHttpsScheme(RequestContext request) {
    return isHttpsScheme(request.getRequest().getScheme());
  }

  private boolean isHttpsScheme(String scheme) {
    return HTTPS_SCHEME.equalsIgnoreCase(scheme);
  }

  private boolean isAllowedScheme(String scheme) {
    // Because && binds tighter than ||, this reads as (http and httpAllowed) or (https and
    // httpsAllowed); for example, https with httpsAllowed false gives false, and an unknown scheme
    // always gives false.
    return isHttpScheme(scheme) && httpAllowed || isHttpsScheme(scheme) && httpsAllowed;
  }

  private void sendError(HttpServletResponse response, int code) {
    try {
      // If sendError fails with an IOException, the status code is still set directly after
      // logging.
      response.sendError(code);
    } catch (IOException ex) {
      VfsLogger.log(Level.WARNING, STRINGS[4] + code, ex);
      response.setStatus(code);
    }
  }

  /**
   * Settings an {@link HttpService} is made with.
   */
  public interface Importer {

    /**
     * Turns plain-HTTP logins on or off; also decides whether HTML UI is offered over http.
     */
    boolean getHttpAllowed();

    boolean getHttpsAllowed();

    /**
     * Copied into each session's options.
     */
    String getRedirectionUrl();

    boolean getShowLoginInfo();

    boolean getShowAccountLink();

    boolean getShowButtonsShortcuts();

    boolean getShowTransferType();

    /**
     * Stored in each session as a Long option.
     */
    long getConnectionTimeout();

    /**
     * Returns the page texts keyed by language tag.
     */
    Map getLanguages();

    /**
     * Returns the images keyed by name.
     */
    Map getIcons();

    /**
     * May return null to disable automatic logout.
     */
    AutoLogoutTimeout getAutoLogoutTimeout();
  }

  /**
   * Receives the settings of an {@link HttpService} that its service descriptor holds.
   */
  public interface Exporter {

    void setHttpAllowed(boolean httpAllowed);

    void setHttpsAllowed(boolean httpsAllowed);
  }

  /**
   * Converts an encoded string to characters, masking the first one of very short strings.
   */
  private static char[] prepare(String encoded) {
    // Only one-character input is changed here, by XOR with 0x77, before decode applies its
    // rolling key; longer input passes through unchanged.
    char[] chars = encoded.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x77;
    }
    return chars;
  }

  /**
   * Decodes characters with a five-position rolling XOR key.
   */
  private static String decode(char[] chars) {
    // The key repeats every five characters, so, for example, index 6 uses the key of case 1
    // because 6 % 5 is 1.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 26;
          break;
        case 1:
          key = 125;
          break;
        case 2:
          key = 72;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 119;
          break;
      }
      // The array is changed in place, so the char[] passed in is consumed.
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal decoded values share one String instance.
    return new String(chars).intern();
  }
}
