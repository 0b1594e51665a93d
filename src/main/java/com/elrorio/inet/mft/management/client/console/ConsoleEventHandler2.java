/*
 * Runs the interactive console session for the management client. When the start request arrives,
 * it builds a session context over a console connection. It stores a CommandOption and the console
 * command descriptors as session options and binds this object to a set of event classes. It then
 * runs the session in a non-daemon thread. Commands read through the CommandOption are dispatched
 * as events. Each handler shown runs its management task synchronously, prints a localized message
 * through ResponseMessage and marks the event handled, except where a failure path skips that.
 * Disposal fires a broadcast and cancels the session runner.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.BroadcastEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.CommandEventHandler;
import com.elrorio.inet.FileEventHandler2;
import com.elrorio.inet.Session;
import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.HandledCommand;
import com.elrorio.inet.ConnectTaskHandler;
import com.elrorio.inet.ConnectTask;
import com.elrorio.inet.ServiceTask;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.client.ConnectCommand;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.StatisticsQuery;
import com.elrorio.inet.mft.management.StartDomainTask;
import com.elrorio.inet.mft.management.StartDomainsCommand;
import com.elrorio.inet.mft.management.StopDomainCommand;
import com.elrorio.inet.mft.management.StopDomainsCommand;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsoleEventHandler2 implements com.elrorio.util.application.StartApplicationRequest.Handler, com.elrorio.util.application.ApplicationDisposedEvent.Handler,
        ConnectTaskHandler, FileEventHandler2,
        CommandEventHandler, ServiceHandler, ConsoleEventHandler, StatisticsHandler, ListCommandsHandler,
        HelpRequestHandler, ReportHandler,
        QuitHandler, CommandHandler, SimpleEventHandler, ListenerHandler {

    /**
     * Session option key for the CommandOption. registerOptions stores it under this key, and both
     * handle(HandledCommand) and handle(HandlerEvent) cast the stored value back to CommandOption,
     * so all three must use the same key.
     */
    private static final String optionName;

    static {
        optionName = decodeString(decodeChars(""));
    }

    /**
     * Read by position throughout: the logger name, class names for binding, resource keys and
     * separators. Inserting or reordering entries shifts every index used below.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    /**
     * Shared by every instance. registerCommands stores these under upper-cased labels, and
     * handleListCommands lists their descriptions in this array order.
     */
    private static final ConsoleCommand[] commands = new ConsoleCommand[]{
            new StatusOption(),
            new NamedValueOption(),
            new NoParameterOption(),
            new QuitOption(),
            new CommandDescriptorFactory(),
            new ServiceDescriptorFactory(),
            new ReportDescriptorFactory(),
            new ListenerDescriptorFactory(),
    };

    private final EventContext context;
    private final Logger logger;
    /**
     * Set when the start request is handled and cleared on disposal. It stays null if disposal
     * comes before start.
     */
    private ServiceTask connectionRunner;

    public ConsoleEventHandler2(EventContext context) {
        // A null context is rejected before anything is bound to it.
        Assert.notNull(context);
        this.context = context;
        logger = Logger.getLogger(strings[23]);
        // The class is loaded by name on first use and cached in a static field. Later instances
        // reuse it.
        context.bind(cachedClass1 == null ? (cachedClass1 = ConsoleEventHandler2.loadClass(strings[25])) : cachedClass1, this);
        context.bind(cachedClass2 == null ? (cachedClass2 = ConsoleEventHandler2.loadClass(strings[24])) : cachedClass2, this);
    }

    public void handle(StartApplicationRequest request) {
        SessionContext sessionContext = new SessionContext(context, new ConsoleConnection(), true);
        // Options and commands are registered and handlers bound before the runner thread starts,
        // so the first command read already finds them.
        registerOptions(sessionContext);
        registerCommands(sessionContext);
        bindHandlers(sessionContext);
        connectionRunner = new ServiceTask(sessionContext);
        Thread thread = new Thread(connectionRunner);
        // Non-daemon, so the JVM keeps running while the console session is active, even after
        // main returns.
        thread.setDaemon(false);
        thread.start();
    }

    public void handle(ApplicationDisposedEvent event) {
        // The broadcast fires before the runner is cancelled.
        new BroadcastEvent(context).fire();
        // The null check covers disposal before any start request and a repeated disposal event.
        if (connectionRunner != null) {
            connectionRunner.cancel();
            connectionRunner = null;
        }
    }

    public void handleConnect(ConnectTask request) {
        Session session = request.getSession();
        try {
            // On success the strings[33] message is printed and the request marked handled. On any
            // Throwable the strings[32] message is printed and the request stays unhandled.
            new ConnectCommand(context).dispatch();
            new ResponseMessage(session, new StringResource(context, strings[33]).toString()).print();
            request.setHandled();
        } catch (Throwable e) {
            new ResponseMessage(session, new StringResource(context, strings[32]).toString()).print();
        }
    }


    /**
     * Prints the response through the session's CommandOption, then dispatches a SessionEvent for
     * the same target. Any failure is logged as a warning and closes the session, and the event is
     * not marked handled.
     */
    public void handle(HandledCommand event) {
        Session session = event.getSession();
        try {
            ((CommandOption) session.getOption(optionName)).
                    printResponse((ResponseMessage) event.getTarget());
            new SessionEvent(session, event.getTarget()).dispatch();
            event.setHandled();
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[22], e);
            session.close();
        }
    }

    public void handle(HandlerEvent event) {
        Session session = event.getSession();
        try {
            // The CommandOption reads the next command from the session. The result is dispatched
            // as a TargetEvent before it is set as the event's handler, so a failure in either
            // step closes the session and leaves no handler set.
            HandledEvent handler = ((CommandOption) session.getOption(optionName)).
                    readCommand(session);
            new TargetEvent(session, handler).dispatch();
            event.setHandler(handler);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[31], e);
            session.close();
        }
    }

    /**
     * Prints one fixed usage message, without reading anything from the request.
     */
    public void handleUsage(HelpRequest request) {
        Session session = request.getSession();
        new ResponseMessage(session, new StringResource(context, strings[37]).toString()).print();
        request.setHandled();
    }

    /**
     * Like handleUsage, but prints the strings[16] message for a parameterized help event.
     */
    public void handleHelp(ParameterizedEvent event) {
        Session session = event.getSession();
        new ResponseMessage(session, new StringResource(context, strings[16]).toString()).print();
        event.setHandled();
    }

    public void handleListDomains(StatusEvent2 event) {
        Session session = event.getSession();
        // The task runs on the calling session thread, and its descriptors are read only after run
        // returns.
        GetDomainsTask request = new GetDomainsTask(context);
        request.run();
        DomainDescriptor[] descriptors = request.getDescriptors();
        // A null or empty result prints the strings[1] message alone and returns early.
        if ((descriptors == null) || (descriptors.length == 0)) {
            new ResponseMessage(session, new StringResource(context, strings[1]).toString()).print();
            event.setHandled();
            return;
        }
        StringBuffer buffer = new StringBuffer();
        // The separator goes before every name except the first. Domains a, b and c give "a" + sep
        // + "b" + sep + "c", which becomes the single parameter of the strings[0] message.
        for (int i = 0; i < descriptors.length; i++) {
            if (i > 0) {
                buffer.append(strings[2]);
            }
            buffer.append(descriptors[i].getName());
        }
        Object[] parameters = new Object[]{buffer.toString()};
        new ResponseMessage(session, new StringResource(context, strings[0]).toString(parameters)).print();
        event.setHandled();
    }

    public void handleStatistics(NamedValueCommand event) {
        Session session = event.getSession();
        // The command's value is passed straight to the statistics query.
        StatisticsQuery request = new StatisticsQuery(context, event.getValue());
        request.run();
        Statistics statistics = request.getStatistics();
        if (statistics != null) {
            // Ten parameters in a fixed order that must match the placeholders of the strings[27]
            // resource. A null start or stop date becomes an empty string, and the users are
            // joined with strings[28].
            Object[] parameters = new Object[]{
                    statistics.getStartDate() != null ? statistics.getStartDate().toString() : "",
                    statistics.getStopDate() != null ? statistics.getStopDate().toString() : "",
                    new Integer(statistics.getCurrentSessions()),
                    new Integer(statistics.getTotalSessions()),
                    StringTools.combine(statistics.getUsers(), strings[28]),
                    new Long(statistics.getBytesUploaded()),
                    new Long(statistics.getFilesUploaded()),
                    new Long(statistics.getBytesDownloaded()),
                    new Long(statistics.getFilesDownloaded()),
                    new Long(statistics.getFilesDeleted()),
            };
            new ResponseMessage(session, new StringResource(context, strings[27]).toString(parameters)).print();
            event.setHandled();
            return;
        }
        // Reached only when the query returned no statistics.
        new ResponseMessage(session, new StringResource(context, strings[26]).toString()).print();
        event.setHandled();
    }

    public void handleListCommands(NoParameterCommand event) {
        Session session = event.getSession();
        StringBuffer buffer = new StringBuffer();
        // Uses the same separator rule as handleListDomains, applied to each command descriptor's
        // description.
        for (int i = 0; i < commands.length; i++) {
            if (i > 0) {
                buffer.append(strings[2]);
            }
            buffer.append(commands[i].getDescription());
        }
        new ResponseMessage(session, new StringResource(context, strings[34]).toString(buffer.toString())).print();
        event.setHandled();
    }

    public void handleQuit(QuitEvent event) {
        try {
            // Dispatches a session event to get the management session, sends it a quit message
            // and closes it. A HandleException is swallowed, so the console still closes and exits
            // when no session is returned.
            Session quitter = new com.elrorio.inet.mft.management.client.SessionEvent(context).dispatch().getSession();
            QuitMsg.createOutgoing(quitter).send();
            quitter.close();
        } catch (HandleException e) {}
        Session session = event.getSession();
        new ResponseMessage(session, new StringResource(context, strings[17]).toString()).print();
        session.close();
        event.setHandled();
        // System.exit runs the registered shutdown hooks, including the ShutdownHook installed by
        // ConsoleClientApplication, which fires ApplicationDisposedEvent.
        System.exit(0);
    }

    /**
     * Despite its name, this runs StartDomainsCommand to start all domains, then prints
     * strings[29] on success or strings[30] on failure.
     */
    public void handleServerStatus(CommandEvent event) {
        Session session = event.getSession();
        StartDomainsCommand request = new StartDomainsCommand(context);
        request.run();
        String message = request.isSuccess() ? strings[29] : strings[30];
        new ResponseMessage(session, new StringResource(context, message).toString()).print();
        event.setHandled();
    }

    /**
     * Runs StopDomainsCommand for all domains, then prints strings[21] on success or strings[20]
     * on failure.
     */
    public void handleServiceStatus(ReportEvent event) {
        Session session = event.getSession();
        StopDomainsCommand request = new StopDomainsCommand(context);
        request.run();
        String message = request.isSuccess() ? strings[21] : strings[20];
        new ResponseMessage(session, new StringResource(context, message).toString()).print();
        event.setHandled();
    }

    /**
     * Starts only the domain named by the event's value, then prints strings[18] or strings[19]
     * depending on the result.
     */
    public void handleRunningStatus(ServiceEvent event) {
        Session session = event.getSession();
        StartDomainTask request = new StartDomainTask(context, event.getValue());
        request.run();
        String message = request.isSuccess() ? strings[18] : strings[19];
        new ResponseMessage(session, new StringResource(context, message).toString()).print();
        event.setHandled();
    }

    /**
     * Stops only the domain named by the event's value, then prints strings[36] or strings[35]
     * depending on the result.
     */
    public void handleTaskStatus(ListenerEvent event) {
        Session session = event.getSession();
        StopDomainCommand request = new StopDomainCommand(context, event.getValue());
        request.run();
        String message = request.isSuccess() ? strings[36] : strings[35];
        new ResponseMessage(session, new StringResource(context, message).toString()).print();
        event.setHandled();
    }

    /**
     * Binds this object to thirteen event classes in the session. Each class is loaded by name
     * from the strings table and cached on first use.
     */
    private void bindHandlers(Session session) {
        session.bind(cachedClass3 == null ? (cachedClass3 = ConsoleEventHandler2.loadClass(strings[6])) : cachedClass3, this);
        session.bind(cachedClass4 == null ? (cachedClass4 = ConsoleEventHandler2.loadClass(strings[15])) : cachedClass4, this);
        session.bind(cachedClass5 == null ? (cachedClass5 = ConsoleEventHandler2.loadClass(strings[10])) : cachedClass5, this);
        session.bind(cachedClass6 == null ? (cachedClass6 = ConsoleEventHandler2.loadClass(strings[13])) : cachedClass6, this);
        session.bind(cachedClass7 == null ? (cachedClass7 = ConsoleEventHandler2.loadClass(strings[4])) : cachedClass7, this);
        session.bind(cachedClass8 == null ? (cachedClass8 = ConsoleEventHandler2.loadClass(strings[5])) : cachedClass8, this);
        session.bind(cachedClass9 == null ? (cachedClass9 = ConsoleEventHandler2.loadClass(strings[12])) : cachedClass9, this);
        session.bind(cachedClass10 == null ? (cachedClass10 = ConsoleEventHandler2.loadClass(strings[7])) : cachedClass10, this);
        session.bind(cachedClass11 == null ? (cachedClass11 = ConsoleEventHandler2.loadClass(strings[14])) : cachedClass11, this);
        session.bind(cachedClass12 == null ? (cachedClass12 = ConsoleEventHandler2.loadClass(strings[3])) : cachedClass12, this);
        session.bind(cachedClass13 == null ? (cachedClass13 = ConsoleEventHandler2.loadClass(strings[9])) : cachedClass13, this);
        session.bind(cachedClass14 == null ? (cachedClass14 = ConsoleEventHandler2.loadClass(strings[8])) : cachedClass14, this);
        session.bind(cachedClass15 == null ? (cachedClass15 = ConsoleEventHandler2.loadClass(strings[11])) : cachedClass15, this);
    }

    /**
     * Each session gets its own new CommandOption, so parsing state is not shared between
     * sessions.
     */
    private void registerOptions(Session session) {
        CommandOption option = new CommandOption();
        session.setOption(optionName, option);
    }

    private void registerCommands(Session session) {
        for (int i = 0; i < commands.length; i++) {
            ConsoleCommand descriptor = commands[i];
            // Keys are the upper-cased labels, so any lookup of a command must also use the
            // upper-case form.
            session.setOption(descriptor.getLabel().toUpperCase(), descriptor);
        }
    }

    /**
     * Each cachedClass field stays null until the first bind that needs it loads the class by
     * name.
     */
    static Class cachedClass1;

    static Class cachedClass2;

    static Class cachedClass3;

    static Class cachedClass4;

    static Class cachedClass5;

    static Class cachedClass6;

    static Class cachedClass7;

    static Class cachedClass8;

    static Class cachedClass9;

    static Class cachedClass10;

    static Class cachedClass11;

    static Class cachedClass12;

    static Class cachedClass13;

    static Class cachedClass14;

    static Class cachedClass15;

    /**
     * Rethrows ClassNotFoundException as a NoClassDefFoundError carrying the original cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character array gets this extra XOR with 24. For a single character, the index-0
     * key 56 then follows, so the net key is 56 ^ 24 = 32.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 24;
        }
        return chars;
    }

    // Decodes a string constant stored in XOR-scrambled form.
    private static String decodeString(char[] chars) {
        // Works in place, with keys chosen by index modulo 5: 56, 78, 93, 99 and 24, repeating
        // from index 5.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 56;
                    break;
                }
                case 1: {
                    key = 78;
                    break;
                }
                case 2: {
                    key = 93;
                    break;
                }
                case 3: {
                    key = 99;
                    break;
                }
                default: {
                    key = 24;
                    break;
                }
            }
            chars[i] = (char) (aChar ^ key);
        }
        return new String(chars).intern();
    }
}
