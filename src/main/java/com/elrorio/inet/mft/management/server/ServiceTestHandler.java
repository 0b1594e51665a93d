/*
 * Runs test requests sent by a management client against authentication, datastore, log and
 * resource service descriptors, and answers each with an ok or an error on the session. The
 * constructor binds the start message class to the context. Each new session then gets the four
 * test message classes bound to this handler, plus the shared assemblers. Each authentication,
 * datastore and log test builds a throwaway Domain and starts the described service in it through
 * runService. It then exercises the service and destroys the Domain in a finally block. Class
 * references are loaded lazily from lookupStrings and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.mft.audit.logging.ErrorEvent2;
import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.CreateResourceRequest;
import com.elrorio.util.resources.CreateResourceRequest.CreationException;

import java.util.logging.Level;

public class ServiceTestHandler extends AbstractManagerHandler
    implements CommandEventHandler2, TestAuthenticationServiceMsg.Handler, TestDatastoreServiceMsg.Handler, TestLogServiceMsg.Handler, TestResourceMsg.Handler
{

    /**
     * One assembler for each test message type, in the same static array that every session
     * registers.
     */
    protected static final ManagerMsgAssembler assemblers[] = {
        new TestAuthenticationServiceMsg.Assembler(), new TestDatastoreServiceMsg.Assembler(), new TestLogServiceMsg.Assembler(), new TestResourceMsg.Assembler()
    };
    // Class references are resolved lazily by name
    static Class startMsgClass;
    /**
     * Each stays null until its first lookup and is then shared by all instances and sessions.
     */
    static Class authMsgClass;
    static Class logMsgClass;
    static Class resourceMsgClass;
    static Class datastoreMsgClass;
	private static final String lookupStrings[];

    public ServiceTestHandler(EventContext context)
    {
        super(context);
        logger.log(Level.INFO, lookupStrings[0]);
        // Binding the start message here lets handle(SourceEvent) set up the per-session bindings
        // when a session begins.
        eventContext.bind(startMsgClass == null ? (startMsgClass = loadClass(lookupStrings[1])) : startMsgClass, this);
    }

    public void handle(SourceEvent event)
    {
        Session connection = event.getSource();
        // The four bindings go on the session rather than the shared context, so test messages are
        // handled only for sessions that have begun.
        connection.bind(authMsgClass == null ? (authMsgClass = loadClass(lookupStrings[4])) : authMsgClass, this);
        connection.bind(logMsgClass == null ? (logMsgClass = loadClass(lookupStrings[6])) : logMsgClass, this);
        connection.bind(resourceMsgClass == null ? (resourceMsgClass = loadClass(lookupStrings[3])) : resourceMsgClass, this);
        connection.bind(datastoreMsgClass == null ? (datastoreMsgClass = loadClass(lookupStrings[5])) : datastoreMsgClass, this);
        registerAssemblers(connection, assemblers);
    }

    public void handle(TestAuthenticationServiceMsg msg)
    {
        // A fresh Domain for each test keeps the tested service apart from the running server; the
        // finally block destroys it on every path.
        Domain domain = new Domain("", "");
        try
        {
            // The service is started before the Domain, and a ServerException here reaches the
            // generic Throwable branch and is logged.
            runService(domain, msg.getDescriptor());
            domain.start();
            try
            {
                SessionErrorEvent event = new SessionErrorEvent(domain, msg.getLogin(), msg.getPassword(), false);
                // Dispatches the login and password through the Domain; an AccessDeniedException
                // counts as a failed test and is reported without logging or detail text.
                event.dispatch();
                sendOk(msg.getSession(), msg.getId());
            }
            catch(AccessDeniedException e)
            {
                // The empty second argument leaves the error with no detail text.
                sendError(msg.getSession(), msg.getId(), lookupStrings[10], "");
            }
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, lookupStrings[8], throwable);
            sendError(msg.getSession(), msg.getId(), lookupStrings[2], throwable);
        }
        finally
        {
            domain.destroy();
            // setHandled runs in finally so the message is marked handled whether the test passes,
            // fails or throws.
            msg.setHandled();
        }
    }

    public void handle(TestDatastoreServiceMsg msg)
    {
        Domain domain = new Domain("", "");
        try
        {
            runService(domain, msg.getDescriptor());
            domain.start();
            DatastoreCheck datastoreCheck = new DatastoreCheck(domain);
            // A HandleException from the check gets its own error message without logging, while
            // every other failure is logged and reported as generic.
            datastoreCheck.run();
            sendOk(msg.getSession(), msg.getId());
        }
        catch(HandleException e)
        {
            sendError(msg.getSession(), msg.getId(), lookupStrings[7], e);
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, lookupStrings[8], throwable);
            sendError(msg.getSession(), msg.getId(), lookupStrings[2], throwable);
        }
        finally
        {
            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestLogServiceMsg msg)
    {
        Domain domain = new Domain("", "");
        try
        {
            // Unlike the other service tests, this one starts the Domain before it runs the
            // service.
            domain.start();
            BindableEventHandler handler = runService(domain, msg.getDescriptor());
            ErrorEvent2 event = new ErrorEvent2(domain);
            // Sends one error event through the Domain so the log service under test has something
            // to record.
            event.dispatch();
            sendOk(msg.getSession(), msg.getId());
            // The handler is destroyed only when every step before it succeeds; on failure only
            // the Domain is destroyed.
            handler.destroy();
        }
        catch(HandleException e)
        {
            sendError(msg.getSession(), msg.getId(), lookupStrings[9], e);
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, lookupStrings[8], throwable);
            sendError(msg.getSession(), msg.getId(), lookupStrings[2], throwable);
        }
        finally
        {
            domain.destroy();
            msg.setHandled();
        }
    }

    public void handle(TestResourceMsg msg)
    {
        try
        {
            // This test uses the shared eventContext and no Domain.
            CreateResourceRequest request = new CreateResourceRequest(eventContext, msg.getDescriptor());
            // The resource is closed straight after creation, since the test checks only that it
            // can be created.
            request.fire().getResource().close();
            sendOk(msg.getSession(), msg.getId());
        }
        catch(CreateResourceRequest.CreationException e)
        {
            // Only CreationException is caught here; any other exception still runs setHandled and
            // then propagates to the caller.
            sendError(msg.getSession(), msg.getId(), lookupStrings[2], e);
        }
        finally
        {
            msg.setHandled();
        }
    }

    private BindableEventHandler runService(Domain domain, ServiceDescriptor descriptor)
        throws ServerException
    {
        // Requests the service with an empty Configuration array and false as the last flag, and
        // execute() then returns the event with its result.
        ServiceRequestEvent event = new ServiceRequestEvent(eventContext, domain, descriptor, new Configuration[0], false);
        return event.execute().getResult();
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Rethrows a missing class as an unchecked NoClassDefFoundError with the original
            // cause attached.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-character string gets this XOR; all other lengths are left as they are.
        if(ac.length == 1)
            ac[0] ^= 0x5f;
        return ac;
    }

    private static String xorDecode(char ac[])
    {
        int i = ac.length;
        for(int j = 0; j < i; j++)
            ac[j] ^= j % 5 != 0 ? (j % 5 != 1 ? ((j % 5 != 2) ? (j % 5 != 3 ? ((char) 0x5f) : '2') : '+') : 'k') : '-';

        String s = new String(ac);
        return s.intern();
    }

    static 
    {
        // All eleven entries are set during class initialisation, before the constructor logs
        // index 0 or binds index 1.
        lookupStrings = new String[11];
        lookupStrings[0] = xorDecode(toXorChars(""));
        lookupStrings[1] = xorDecode(toXorChars(""));
        lookupStrings[2] = xorDecode(toXorChars(""));
        lookupStrings[3] = xorDecode(toXorChars(""));
        lookupStrings[4] = xorDecode(toXorChars(""));
        lookupStrings[5] = xorDecode(toXorChars(""));
        lookupStrings[6] = xorDecode(toXorChars(""));
        lookupStrings[7] = xorDecode(toXorChars(""));
        lookupStrings[8] = xorDecode(toXorChars(""));
        lookupStrings[9] = xorDecode(toXorChars(""));
        lookupStrings[10] = xorDecode(toXorChars(""));
    }
}
