/*
 * Builds database-backed authentication handlers when a matching service request arrives on the
 * event context, and turns existing handlers back into descriptors. The constructor binds the
 * instance as a listener. onServiceRequest checks permission and then wraps the descriptor in an
 * adapter that configures a new DatabaseAuthHandler. describeService goes the other way: the
 * handler fills a fresh adapter, and that adapter's descriptor is returned. The Class objects
 * named by the decoded strings are resolved on first use and shared through static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.DatabaseAuthHandler;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DBAccessAuthenticationService extends ServerHandlerBase implements AuthenticationListener {

	/**
	 * Index 0 names the listener class bound in initBindings, 1 the service class and 2 the
	 * descriptor class; index 3 is the warning logged when building a handler fails.
	 */
	private static final String[] strings;
	/**
	 * These fields stay null until an expression first needs them; classForName then fills them,
	 * and every instance reuses the stored value.
	 */
	static Class listenerClass;
	static Class serviceClass;
	static Class descriptorClass;


static { 
	
  strings = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
}

	public DBAccessAuthenticationService(EventContext eventContext, String messageBundle, DataFileFactory resourceLoader) {
		super(eventContext, messageBundle, resourceLoader);
		initBindings();
	}

	public synchronized void onServiceRequest(ServiceRequestEvent event) {

		// A request is taken only when its descriptor's runtime class equals the cached class;
		// subclasses do not match, and other requests get neither a result nor a failure.
		if (!isSupported(event.getServiceDescriptor()))
			return;

		try {
			// A PermissionException becomes a ServerOptions failure; any other Throwable,
			// including a NoClassDefFoundError from a class lookup, is logged and wrapped in a
			// ServerException.
			checkPermission(event, serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass);

			DbAccessAuthenticationAdapter config = DbAccessAuthenticationAdapter
					.of((DBAccessAuthenticationServiceDescriptor) event.getServiceDescriptor());

			DatabaseAuthHandler auth = new DatabaseAuthHandler(event.getRequest(), config);
			event.setResult(auth);
		} catch (PermissionException x) {
			event.setFailure(new ServerOptions());
		} catch (Throwable x) {
			logger2.log(Level.WARNING, strings[3], x);
			event.setFailure(new ServerException(x));
		}
	}

	public synchronized void describeService(AuthenticationResultEvent event) {

		if (!isMessageOfType(event.getService()))
			return;

		DatabaseAuthHandler auth = (DatabaseAuthHandler) event.getService();
		DbAccessAuthenticationAdapter exporter = DbAccessAuthenticationAdapter.createDefault();
		auth.configure(exporter);

		event.setDescriptor(exporter.getDescriptor());
	}

	public synchronized void checkPermission(DescriptorBindEvent event) {
		denyIfMatched(
				event,
				descriptorClass == null ? (descriptorClass = classForName(strings[2])) : descriptorClass,
				serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass);
	}

	public synchronized void onRegisterRequest(AuthServiceLister event) {
		event.addServiceClass(serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass);
	}

	protected void initBindings() {
		super.initBindings();
		eventContext.bind(
				listenerClass == null ? (listenerClass = classForName(strings[0])) : listenerClass, this);
	}

	protected boolean isSupported(ServiceDescriptor descriptor) {
		return (descriptorClass == null ? (descriptorClass = classForName(strings[2]))
				: descriptorClass).equals(descriptor.getClass());
	}

	private boolean isMessageOfType(BindableEventHandler message) {
		return (serviceClass == null ? (serviceClass = classForName(strings[1]))
				: serviceClass).equals(message.getClass());
	}

     /**
      * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps it as the
      * cause, so lookups can sit inside expressions without a throws clause.
      */
     static Class classForName(final String x1) {
        try {
          return Class.forName(x1);
        }
        catch(ClassNotFoundException x) {
          throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
     }

	/**
	 * Only a one-character array is altered, by flipping its char with a fixed mask; arrays of any
	 * other length are returned unchanged.
	 */
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x21;
		return chars;
	}

	// Reverses the XOR masking of the string constants with a five-value key cycle.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 38;
				break;
			case 1:
				key = 122;
				break;
			case 2:
				key = 60;
				break;
			case 3:
				key = 112;
				break;
			default:
				key = 33;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
