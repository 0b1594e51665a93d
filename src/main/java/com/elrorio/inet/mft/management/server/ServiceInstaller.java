/*
 * Starts one service per non-null descriptor in a domain and keeps the started services in a list
 * that getServices returns directly. Each service is created through a ServiceRequestEvent and
 * then confirmed by completing a ServiceRequestEvent2.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.ArrayList;
import java.util.List;

public class ServiceInstaller {

	private final EventContext context;
	private final Domain domain;
	private final List services;

	public ServiceInstaller(EventContext context, Domain domain) {
		Assert.notNull(context);
		this.context = context;
		Assert.notNull(domain);
		this.domain = domain;
		services = new ArrayList();
	}

	public List getServices() {
		return services;
	}

	public void startServices(ServiceDescriptor[] descriptors,
			Configuration[] globals) throws ServerException, ServiceRequestException {
        int breakFlag = ControlFlags.loopBreakFlag;
		// The list is cleared first, so it only holds services from the latest call.
		services.clear();
		int i = 0;
		for (; i < descriptors.length; i++)
		{
            ServiceDescriptor descriptor = descriptors[i];
			if (descriptor != null) {
	            BindableEventHandler service = new ServiceRequestEvent(
						context, domain, descriptor, globals, true).execute().getResult();
				try {
					new ServiceRequestEvent2(context, domain,
							descriptor).complete();
					services.add(service);
				} catch (ServiceRequestException x) {
					// A service whose completion fails is destroyed before the exception is
					// rethrown; services started earlier stay in the list.
					service.destroy();
					throw x;
				}
			}
            // The flag is read once before the loop, and when it is nonzero only the first
            // descriptor is processed.
            if (breakFlag != 0) break;
		}
	}
}
