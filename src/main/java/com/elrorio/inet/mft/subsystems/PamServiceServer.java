/*
 * Creates and describes PAM services in answer to management events. onServiceRequest accepts only
 * a descriptor whose class matches exactly, checks permission, converts the descriptor to settings
 * and sets a new PamService as the request's result. describeService works the other way: it fills
 * fresh default settings from a live service and returns their descriptor. The constructor binds
 * the handler through initBindings, so it receives events from then on. The Class objects used for
 * matching are resolved by name on first use and cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AuthServiceLister;
import com.elrorio.inet.mft.management.server.DescriptorBindEvent;
import com.elrorio.inet.mft.management.server.AuthenticationListener;
import com.elrorio.inet.mft.management.server.AuthenticationResultEvent;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServerHandlerBase;
import com.elrorio.inet.mft.management.server.ServerOptions;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class PamServiceServer extends ServerHandlerBase implements AuthenticationListener {

	public PamServiceServer(EventContext eventContext, String dataFileName, DataFileFactory dfFactory) {
		super(eventContext, dataFileName, dfFactory);
		initBindings();
	}

	/**
	 * Returns early for other descriptor types, leaving the event for other handlers. A
	 * PermissionException gives a ServerOptions failure; any other Throwable, including one thrown
	 * by the PamService constructor, is logged at WARNING and wrapped in a ServerException.
	 */
	public synchronized void onServiceRequest(ServiceRequestEvent event) {
		PamService service;
		PamServiceSettings settings;
		ServiceDescriptor descr = event.getServiceDescriptor();

		if (!isSupported(descr))
			return;
		try {
			checkPermission(event, ((serviceClass == null ? (serviceClass = truncateMessage(strings[0])) : serviceClass)));
			// The cast relies on the descriptor having passed isSupported.
			settings = PamServiceSettings.of((PamAuthenticationServiceDescriptor)descr);
			service = new PamService(event.getRequest(), settings);
			event.setResult(service);
		} catch (PermissionException ex) {
			event.setFailure(new ServerOptions());
		} catch (Throwable e) {
			logger2.log(Level.WARNING, strings[3], e);
			event.setFailure(new ServerException(e));
		}
	}

	public synchronized void describeService(AuthenticationResultEvent ev) {
		PamService service;
		PamServiceSettings settings;

        // Returns without setting a descriptor when the service is not of the cached service
        // class; the test is exact class equality, so subclasses do not match.
        if (!isOwnService(ev.getService()))
			return;
        service = ((PamService)ev.getService());
        // configure writes only the debug flag and the account template, so every other setting
        // keeps its default value.
        settings = PamServiceSettings.newDefault();
        service.configure(settings);
        ev.setDescriptor(settings.getDescriptor());
    }

	public synchronized void checkPermission(DescriptorBindEvent ev) {
		denyIfMatched(ev, ((descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass)), ((serviceClass == null ? (serviceClass = truncateMessage(strings[0])) : serviceClass)));
	}

	public synchronized void onRegisterRequest(AuthServiceLister lister) {
		// Adds the cached service class to the lister, resolving it on first use.
		lister.addServiceClass(((serviceClass == null ? (serviceClass = truncateMessage(strings[0])) : serviceClass)));
	}

	protected void initBindings() {
    	// Base bindings are made first; then this handler is bound for one more event class.
    	super.initBindings();
    	eventContext.bind(((listenerClass == null ? (listenerClass = truncateMessage(strings[1])) : listenerClass)), this);
    }

	protected boolean isSupported(ServiceDescriptor descriptor) {
		// Exact class comparison, so a subclass of the descriptor type is not supported.
		return (descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass).equals(descriptor.getClass());
	}

	private boolean isOwnService(BindableEventHandler handler) {
		return (serviceClass == null ? (serviceClass = truncateMessage(strings[0])) : serviceClass).equals(handler.getClass());
	}

    static Class serviceClass;

	static Class descriptorClass;

	static Class listenerClass;

	/**
	 * Same lookup as in the service class: a missing class becomes NoClassDefFoundError with the
	 * ClassNotFoundException as its cause.
	 */
	static Class truncateMessage(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
		}
	}

    // XOR-based decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 11);
        return chars;
    }

    private static String xorDecode(char[] chars) {
        Integer len = chars.length;
        // Each character is XORed with one of five keys picked by its index modulo five; the
        // result is interned.
        for (int i = 0; i < len; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 104 :
                                i % 5 == 1 ? 36 :
                                i % 5 == 2 ? 127 :
                                i % 5 == 3 ? 1 : 11);
        return new String(chars).intern();
    }

    /**
     * Index 0 is the service class name, 1 the listener class name, 2 the descriptor class name
     * and 3 the failure log message.
     */
    private static final String[] strings = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
    };
}
