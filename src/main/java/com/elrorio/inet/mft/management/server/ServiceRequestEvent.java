/*
 * Carries a service request (a domain, a service descriptor, configurations and a synchronous
 * flag) to ServiceRequestHandler instances and collects their outcome. A handler either supplies a
 * BindableEventHandler through setResult or a ServerException through setFailure, and each of
 * these marks the event handled. execute runs the handlers, then throws if nothing marked the
 * event handled or if a failure was recorded. Otherwise it returns the event, so the caller can
 * read getResult.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceRequestEvent extends Event {

    private final Domain request;
    private final ServiceDescriptor serviceDescriptor;
    private final Configuration[] configurations;
    private final boolean synchronous;
    /**
     * Stays null until a handler calls setResult; a later call overwrites an earlier result.
     */
    private BindableEventHandler result;
    /**
     * Set only through setFailure and rethrown as it is by execute, not wrapped.
     */
    private ServerException failure;
    public static int instanceCount;

    public ServiceRequestEvent(EventContext context, Domain request, ServiceDescriptor serviceDescriptor,
      Configuration[] configurations, boolean synchronous) {
        super(context);

        Assert.notNull(request);
        this.request = request;

        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;

        Assert.notNull(configurations);
        this.configurations = configurations;

        this.synchronous = synchronous;
    }

    public Domain getRequest() {
        return request;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public Configuration getConfiguration(Class configurationClass) {
        return (Configuration)(new ObjectFinder(new ClassEqualityCriterion(configurationClass))).find(configurations);
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public BindableEventHandler getResult() {
        return result;
    }

    public void setResult(BindableEventHandler result) {
        Assert.notNull(result);
        this.result = result;
        setHandled();
    }

    public void setFailure(ServerException failure) {
        Assert.notNull(failure);
        this.failure = failure;
        setHandled();
    }

    /**
     * The handled check comes before the failure check. Because setFailure also marks the event
     * handled, a recorded failure passes the first check and is thrown by the second. With no
     * handling at all, the message is noResultMessage followed by the descriptor's string form.
     */
    public ServiceRequestEvent execute() throws ServerException {
        iterateHandlers();

        if (!handled) {
            throw new ServerException(noResultMessage + serviceDescriptor);
        }

        if (failure != null) {
            throw failure;
        }

        return this;
    }

    /**
     * Every handler given to this event must be a ServiceRequestHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceRequestHandler)handler).onServiceRequest(this);
    }

	/**
	 * Computed once during class initialization and read only by execute.
	 */
	private static final String noResultMessage = xorDecode(toXorChars(""));
	
	
	/**
	 * Only a one-character input is changed, xored with 59 here and then with 44 in xorDecode;
	 * empty and longer inputs are returned as fresh unchanged copies.
	 */
	private static char[] toXorChars(String s) {
		char[] data = s.toCharArray();
		if (data.length == 1) {
			 data[0] = (char) (data[0] ^ 50);
			}
			return data;
	}
	
	/**
	 * Each character is xored in place with a key picked by its index modulo 5; for example, index
	 * 6 gives 6 % 5 = 1 and so key 110. The result is interned.
	 */
	private static String xorDecode(char[] data) {
		for (int i = 0, len = data.length; i < len; i++) {
			data[i] = (char) (data[i] ^ (switch (i % 5) {
					 case 0 -> 44;
					 case 1 -> 110;
					 case 2 -> 1;
					 case 3 -> 101;
					 default -> 50;
			}));
		}
		return new String(data).intern();
	}
}
