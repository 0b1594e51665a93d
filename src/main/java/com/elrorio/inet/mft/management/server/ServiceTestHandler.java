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

    protected static final ManagerMsgAssembler assemblers[] = {
        new TestAuthenticationServiceMsg.Assembler(), new TestDatastoreServiceMsg.Assembler(), new TestLogServiceMsg.Assembler(), new TestResourceMsg.Assembler()
    };
    // Class references are resolved lazily by name
    static Class startMsgClass;
    static Class authMsgClass;
    static Class logMsgClass;
    static Class resourceMsgClass;
    static Class datastoreMsgClass;
	private static final String lookupStrings[];

    public ServiceTestHandler(EventContext eventcontext)
    {
        super(eventcontext);
        logger.log(Level.INFO, lookupStrings[0]);
        eventContext.bind(startMsgClass == null ? (startMsgClass = loadClass(lookupStrings[1])) : startMsgClass, this);
    }

    public void handle(SourceEvent sourceevent)
    {
        Session connection = sourceevent.getSource();
        connection.bind(authMsgClass == null ? (authMsgClass = loadClass(lookupStrings[4])) : authMsgClass, this);
        connection.bind(logMsgClass == null ? (logMsgClass = loadClass(lookupStrings[6])) : logMsgClass, this);
        connection.bind(resourceMsgClass == null ? (resourceMsgClass = loadClass(lookupStrings[3])) : resourceMsgClass, this);
        connection.bind(datastoreMsgClass == null ? (datastoreMsgClass = loadClass(lookupStrings[5])) : datastoreMsgClass, this);
        registerAssemblers(connection, assemblers);
    }

    public void handle(TestAuthenticationServiceMsg testauthenticationservicemsg)
    {
        Domain domain = new Domain("", "");
        try
        {
            runService(domain, testauthenticationservicemsg.getDescriptor());
            domain.start();
            try
            {
                SessionErrorEvent sessionerrorevent = new SessionErrorEvent(domain, testauthenticationservicemsg.getLogin(), testauthenticationservicemsg.getPassword(), false);
                sessionerrorevent.dispatch();
                sendOk(testauthenticationservicemsg.getSession(), testauthenticationservicemsg.getId());
            }
            catch(AccessDeniedException accessdeniedexception)
            {
                sendError(testauthenticationservicemsg.getSession(), testauthenticationservicemsg.getId(), lookupStrings[10], "");
            }
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, lookupStrings[8], throwable);
            sendError(testauthenticationservicemsg.getSession(), testauthenticationservicemsg.getId(), lookupStrings[2], throwable);
        }
        finally
        {
            domain.destroy();
            testauthenticationservicemsg.setHandled();
        }
    }

    public void handle(TestDatastoreServiceMsg testdatastoreservicemsg)
    {
        Domain domain = new Domain("", "");
        try
        {
            runService(domain, testdatastoreservicemsg.getDescriptor());
            domain.start();
            DatastoreCheck datastoreCheck = new DatastoreCheck(domain);
            datastoreCheck.run();
            sendOk(testdatastoreservicemsg.getSession(), testdatastoreservicemsg.getId());
        }
        catch(HandleException handleexception)
        {
            sendError(testdatastoreservicemsg.getSession(), testdatastoreservicemsg.getId(), lookupStrings[7], handleexception);
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, lookupStrings[8], throwable);
            sendError(testdatastoreservicemsg.getSession(), testdatastoreservicemsg.getId(), lookupStrings[2], throwable);
        }
        finally
        {
            domain.destroy();
            testdatastoreservicemsg.setHandled();
        }
    }

    public void handle(TestLogServiceMsg testlogservicemsg)
    {
        Domain domain = new Domain("", "");
        try
        {
            domain.start();
            BindableEventHandler bindableeventhandler = runService(domain, testlogservicemsg.getDescriptor());
            ErrorEvent2 errorevent2 = new ErrorEvent2(domain);
            errorevent2.dispatch();
            sendOk(testlogservicemsg.getSession(), testlogservicemsg.getId());
            bindableeventhandler.destroy();
        }
        catch(HandleException handleexception)
        {
            sendError(testlogservicemsg.getSession(), testlogservicemsg.getId(), lookupStrings[9], handleexception);
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, lookupStrings[8], throwable);
            sendError(testlogservicemsg.getSession(), testlogservicemsg.getId(), lookupStrings[2], throwable);
        }
        finally
        {
            domain.destroy();
            testlogservicemsg.setHandled();
        }
    }

    public void handle(TestResourceMsg testresourcemsg)
    {
        try
        {
            CreateResourceRequest createresourcerequest = new CreateResourceRequest(eventContext, testresourcemsg.getDescriptor());
            createresourcerequest.fire().getResource().close();
            sendOk(testresourcemsg.getSession(), testresourcemsg.getId());
        }
        catch(CreateResourceRequest.CreationException creationexception)
        {
            sendError(testresourcemsg.getSession(), testresourcemsg.getId(), lookupStrings[2], creationexception);
        }
        finally
        {
            testresourcemsg.setHandled();
        }
    }

    private BindableEventHandler runService(Domain domain, ServiceDescriptor servicedescriptor)
        throws ServerException
    {
        ServiceRequestEvent servicerequestevent = new ServiceRequestEvent(eventContext, domain, servicedescriptor, new Configuration[0], false);
        return servicerequestevent.execute().getResult();
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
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
