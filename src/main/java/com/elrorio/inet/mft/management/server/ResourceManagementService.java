/*
 * Manages resource services: it creates them from matching descriptors, describes existing ones,
 * and handles store and delete messages sent over sessions. onServiceRequest and describeService
 * follow the same checked-create and export pattern used for the other services. For each source
 * event, the session binds this instance as a listener and registers assemblers for the two
 * message types. Store and delete both look up the target domain by name, fire a request on it,
 * save its descriptor and answer the sender. Class objects are resolved from decoded names and
 * cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.resources.AddResourceRequest;
import com.elrorio.inet.mft.resources.DeleteResourceRequest;
import com.elrorio.inet.mft.resources.ResourceService;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class ResourceManagementService extends ServerHandlerBase implements CommandEventHandler2, StoreResourceMsg.Handler, DeleteResourceMsg.Handler {

	/**
	 * Index 0 is the delete error text and 7 the store error text. Indexes 1, 2 and 3 name the
	 * service, descriptor and listener classes, 4 is the creation warning, and 5 and 6 name the
	 * session listener classes.
	 */
	private static final String[] strings;
	/**
	 * One shared pair of assemblers, for the store and delete messages, is registered with every
	 * session.
	 */
	protected static final ManagerMsgAssembler[] messageAssemblers;
	static Class serviceClass;
	static Class descriptorClass;
	static Class firstSessionListenerClass;
	static Class secondSessionListenerClass;
	static Class listenerClass;


static { 
	
  strings = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
		  decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

  messageAssemblers = new ManagerMsgAssembler[] { new StoreResourceMsg.Assembler(),
		  new DeleteResourceMsg.Assembler() };
}

	public ResourceManagementService(EventContext eventContext, String messageBundle, DataFileFactory resourceLoader) {
		super(eventContext, messageBundle, resourceLoader);
		initBindings();
	}

	public synchronized void onServiceRequest(ServiceRequestEvent event) {
		if (!isSupported(event.getServiceDescriptor()))
			return;

		try {
			// Permission is checked before the cast and the construction of the service. Denial
			// sets a ServerOptions failure; other Throwables are logged and wrapped.
			checkPermission(event, serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass);

			ResourceServiceDescriptor descriptor = (ResourceServiceDescriptor) event.getServiceDescriptor();
			ResourceService service = new ResourceService(event.getRequest(), descriptor);
			event.setResult(service);
		} catch (PermissionException x) {
			event.setFailure(new ServerOptions());
		} catch (Throwable x) {
			logger2.log(Level.WARNING, strings[4], x);
			event.setFailure(new ServerException(x));
		}
	}

	public synchronized void describeService(AuthenticationResultEvent event) {
		if (!isMessageOfType(event.getService()))
			return;

		ResourceService resourceService = (ResourceService) event.getService();
		ResourceServiceDescriptor descriptor = new ResourceServiceDescriptor();
		// The service writes its state into the fresh descriptor that the event returns.
		resourceService.export(descriptor);
		event.setDescriptor(descriptor);
    }

	public synchronized void checkPermission(DescriptorBindEvent event) {
		denyIfMatched(
				event,
				descriptorClass == null ? (descriptorClass = classForName(strings[2])) : descriptorClass,
				serviceClass == null ? (serviceClass = classForName(strings[1])) : serviceClass);
	}

    /**
     * Both session bindings and the assembler registration are repeated for each source event on
     * that event's own session.
     */
    public synchronized void handle(SourceEvent event) {
        Session session = event.getSession();
        session.bind(firstSessionListenerClass == null ? (firstSessionListenerClass = classForName(strings[5])) : firstSessionListenerClass, this);
        session.bind(secondSessionListenerClass == null ? (secondSessionListenerClass = classForName(strings[6])) : secondSessionListenerClass, this);
        registerAssemblers(session, messageAssemblers);
    }
    
    public synchronized void handle(StoreResourceMsg message) {
        try {

            Domain domain = getService(message.getDomainName());
            AddResourceRequest request = new AddResourceRequest(domain, message.getDescriptor());
            // The add request fires before the descriptor is saved, so the saved descriptor
            // includes the new resource; if firing throws, neither the save nor the OK reply
            // happens.
            request.fire();

            saveDescriptor(domain, serviceClass == null ? (serviceClass = classForName(strings[1]))
                    : serviceClass);

            sendOk(message.getSession(), message.getId());
        } catch (DomainNotFoundException x) {
            sendEmptyError(message.getSession(), message.getId());
        } catch (Exception x) {
            sendError(message.getSession(), message.getId(), strings[7], x);
        } finally {
            // The message is marked handled on every path, even when a non-Exception Throwable
            // escapes.
            message.setHandled();
        }
    }

    public synchronized void handle(DeleteResourceMsg message) {
        try {

            Domain domain = getService(message.getDomainName());
            
            DeleteResourceRequest request = new DeleteResourceRequest(domain, message.getResourceName());
            request.fire();

            saveDescriptor(domain, serviceClass == null ? (serviceClass = classForName(strings[1]))
                    : serviceClass);

            sendOk(message.getSession(), message.getId());
        } catch (DomainNotFoundException x) {
            sendEmptyError(message.getSession(), message.getId());
        } catch (Exception x) {
            // Failures here carry the delete message, and the same empty-error rule applies when
            // the domain is unknown.
            sendError(message.getSession(), message.getId(), strings[0], x);
        } finally {
            message.setHandled();
        }
    }

	protected void initBindings() {
		super.initBindings();
		eventContext.bind(
				listenerClass == null ? (listenerClass = classForName(strings[3])) : listenerClass, this);
	}

	protected boolean isSupported(ServiceDescriptor descriptor) {
		return (descriptorClass == null ? (descriptorClass = classForName(strings[2]))
				: descriptorClass).equals(descriptor.getClass());
	}

	private boolean isMessageOfType(BindableEventHandler message) {
		return (serviceClass == null ? (serviceClass = classForName(strings[1]))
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
		if (chars.length == 1)
			chars[0] ^= 0x42;
		return chars;
	}

	// Reverses the XOR masking of the string constants with a five-value key cycle.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 83;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 55;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 66;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
