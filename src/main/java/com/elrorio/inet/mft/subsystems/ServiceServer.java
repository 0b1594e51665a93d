/*
 * Builds AuthenticationSubsystem instances from ServiceSettings descriptors and reports their
 * settings back. It follows the same request, describe and permission pattern as PamServiceServer,
 * but it also passes the constructor's tlsOnlyMode flag into every ServiceConfigAdapter it
 * creates. The Class objects used for exact-class matching are looked up by name once and cached
 * in static fields.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.DescriptorBindEvent;
import com.elrorio.inet.mft.management.server.AuthenticationResultEvent;
import com.elrorio.inet.mft.management.server.ServerException;
import com.elrorio.inet.mft.management.server.ServerHandlerBase;
import com.elrorio.inet.mft.management.server.ServerOptions;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ServiceServer extends ServerHandlerBase {
	public ServiceServer(EventContext eventContext, String myGroupName, DataFileFactory dfFactory, boolean tlsOnlyMode) {
		super(eventContext, myGroupName, dfFactory);
		// Stored before initBindings runs, so it is already set when the first event can arrive.
		enabled = tlsOnlyMode;
		initBindings();
	}

	/**
	 * Returns without changing the event when the descriptor is not of the handled type. A
	 * permission failure becomes ServerOptions; any other Throwable, including one from creating
	 * the adapter or the subsystem, is logged at WARNING and wrapped in a ServerException.
	 */
	public synchronized void onServiceRequest(ServiceRequestEvent event) {
		ServiceConfigAdapter ctxt;
		AuthenticationSubsystem service;
		ServiceDescriptor descr = event.getServiceDescriptor();

		if (!isSupported(descr))
			return;
		try {
			checkPermission(event, ((requestClass == null ? (requestClass = truncateMessage(strings[0])) : requestClass)));
			// The cast relies on the descriptor having passed isSupported.
			ctxt = ServiceConfigAdapter.create((ServiceSettings)descr, enabled);
			service = new AuthenticationSubsystem(event.getRequest(), ctxt);
			event.setResult(service);
		} catch (PermissionException ex) {
			event.setFailure(new ServerOptions());
		} catch (Throwable e) {
			logger2.log(Level.WARNING, strings[1], e);
			event.setFailure(new ServerException(e));
		}
	}

	public synchronized void describeService(AuthenticationResultEvent ev) {
		AuthenticationSubsystem service;
		ServiceConfigAdapter sc;

		if (!isOwnService(ev.getService()))
			return;
		service = ((AuthenticationSubsystem)ev.getService());
		// Fresh defaults are filled from the running subsystem's state, and the resulting settings
		// become the event's descriptor.
		sc = ServiceConfigAdapter.createDefault();
		service.fillStatus(sc);
		ev.setDescriptor(sc.getSettings());
	}

	public void checkPermission(DescriptorBindEvent ev) {
		denyIfMatched(ev, ((descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass)), ((requestClass == null ? (requestClass = truncateMessage(strings[0])) : requestClass)));
	}

	protected boolean isSupported(ServiceDescriptor descriptor) {
		// Exact class comparison, so subclasses of the descriptor type are not accepted.
		return (descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass).equals(descriptor.getClass());
	}

	private boolean isOwnService(BindableEventHandler handler) {
		// Matches only instances whose runtime class equals the cached request class exactly.
		return (requestClass == null ? (requestClass = truncateMessage(strings[0])) : requestClass).equals(handler.getClass());
	}

	/**
	 * Fixed at construction and passed into each adapter that onServiceRequest creates.
	 */
	private final boolean enabled;

	/**
	 * Resolved from strings[0] on first use and shared by all instances.
	 */
	static Class requestClass;

	static Class descriptorClass;

	/**
	 * Turns a missing class into NoClassDefFoundError with the original exception as its cause.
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
            chars[0] = (char) (chars[0] ^ 30);
        return chars;
    }

    private static String xorDecode(char[] chars) {
        Integer len = chars.length;
        // Each character is XORed with one of five keys picked by its index modulo five; the
        // result is interned.
        for (int i = 0; i < len; i++)
            chars[i] ^= (char) (i % 5 == 0 ? 19 :
                                i % 5 == 1 ? 122 :
                                i % 5 == 2 ? 78 :
                                i % 5 == 3 ? 48 : 30);
        return new String(chars).intern();
    }

    /**
     * Index 0 is the service class name, 1 the failure log message and 2 the descriptor class
     * name.
     */
    private static final String[] strings = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
    };
}
