/*
 * Builds WebDAV services on request. When a service request carries a descriptor of exactly the
 * expected class, the controller checks permission, resolves a configuration against a built-in
 * default, and returns a WebDavService wired with request, account and security handlers. The
 * other public handlers export a running service's descriptor, supply or load configurations, and
 * report the service class. Class objects are looked up by name through findClass on first use and
 * cached in static fields, so later calls reuse the same Class. All public handlers are
 * synchronized on the controller instance, so one controller runs them one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordChangeHandler;
import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.mft.transport.ConnectionEventHandler;
import com.elrorio.inet.mft.transport.KeyAuthHandler;
import com.elrorio.inet.mft.transport.LoginHandler;
import com.elrorio.inet.mft.transport.PermissionCheckHandler;
import com.elrorio.inet.mft.transport.TransferPermissionHandler;
import com.elrorio.inet.mft.transport.TransportEventDispatcher;
import com.elrorio.inet.mft.transport.UserSessionListener;
import com.elrorio.inet.mft.transport.web.accounts.LogoutHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageAccountHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageUsersHandler;
import com.elrorio.inet.mft.transport.web.accounts.ManageVirtualPathsHandler;
import com.elrorio.inet.mft.transport.web.accounts.password.ChangePasswordHandler;
import com.elrorio.inet.mft.transport.web.storage.WebDavService;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.AppletUiMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.CopyMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.DeleteMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.GetMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MkcolMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.MoveMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.OptionsMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PropfindMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.ProppatchMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.PutMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.RefreshMsgHandler;
import com.elrorio.inet.mft.transport.web.storage.webdav.handlers.SwitchUiMsgHandler;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.util.logging.Level;

/**
 * The constructor registers this controller for four event classes. The event context then routes
 * those events to the synchronized handler methods below, while the static state is shared by
 * every instance.
 */
