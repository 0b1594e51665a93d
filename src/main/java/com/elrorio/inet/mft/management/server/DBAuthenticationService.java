/*
 * Creates pooled database authentication handlers from matching service descriptors and exports
 * their settings back into descriptors on request. A service request is accepted only for the
 * exact descriptor class; it is permission-checked, and a PooledDatabaseAuthHandler is then built
 * from a wrapper around the descriptor. describeService asks an existing handler to export its
 * configuration into a newly created wrapper. Lookups of classes named by decoded strings are
 * cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.PooledDatabaseAuthHandler;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DBAuthenticationService extends ServerHandlerBase implements AuthenticationListener {

	/**
	 * Index 0 names the service class, 1 the descriptor class and 2 the listener class; index 3 is
	 * the message logged on an unexpected failure.
	 */
	private static final String[] strings;
	static Class serviceClass;
	static Class descriptorClass;
	static Class listenerClass;


static { 
	
  strings = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}

	public DBAuthenticationService(EventContext event, String messageBundle, DataFileFactory resourceLoader) {
		super(event, messageBundle, resourceLoader);
		initBindings();
	}

	public synchronized void onServiceRequest(ServiceRequestEvent createRequest) {

		if (!isSupported(createRequest.getServiceDescriptor()))
			return;

		try {
			// The permission check runs before the descriptor is cast or wrapped, so a denied
			// request never builds a handler. Denial yields a ServerOptions failure, and any other
			// Throwable yields a logged ServerException.
			checkPermission(createRequest, serviceClass == null ? (serviceClass = classForName(strings[0])) : serviceClass);

			DbAuthenticationServiceWrapper config = DbAuthenticationServiceWrapper
					.of((DBAuthenticationServiceDescriptor) createRequest.getServiceDescriptor());

			PooledDatabaseAuthHandler auth = new PooledDatabaseAuthHandler(createRequest.getRequest(), config);
			createRequest.setResult(auth);
		} catch (PermissionException x) {
			createRequest.setFailure(new ServerOptions());
		} catch (Throwable x) {
			logger2.log(Level.WARNING, strings[3], x);
			createRequest.setFailure(new ServerException(x));
		}
	}

	public synchronized void describeService(AuthenticationResultEvent queryRequest) {

		// The service's runtime class must equal the cached service class exactly; otherwise the
		// event is left as it arrived.
		if (!isMessageOfType(queryRequest.getService()))
			return;

		PooledDatabaseAuthHandler auth = (PooledDatabaseAuthHandler) queryRequest.getService();
		DbAuthenticationServiceWrapper exporter = DbAuthenticationServiceWrapper.create();
		// The handler writes its live settings into the wrapper, whose descriptor becomes the
		// event's answer.
		auth.exportConfig(exporter);

		queryRequest.setDescriptor(exporter.getDescriptor());
	}

	public synchronized void checkPermission(DescriptorBindEvent event) {
		denyIfMatched(
				event,
				descriptorClass == null ? (descriptorClass = classForName(strings[1])) : descriptorClass,
				serviceClass == null ? (serviceClass = classForName(strings[0])) : serviceClass);
	}

	public synchronized void onRegisterRequest(AuthServiceLister registeredPermissionEvent) {
		// Adds this service's class to the lister, resolving and caching it on first use.
		registeredPermissionEvent.addServiceClass(serviceClass == null ? (serviceClass = classForName(strings[0])) : serviceClass);
	}

	protected void initBindings() {
		super.initBindings();
		eventContext.bind(
				listenerClass == null ? (listenerClass = classForName(strings[2])) : listenerClass, this);
	}

	protected boolean isSupported(ServiceDescriptor descriptor) {
		return (descriptorClass == null ? (descriptorClass = classForName(strings[1]))
				: descriptorClass).equals(descriptor.getClass());
	}

	private boolean isMessageOfType(BindableEventHandler message) {
		return (serviceClass == null ? (serviceClass = classForName(strings[0]))
				: serviceClass).equals(message.getClass());
	}

     static Class classForName(final String x1) {
        try {
          return Class.forName(x1);
        }
        catch(ClassNotFoundException x) {
          throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
     }

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		// A single-character array has its char flipped with a fixed mask; longer and empty arrays
		// pass through untouched.
		if (chars.length == 1)
			chars[0] ^= 0x78;
		return chars;
	}

	// Reverses the XOR masking of the string constants with a five-value key cycle.
	private static String decode(char[] chars) {
		// The key repeats every five positions, so index 7 gets the third key because 7 % 5 is 2.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 70;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 120;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