public class WebDavServiceController extends ServerHandlerBase implements
		DefaultConfigurationHandler, ConfigurationReadHandler, ConfigurationErrorHandler,
		ServiceBindingListener
{
	/**
	 * Created once in the static block from a decoded string and passed into defaultConfiguration,
	 * so every default configuration shares this one instance.
	 */
	private static final ByteArrayShell shell;

	/**
	 * Filled once in the static block. It serves as the default configuration's only language set
	 * and is also passed to correctLanguages on every configuration resolved in onServiceRequest.
	 */
	private static final TaggedProperties languageProperties;

	/**
	 * A single shared instance. provideDefaultConfiguration hands out this same reference, and
	 * loadConfiguration and resolveConfiguration receive it, so any change made to it through
	 * those paths is seen by every controller.
	 */
	private static final WebDavConfiguration defaultConfiguration;

	/**
	 * Null until first needed, then holds the class named by strings[1]. Every check against it
	 * uses exact Class equality, so subclasses do not match.
	 */
	static Class serviceClass;

	/**
	 * Lazily resolved from strings[0]. It is used when resolving a request's configuration and
	 * when applying one after a configuration error.
	 */
	static Class configurationClass;

	/**
	 * Lazily resolved from strings[3]. isSupported compares request descriptors against it, and
	 * checkPermission passes it to denyIfMatched.
	 */
	static Class descriptorClass;

	/**
	 * Lazily resolved from strings[5] and bound to this controller in initBindings.
	 */
	static Class requestEventClass;

	/**
	 * Lazily resolved from strings[4] and bound to this controller in initBindings.
	 */
	static Class lifecycleEventClass;

	/**
	 * Lazily resolved from strings[6] and bound to this controller in initBindings.
	 */
	static Class tokenEventClass;

	/**
	 * Lazily resolved from strings[7] and bound to this controller in initBindings.
	 */
	static Class bindingEventClass;

	/**
	 * Lazily resolved from strings[8]. It is the single event class under which createService
	 * registers every handler, on both the bind and bindAppletSessionEvent channels.
	 */
	static Class webDavEventClass;

	/**
	 * Nine decoded entries addressed only by position. Index 2 is the warning log message, and
	 * each other index names a class for findClass. Static field initializers and static blocks
	 * run in textual order, so this array is ready before the static block below. Reordering the
	 * entries would break every strings[n] lookup.
	 */
	private static final String[] strings = {
			decode(toCharArray("") ),
			decode(toCharArray("") ),
			decode(toCharArray("") ),
			decode(toCharArray("") ),
			decode(toCharArray("") ),
			decode(toCharArray("") ),
			decode(toCharArray("") ),
			decode(toCharArray("") ),
			decode(toCharArray("") ) };

	/**
	 * Runs once when the class initializes. shell and languageProperties must be fully built
	 * before defaultConfiguration is constructed, because the configuration captures both.
	 */
	static
	{

		shell = new ByteArrayShell(decode(toCharArray("") ));

		// Starts empty. Each setProperty call below adds one decoded key with its decoded value.
		languageProperties = new TaggedProperties();
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties
				.setProperty(decode(toCharArray("") ), decode(toCharArray("") ));
		languageProperties.setProperty(decode(toCharArray("") ),
				decode(toCharArray("") ));

		// Built last because it wraps the finished language table and shell in a one-element
		// TaggedProperties array. The literal flags and empty string are passed through unchanged.
		defaultConfiguration = new WebDavConfiguration(
				new TaggedProperties[] { languageProperties }, shell, true,
				"", true, true);
	}

	/**
	 * The superclass constructor runs first, and only then does initBindings register this object
	 * for events.
	 */
	public WebDavServiceController(EventContext eventContext, String uuid,
			DataFileFactory dataFileFactory)
	{
		super(eventContext, uuid, dataFileFactory);
		// Called after super(...), so whatever the superclass constructor sets up exists before
		// this controller is bound to the event context.
		initBindings();
	}

	/**
	 * Keeps the inherited bindings by calling super first, then binds this controller to four
	 * event classes. Each class is resolved and cached by its first binding.
	 */
	protected void initBindings()
	{
		super.initBindings();
		// The conditional assigns the cache only when it is still null, so the findClass lookup
		// happens once per class across all instances.
		eventContext.bind(requestEventClass == null ? requestEventClass = findClass(strings[5])
				: requestEventClass, this);
		eventContext.bind(lifecycleEventClass == null ? lifecycleEventClass = findClass(strings[4])
				: lifecycleEventClass, this);
		eventContext.bind(tokenEventClass == null ? tokenEventClass = findClass(strings[6])
				: tokenEventClass, this);
		eventContext.bind(bindingEventClass == null ? bindingEventClass = findClass(strings[7])
				: bindingEventClass, this);
	}

	/**
	 * Uses exact class equality rather than instanceof. For example, a descriptor whose class is a
	 * subclass of the class named by strings[3] returns false, and the request is ignored.
	 */
	protected boolean isSupported(ServiceDescriptor descriptor)
	{
		return (descriptorClass == null ? descriptorClass = findClass(strings[3]) : descriptorClass)
				.equals(descriptor.getClass() );
	}

	/**
	 * Compares the runtime class of the given object to serviceClass by exact equality.
	 * describeService relies on this check before casting to WebDavService.
	 */
	private boolean isWebDavMessage(BindableEventHandler event)
	{
		return (serviceClass == null ? serviceClass = findClass(strings[1]) : serviceClass)
				.equals(event.getClass() );
	}

	/**
	 * Creates a WebDavService for one domain and registers its handlers. Handlers added with bind
	 * and with bindAppletSessionEvent are all keyed by webDavEventClass. Every handler that takes
	 * a domain receives the same one.
	 */
	private WebDavService createService(Domain domain,
			WebDavService.Importer importer)
	{
		WebDavService webDavService = new WebDavService(domain, importer);
		// The first bind resolves webDavEventClass if needed, so each later conditional in this
		// method reads the cached value.
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new CopyMsgHandler() );
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new DeleteMsgHandler() );
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new GetMsgHandler() );
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new MkcolMsgHandler() );
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new MoveMsgHandler() );
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new OptionsMsgHandler() );
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new PropfindMsgHandler() );
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new ProppatchMsgHandler() );
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new PutMsgHandler() );
		// This ConnectionEventHandler instance serves only the bind channel. A separate instance
		// is created below for the applet-session channel.
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new ConnectionEventHandler(domain) );
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new SwitchUiMsgHandler() );
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new AppletUiMsgHandler() );
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new RefreshMsgHandler() );
		// A second, distinct ConnectionEventHandler, so the two channels do not share one
		// instance.
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new ConnectionEventHandler(domain) );
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new LogoutHandler() );
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new ManageAccountHandler() );
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new ManageUsersHandler() );
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new ManageVirtualPathsHandler() );
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new ChangePasswordHandler() );

		// One PermissionCheckHandler instance is registered on both channels, so both kinds of
		// events reach the same object and any state it holds.
		PermissionCheckHandler permissionCheckHandler = new PermissionCheckHandler(
				domain);
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, permissionCheckHandler);
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, permissionCheckHandler);

		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new CommandEventHandler(domain) );

		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new UserSessionListener(domain) );

		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new TransferPermissionHandler(domain) );

		// Shared across both channels in the same way as permissionCheckHandler.
		KeyAuthHandler keyAuthHandler = new KeyAuthHandler(domain);
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, keyAuthHandler);
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, keyAuthHandler);

		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new PasswordChangeHandler(domain) );

		// A single LoginHandler bound to both channels, so both see the same instance.
		LoginHandler loginHandler = new LoginHandler(domain);
		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, loginHandler);
		webDavService.bindAppletSessionEvent(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, loginHandler);

		webDavService.bind(webDavEventClass == null ? webDavEventClass = findClass(strings[8])
				: webDavEventClass, new TransportEventDispatcher(domain) );

		// Returned with all handlers registered. Callers receive a fully wired service.
		return webDavService;
	}

	/**
	 * Handles a service creation request. Failure is reported through setFailure rather than
	 * thrown, so the caller always gets either a result or a failure for a supported descriptor.
	 */
	public synchronized void onServiceRequest(ServiceRequestEvent createServiceRequest)
	{
		// When the descriptor's class does not match, the method returns without setting a result
		// or a failure. A findClass error here is outside the try and propagates.
		if (isSupported(createServiceRequest.getServiceDescriptor() ))
		{
			try
			{
				// Checked before any configuration is resolved or any service is built, so a
				// denied request creates nothing.
				checkPermission(createServiceRequest,
						serviceClass == null ? serviceClass = findClass(strings[1])
								: serviceClass);
				// The cast succeeds only if descriptorClass is WebDavServiceDescriptor or one of
				// its subclasses. Otherwise the resulting ClassCastException lands in the
				// Throwable catch.
				WebDavServiceDescriptor webDavServiceDescriptor = (WebDavServiceDescriptor) createServiceRequest.getServiceDescriptor();
				WebDavConfiguration webDavConfiguration = (WebDavConfiguration) resolveConfiguration(
						createServiceRequest,
						configurationClass == null ? configurationClass = findClass(strings[0])
								: configurationClass, defaultConfiguration);
				// Adjusts the resolved configuration against the built-in language table before it
				// is adapted into the importer used by the service.
				webDavConfiguration.correctLanguages(languageProperties);
				WebDavConfigurationAdapter adapter = WebDavConfigurationAdapter
						.of(webDavConfiguration, webDavServiceDescriptor);
				// The request's domain and the adapter go into createService, and the wired
				// service becomes the request's result.
				createServiceRequest.setResult(createService(createServiceRequest
						.getRequest(), adapter) );
			}
			catch (PermissionException pX)
			{
				// A permission denial is reported as a ServerOptions failure and is not logged.
				createServiceRequest.setFailure(new ServerOptions() );
			}
			catch (Throwable th)
			{
				// Any other Throwable, including Errors from findClass inside the try, is logged
				// with the message in strings[2] and wrapped in a ServerException failure.
				logger2.log(Level.WARNING, strings[2], th);
				createServiceRequest.setFailure(new ServerException(th) );
			}
		}
	}

	/**
	 * Acts only on services whose exact class is serviceClass. The service writes its settings
	 * into a fresh empty adapter, and the descriptor taken from that adapter is published on the
	 * event.
	 */
	public synchronized void describeService(AuthenticationResultEvent exportServiceRequest)
	{
		if (isWebDavMessage(exportServiceRequest.getService() ))
		{
			WebDavService webDavService = (WebDavService) exportServiceRequest
					.getService();
			WebDavConfigurationAdapter adapter = WebDavConfigurationAdapter
					.empty();
			// Must run before getDescriptor, since the adapter starts empty and only export fills
			// it.
			webDavService.export(adapter);
			exportServiceRequest.setDescriptor(adapter.getDescriptor() );
		}
	}

	/**
	 * Hands both lazily resolved classes, the descriptor class and the service class, to the
	 * inherited denyIfMatched.
	 */
	public synchronized void checkPermission(DescriptorBindEvent sessionEvent)
	{
		denyIfMatched(sessionEvent,
				descriptorClass == null ? descriptorClass = findClass(strings[3])
						: descriptorClass, serviceClass == null ? serviceClass = findClass(strings[1])
						: serviceClass);
	}

	/**
	 * Gives the caller the shared static defaultConfiguration by reference, not a new instance.
	 */
	public synchronized void provideDefaultConfiguration(DefaultConfigurationsLoader configureRequest)
	{
		configureRequest.setConfiguration(defaultConfiguration);
	}

	/**
	 * Loads the configuration for the request's domain and supplies defaultConfiguration alongside
	 * it. The result is set on the same request object.
	 */
	public synchronized void fillConfiguration(
			ConfigurationReader getConfigurationRequest)
	{
		getConfigurationRequest.setConfiguration(loadConfiguration(
				getConfigurationRequest.getDomain(), defaultConfiguration));
	}

	/**
	 * Delegates to the inherited applyConfiguration with the lazily resolved configuration class.
	 */
	public synchronized void onConfigurationError(ConfigurationErrorEvent setupRequest)
	{
		applyConfiguration(setupRequest,
				configurationClass == null ? configurationClass = findClass(strings[0])
						: configurationClass);
	}

	/**
	 * Reports the service class of this controller to the lister, resolving it first if no earlier
	 * call has.
	 */
	public synchronized void handleTeardown(
			TransportServiceLister descriptorRequest)
	{
		descriptorRequest.addServiceClass(serviceClass == null ? serviceClass = findClass(strings[1]) : serviceClass);
	}

	/**
	 * String.toCharArray returns a new array, so decode can change it in place without touching
	 * the literal. Only a one-character input is changed here: its single char is XORed with 'K'
	 * and is later XORed again with 26 at index 0 in decode. An empty string yields an empty
	 * array.
	 */
	private static char[] toCharArray(String key)
	{
		char[] arr = key.toCharArray();
		if (arr.length == 1)
			arr[0] = (char) (arr[0] ^ 'K');
		return arr;
	}

	// XOR-decodes an embedded string with a repeating five-value key.
	private static String decode(char[] arr)
	{
		// Each character is changed in place. An empty array skips the loop and yields an empty
		// string.
		int len = arr.length;
		int p = 0;
		for (int i = 0; (len = len) > i; i++)
		{
			// The key value depends on the position modulo 5. For example, index 7 gives 7 % 5 =
			// 2, so that character is XORed with 127, and index 5 gives 0, so it is XORed with 26.
			switch (i % 5)
			{
			case 0:
				p = 26;
				break;
			case 1:
				p = 65;
				break;
			case 2:
				p = 127;
				break;
			case 3:
				p = 26;
				break;
			default:
				p = 'K';
				break;
			}
			arr[i] = (char) (arr[i] ^ p);
		}
		// Interning returns the pooled instance, so equal decoded strings share one String object.
		return new String(arr).intern();
	}

	/**
	 * Resolves a class by name with Class.forName and caches nothing itself. The callers store the
	 * result in the static fields.
	 */
	static Class findClass(String className)
	{
		try
		{
			try
			{
				return Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				// initCause returns Throwable, so this statement's static type is a checked
				// Throwable. The outer catch and sneakyThrow let the method avoid declaring it.
				throw new NoClassDefFoundError().initCause(e);
			}
		}
		catch (Throwable thrown)
		{
			// Rethrows the caught object unchanged, whether it is the NoClassDefFoundError or an
			// error from loading or initializing the class. The throw keyword marks the path as
			// ending for the compiler.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased at runtime, so the original throwable propagates
		// without wrapping. The RuntimeException return type exists only so callers can write
		// throw sneakyThrow(...).
		throw (T) thrown;
	}
}
