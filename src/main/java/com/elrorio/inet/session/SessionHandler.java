/*
 * Runs one control session of a command/reply protocol. handle(SourceEvent) installs a per-session
 * CommandCodec, registers the shared codec list and binds this handler to each event type.
 * handleConnect then checks the peer address, sets the timeout and sends the welcome reply.
 * handle(HandlerEvent) reads one command per call and dispatches it as a TargetEvent; the event
 * methods answer with numeric replies through sendMessage or reportMessage. Per-session state
 * lives in session options keyed by entries of messages: the codec, the pending user value, the
 * account/group/session trio, the current Locale and the running StreamTransferTask. Login needs a
 * user step (ParamEvent) before the password step (StringParamEvent).
 */
package com.elrorio.inet.session;

import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.ClassNameEvent;
import com.elrorio.inet.ServerCommandCodec;
import com.elrorio.inet.DispatchEventHandler;
import com.elrorio.inet.SessionEvent;
import com.elrorio.inet.TaskEventHandler;
import com.elrorio.inet.PortBoundConnector;
import com.elrorio.inet.ConnectionClosedException2;
import com.elrorio.inet.CommandHandlerBase;
import com.elrorio.inet.AccessDeniedException;
import com.elrorio.inet.PingCodec;
import com.elrorio.inet.SessionLimitException;
import com.elrorio.inet.QuitEventHandler;
import com.elrorio.inet.CommandEventHandler;
import com.elrorio.inet.SessionErrorEvent;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.PingCodec2;
import com.elrorio.inet.FileEventHandler2;
import com.elrorio.inet.SourceEvent;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.ResponseHandler;
import com.elrorio.inet.Session;
import com.elrorio.inet.StatusEvent2;
import com.elrorio.inet.FiringEvent;
import com.elrorio.inet.CommandEventHandler2;
import com.elrorio.inet.HelloCodec;
import com.elrorio.inet.InfoEvent;
import com.elrorio.inet.HeartbeatEvent;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.InfoEventHandler;
import com.elrorio.inet.EmptyMessageCodec;
import com.elrorio.inet.HeartbeatCodec;
import com.elrorio.inet.SingleValueEvent;
import com.elrorio.inet.HandledCommand;
import com.elrorio.inet.ResourcePermissionRequest;
import com.elrorio.inet.UserSerializer;
import com.elrorio.inet.SessionHandler2;
import com.elrorio.inet.ResourceListLoader;
import com.elrorio.inet.ConnectTaskHandler;
import com.elrorio.inet.CommandEvent;
import com.elrorio.inet.RangeCommandEvent;
import com.elrorio.inet.ConnectTask;
import com.elrorio.inet.ResponseListener;
import com.elrorio.inet.StringCodec;
import com.elrorio.inet.PairEvent;
import com.elrorio.inet.ParamEvent;
import com.elrorio.inet.StreamTransferTask;
import com.elrorio.inet.TransferHandler;
import com.elrorio.inet.EmptyMessageCodec2;
import com.elrorio.inet.SessionHandler3;
import com.elrorio.inet.StringParamEvent;
import com.elrorio.inet.StringCommandCodec;
import com.elrorio.inet.CommandEventHandler3;
import com.elrorio.inet.RangeEventHandler;
import com.elrorio.inet.ClassNameEventListener;
import com.elrorio.inet.TwoPartMessageCodec;
import com.elrorio.inet.FileMessageCodec;
import com.elrorio.inet.NamedParameterEvent2;
import com.elrorio.inet.WriteRequestHandler;
import com.elrorio.inet.CloseRequestHandler;
import com.elrorio.inet.NamedMessageCodec;
import com.elrorio.inet.FileEventHandler4;
import com.elrorio.inet.NamedValueEvent;
import com.elrorio.inet.QuitEvent;
import com.elrorio.inet.CommandException;
import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.ftp2.Reply;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.DispatchEvent;
import com.elrorio.inet.SimpleCommand2;
import com.elrorio.inet.ResponseHandler2;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.OptionRequest;
import com.elrorio.inet.ResultEvent2;
import com.elrorio.inet.ResultEvent3;
import com.elrorio.inet.NoArgCommand;
import com.elrorio.inet.UpperNameEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

import java.io.InterruptedIOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance is bound as the target of every event type in bindEventTypes. Its instance fields
 * are final configuration; everything that changes per connection is kept in session options.
 */
public class SessionHandler extends CommandHandlerBase implements
        CommandEventHandler2, ConnectTaskHandler, FileEventHandler2, CommandEventHandler,
        SessionHandler3, DispatchEventHandler, InfoEventHandler, ResponseListener,
        TaskEventHandler, SessionHandler2, TransferHandler, ClassNameEventListener,
        CommandEventHandler3, WriteRequestHandler, FileEventHandler4,
        QuitEventHandler, ResponseHandler, ResourceListLoader, CloseRequestHandler,
        RangeEventHandler, ResponseHandler2 {
    /**
     * Reply text for a refused peer address. It goes through getLocalizedString and is sent with
     * 421, both from handleConnect and from verifyRemoteAddressFallback.
     */
    protected static final String deniedMessage = decodeString(decodeChars(""));
    /**
     * Reply text sent with 421, after localizing, when handleConnect catches
     * SessionExpiredException.
     */
    protected static final String timeoutMessage = decodeString(decodeChars(""));
    /**
     * Codec list shared by all sessions and handed to addListeners in registerCommands. Help and
     * lookup read the per-session list from the CommandCodec instead, through getCommands.
     */
    protected static final Codec2[] commands =
            {
                    new HelloCodec(),
                    new UserSerializer(),
                    new ServerCommandCodec(),
                    new EmptyMessageCodec(),
                    new StringCodec(),
                    new StringCommandCodec(),
                    new EmptyMessageCodec2(),
                    new TwoPartMessageCodec(),
                    new NamedMessageCodec(),
                    new PingCodec(),
                    new PingCodec2(),
                    new HeartbeatCodec(),
                    new FileMessageCodec()
            };
    /**
     * Used as the 220 welcome text when StringTools.isValidString accepts it; otherwise the
     * default 220 text is reported.
     */
    protected final String welcomeMessage;
    /**
     * Supported locales, tried in array order. Index 0 becomes each new session's locale. The
     * constructor rejects an empty array, so locales[0] always exists.
     */
    protected final Locale[] locales;
    /**
     * Timeout applied to the control connection in handleConnect. The constructor rejects negative
     * values.
     */
    protected final long timeout;
    /**
     * Checked by verifyDataConnection only for passive connectors whose peer host differs from the
     * control connection's host.
     */
    protected final boolean allowSecureRemote;
    /**
     * Checked by verifyDataConnection only for active (non-passive) connectors whose peer host
     * differs from the control connection's host.
     */
    protected final boolean allowInsecureRemote;
    protected final Logger log;


    /**
     * The Assert calls fail construction when there are no locales or the timeout is negative.
     * Later code can then index locales[0] and pass the timeout straight to the connection.
     */
    public SessionHandler(ConnectionSettings settings) {
        this.welcomeMessage = settings.getName();
        this.locales = settings.getLocales();
        Assert.greater(this.locales.length, 0L, messages[38]);
        this.timeout = settings.getTimeout();
        Assert.greaterOrEqual(this.timeout, 0L, messages[39]);
        this.allowSecureRemote = settings.isActive();
        this.allowInsecureRemote = settings.isVerbose();
        this.log = Logger.getLogger(messages[37]);
    }


    /**
     * Per-session setup. The CommandCodec must be stored before any reader of the messages[3]
     * option runs, such as handle(HandlerEvent) or getCommands. The session then starts with the
     * first configured locale.
     */
    public void handle(SourceEvent e) {
        Session session = e.getSession();
        initCommandTable(session);
        registerCommands(session);
        bindEventTypes(session);
        session.setOption(messages[27], locales[0]);
    }


    /**
     * Any failure closes the session after a 421 reply. SessionExpiredException and
     * InvalidCredentialsException get their own localized texts; any other Throwable is logged at
     * INFO and gets the default 421 text. The finally block marks the task handled even on the
     * early returns.
     */
    public void handleConnect(ConnectTask e) {
        Session session = e.getSession();
        try {
            checkRemoteAddress(session);
            // The timeout is set only after the address check passes, and the welcome is sent only
            // after that.
            session.getConnection().setTimeout(this.timeout);
            sendWelcome(session);
        } catch (SessionExpiredException exception) {
            sendMessage(session, 421,
                    getLocalizedString(session, timeoutMessage));
            session.close();
            return;
        } catch (InvalidCredentialsException exception) {
            sendMessage(session, 421,
                    getLocalizedString(session, deniedMessage));
            session.close();
            return;
        } catch (Throwable t) {
            this.log.log(Level.INFO, messages[36], t);
            reportMessage(session, 421);
            session.close();
            return;
        } finally {
            e.setHandled();
        }
    }


    /**
     * Writes the reply through the session's CommandCodec, then dispatches a SessionEvent carrying
     * the same reply. The event is marked handled only if both succeed; any Throwable is logged
     * and the session closed.
     */
    public void handle(HandledCommand e) {
        Session session = e.getSession();
        try {
            ((CommandCodec) session.getOption(messages[3])).
                    sendReply((Reply) e.getTarget());
            new SessionEvent(session, e.getTarget()).dispatch();
            e.setHandled();
        } catch (Throwable t) {
            this.log.log(Level.INFO, messages[40], t);
            session.close();
        }
    }


    /**
     * Reads exactly one command per call; the loop exists only to retry a read. An
     * InterruptedIOException means the read timed out. It is retried while a transfer task is
     * stored under messages[26]; otherwise the client gets 421 and the session closes. Any other
     * failure closes the session without a reply.
     */
    public void handle(HandlerEvent e) {
        Session session = e.getSession();
        do {
            try {
                Command command = ((CommandCodec)
                        session.getOption(messages[3])).
                        receiveCommand(session);
                new TargetEvent(session, command).dispatch();
                e.setHandler(command);
            } catch (InterruptedIOException exception) {
                // a running transfer task keeps the control connection waiting
                if (session.getOption(messages[26]) != null) {
                    // Jumps back to the read without reaching the return below, so the control
                    // connection keeps waiting for as long as a transfer task is stored.
                    continue;
                }
                log.log(Level.INFO, messages[25], exception);
                this.sendMessage(session, 421,
                        this.getLocalizedString(session, messages[24]));
                session.close();
            } catch (Throwable t) {
                this.log.log(Level.INFO, messages[25], t);
                session.close();
            }
            return;
        } while (true);
    }


    /**
     * Reuses the stored task while its data connection is still open and answers 125. If there is
     * no task, or its connection has closed, openDataSocket builds a new one and sends 150 or 425
     * itself. A null task leaves the event result unset.
     */
    public void onTransferEvent(ResultEvent2 e) {
        Session session = (Session) e.getContext();
        StreamTransferTask task = (StreamTransferTask)
                session.getOption(messages[26]);
        if (task == null ||
                task.isConnectionClosed()) {
            task = openDataSocket(e);
        } else {
            reportMessage(session, 125);
        }
        if (task != null) {
            e.setResult(task);
        }
    }


    /**
     * Cancels the running transfer and blocks until it finishes, then drops the option. Removing
     * the option only after waitUntilDone means a later onTransferEvent cannot see an empty slot
     * while the old task still runs. With no task, only the removal happens.
     */
    public void handleDispatchEvent(DispatchEvent e) {
        EventContext session = e.getContext();
        StreamTransferTask task = (StreamTransferTask)
                session.getOption(messages[26]);
        if (task != null) {
            task.cancel();
            task.waitUntilDone();
        }
        session.removeOption(messages[26]);
        e.setHandled();
    }


    /**
     * Only a logged-in session gets 226, followed by a DispatchEvent that tears down any transfer.
     * Without a login the reply is 530 and the transfer is left alone.
     */
    public void handleInfo(InfoEvent e) {
        Session session = e.getSession();
        try {
            requireLogin(session);
            reportMessage(session, 226);
            new DispatchEvent(session).dispatch();
        } catch (CommandException exception) {
            reportMessage(session, 530);
        } finally {
            e.setHandled();
        }
    }


    /**
     * Needs a login and answers 202; without a login it answers 530. The event is marked handled
     * on both paths.
     */
    public void onEvent(SingleValueEvent e) {
        Session session = e.getSession();
        try {
            requireLogin(session);
            reportMessage(session, 202);
        } catch (CommandException exception) {
            reportMessage(session, 530);
        } finally {
            e.setHandled();
        }
    }


    /**
     * Stores the value under messages[47] without checking it and always answers 200.
     */
    public void handleNamedValue(NamedValueEvent e) {
        Session session = e.getSession();
        session.setOption(messages[47], e.getValue());
        reportMessage(session, 200);
        e.setHandled();
    }


    /**
     * Builds one 211 reply. It starts with a header, then adds each codec whose isListed() is
     * true, each followed by the messages[30] separator. A StringCommandCodec entry also gets the
     * language list from buildLanguageList. Three fixed lines and a trailer close the reply.
     * Unlisted codecs are left out here but still appear in sendHelp.
     */
    public void handleSession(NoArgCommand e) {
        Session session = e.getSession();
        Codec2[] commands = getCommands(session);
        StringBuffer helpMessage = new StringBuffer(messages[42]).
                append(messages[30]);
        for (int i = 0; i < commands.length; i++) {
            Codec2 codec = commands[i];
            if (codec.isListed()) {
                helpMessage.append(codec.getCommandName());
                if (codec instanceof StringCommandCodec) {
                    helpMessage.append(buildLanguageList(session));
                }
                helpMessage.append(messages[30]);
            }
        }
        helpMessage.append(messages[45]).append(messages[30]);
        helpMessage.append(messages[44]).append(messages[30]);
        helpMessage.append(messages[43]).append(messages[30]);
        helpMessage.append(messages[28]);
        this.sendMessage(session, 211, helpMessage.toString());
        e.setHandled();
    }


    /**
     * An empty value gives the full command list through sendHelp; otherwise only that command's
     * description is sent. The value comes from getUpperCaseValue, which suits the exact match in
     * replyForCommand.
     */
    public void onFileEvent(UpperNameEvent e) {
        Session session = e.getSession();
        String command = e.getUpperCaseValue();
        if (command.length() > 0) {
            replyForCommand(session, command);
        } else {
            this.sendHelp(session);
        }
        e.setHandled();
    }


    /**
     * An empty parameter queries the current language, replying 200 with it in upper case, for
     * example "DE". A non-empty one switches locale only on a match from findLocale. With no match
     * the reply is 504 and the session keeps its locale.
     */
    public void handleEvent(ClassNameEvent e) {
        Session session = e.getSession();
        String param = e.getClassName();
        if (param.length() == 0) {
            this.sendMessage(session, 200,
                    ((Locale) session.getOption(messages[27])).
                            getLanguage().toUpperCase());
            e.setHandled();
            return;
        }
        Locale locale = this.findLocale(param);
        if (locale != null) {
            session.setOption(messages[27], locale);
            this.reportMessage(session, 200);
        } else {
            this.reportMessage(session, 504);
        }
        e.setHandled();
    }


    /**
     * Accepts the command unconditionally with 200.
     */
    public void handleCommand(CommandEvent e) {
        this.reportMessage(e.getSession(), 200);
        e.setHandled();
    }


    /**
     * Same login gate as onEvent: 202 when logged in, 530 otherwise.
     */
    public void visit(PairEvent e) {
        Session session = e.getSession();
        try {
            this.requireLogin(session);
            this.reportMessage(session, 202);
        } catch (CommandException exception) {
            this.reportMessage(session, 530);
        } finally {
            e.setHandled();
        }
    }


    /**
     * The password step. The pending user value is read and removed first, so each attempt needs a
     * new user step; without one the reply is 503, and the finally block still marks the event
     * handled. A false result from authenticate gives 421 and closes the session. A success gives
     * 230 and a StatusEvent2 with true. Because authenticate returns false instead of throwing,
     * the catches below see failures from the SessionErrorEvent dispatch and the reply or event
     * calls.
     */
    public void handleStringParamEvent(StringParamEvent e) {
        Session session = e.getSession();
        String user = (String) session.getOption(messages[0]);
        session.removeOption(messages[0]);
        String password = e.getValue();
        try {
            if (user == null) {
                this.reportMessage(session, 503);
                return;
            }
            new SessionErrorEvent(session, user, password).dispatch();
            if (!this.authenticate(session, user, password)) {
                this.reportMessage(session, 421);
                session.close();
            } else {
                this.reportMessage(session, 230);
                new StatusEvent2(session, user, true).fire();
            }
        } catch (ConnectionClosedException2 exception) {
            this.sendMessage(session, 530,
                    this.getLocalizedString(session, messages[2]));
            new StatusEvent2(session, user, false).fire();
        } catch (SessionLimitException exception) {
            this.sendMessage(session, 530,
                    this.getLocalizedString(session, messages[1]));
            new StatusEvent2(session, user, false).fire();
        } catch (AccessDeniedException exception) {
            // After the 530 reply, the peer address is checked again with the false flag.
            // verifyRemoteAddressFallback closes the session when that check fails.
            this.reportMessage(session, 530);
            new StatusEvent2(session, user, false).fire();
            this.verifyRemoteAddressFallback(session);
        } catch (Exception exception) {
            this.reportMessage(session, 530);
            new StatusEvent2(session, user, false).fire();
        } finally {
            e.setHandled();
        }
    }


    /**
     * Stops any transfer, drops the login and answers 221 before closing. closeSession dispatches
     * a second DispatchEvent; if handleDispatchEvent handled the first, the transfer option is
     * already gone.
     */
    public void handleQuit(QuitEvent e) {
        Session session = e.getSession();
        new DispatchEvent(session).dispatch();
        this.clearAccount(session);
        this.reportMessage(session, 221);
        this.closeSession(session);
        e.setHandled();
    }


    /**
     * Resets the session to its just-connected state: the transfer is stopped, the login dropped
     * and the welcome sent again. The connection stays open and needs a fresh user and password.
     */
    public void handleResponse(SimpleCommand2 e) {
        Session session = e.getSession();
        new DispatchEvent(session).dispatch();
        this.clearAccount(session);
        this.sendWelcome(session);
        e.setHandled();
    }


    /**
     * Always answers 215 with one fixed text.
     */
    public void handleList(HeartbeatEvent e) {
        this.sendMessage(e.getSession(), 215, messages[35]);
        e.setHandled();
    }


    /**
     * The user step. Any existing login is cleared first, so sending a new name always starts a
     * fresh login. The value waits under messages[0] for handleStringParamEvent, and the reply 331
     * asks for the password.
     */
    public void visit(ParamEvent e) {
        Session session = e.getSession();
        this.clearAccount(session);
        session.setOption(messages[0], e.getValue());
        this.reportMessage(session, 331);
        e.setHandled();
    }


    /**
     * Always rejects with 500.
     */
    public void handleRange(RangeCommandEvent e) {
        this.reportMessage(e.getSession(), 500);
        e.setHandled();
    }


    /**
     * Always rejects with 501.
     */
    public void handleNamedParameter(NamedParameterEvent2 e) {
        this.reportMessage(e.getSession(), 501);
        e.setHandled();
    }


    /**
     * Each session gets its own CommandCodec. getCommands and the reply and receive paths fetch it
     * back from this option.
     */
    protected void initCommandTable(Session session) {
        CommandCodec handler = new CommandCodec();
        session.setOption(messages[3], handler);
    }


    protected void registerCommands(Session session) {
        this.addListeners(session, commands);
    }


    /**
     * Resolves each event class by name on first use and caches it in its static field. Later
     * sessions skip the lookup and only bind. A name that does not resolve raises
     * NoClassDefFoundError from loadClass and aborts setup.
     */
    protected void bindEventTypes(Session session) {
        session.bind(boundClassT == null ?
                boundClassT = loadClass(messages[9]) : boundClassT, this);
        session.bind(boundClassU == null ?
                boundClassU = loadClass(messages[11]) : boundClassU, this);
        session.bind(boundClassV == null ?
                boundClassV = loadClass(messages[5]) : boundClassV, this);
        session.bind(boundClassW == null ?
                boundClassW = loadClass(messages[15]) : boundClassW, this);
        session.bind(boundClassX == null ?
                boundClassX = loadClass(messages[14]) : boundClassX, this);
        session.bind(boundClassY == null ?
                boundClassY = loadClass(messages[18]) : boundClassY, this);
        session.bind(boundClassZ == null ?
                boundClassZ = loadClass(messages[10]) : boundClassZ, this);
        session.bind(boundClassA == null ?
                boundClassA = loadClass(messages[12]) : boundClassA, this);
        session.bind(boundClassB == null ?
                boundClassB = loadClass(messages[7]) : boundClassB, this);
        session.bind(boundClassC == null ?
                boundClassC = loadClass(messages[6]) : boundClassC, this);
        session.bind(boundClassD == null ?
                boundClassD = loadClass(messages[21]) : boundClassD, this);
        session.bind(boundClassE == null ?
                boundClassE = loadClass(messages[23]) : boundClassE, this);
        session.bind(boundClassF == null ?
                boundClassF = loadClass(messages[4]) : boundClassF, this);
        session.bind(boundClassG == null ?
                boundClassG = loadClass(messages[8]) : boundClassG, this);
        session.bind(boundClassH == null ?
                boundClassH = loadClass(messages[22]) : boundClassH, this);
        session.bind(boundClassI == null ?
                boundClassI = loadClass(messages[20]) : boundClassI, this);
        session.bind(boundClassJ == null ?
                boundClassJ = loadClass(messages[13]) : boundClassJ, this);
        session.bind(boundClassK == null ?
                boundClassK = loadClass(messages[16]) : boundClassK, this);
        session.bind(boundClassL == null ?
                boundClassL = loadClass(messages[17]) : boundClassL, this);
        session.bind(boundClassM == null ?
                boundClassM = loadClass(messages[19]) : boundClassM, this);
    }

    /**
     * Checks the peer address and port with the true flag; a refusal surfaces as an exception that
     * handleConnect turns into 421 and close. verifyRemoteAddressFallback repeats the check with
     * false.
     */
    protected void checkRemoteAddress(Session session)
            throws PermissionException {
        new ResourcePermissionRequest(session,
                session.getConnection().getRemoteAddress(),
                session.getConnection().getRemotePort(), true).iterateAndCheck();
    }


    /**
     * The account returned by getAccount is discarded; only a CommandException thrown by
     * getAccount matters. Callers turn that exception into 530.
     */
    protected void requireLogin(Session session) throws CommandException {
        getAccount(session);
    }


    /**
     * Lists every configured language in upper case, joined by messages[46], and marks the
     * session's current locale with '*'. For example, with locales {en, de} and current de, the
     * result is " EN" + messages[46] + "DE*". The leading space separates the list from the codec
     * name it follows.
     */
    protected String buildLanguageList(Session session) {
        StringBuffer buffer = new StringBuffer(" ");
        Locale current = (Locale) session.getOption(messages[27]);
        for (int i = 0; i < this.locales.length; i++) {
            if (i > 0) {
                buffer.append(messages[46]);
            }

            buffer.append(this.locales[i].getLanguage().toUpperCase());
            if (this.locales[i].equals(current)) {
                buffer.append('*');
            }
        }
        return buffer.toString();
    }


    /**
     * Matches the language code case-insensitively and returns the first matching locale. For
     * example, "DE" and "de" both match a German locale. Returns null when nothing matches.
     */
    protected Locale findLocale(String language) {
        for (int i = 0; i < this.locales.length; i++) {
            Locale locale = this.locales[i];
            if (locale.getLanguage().equalsIgnoreCase(language)) {
                return locale;
            }
        }
        return null;
    }


    /**
     * Exact, case-sensitive name match against the session's codecs; the first match's description
     * is sent with 214. An unknown name still gets 214, with the name followed by the messages[31]
     * text.
     */
    protected void replyForCommand(Session session, String name) {
        Codec2[] commands = getCommands(session);
        for (int i = 0; i < commands.length; i++) {
            Codec2 command = commands[i];
            if (command.getCommandName().equals(name)) {
                sendMessage(session, 214, command.getDescription());
                return;
            }
        }
        sendMessage(session, 214, new StringBuffer().
                append(name).append(messages[31]).toString());
    }


    /**
     * Unlike handleSession, lists every codec regardless of isListed, with names only and no
     * descriptions.
     */
    protected void sendHelp(Session session) {
        Codec2[] commands = getCommands(session);
        StringBuffer buffer = new StringBuffer(messages[29]).
                append(messages[30]);
        for (int i = 0; i < commands.length; i++) {
            buffer.append(commands[i].getCommandName()).append(messages[30]);
        }
        buffer.append(messages[28]);
        this.sendMessage(session, 211, buffer.toString());
    }


    /**
     * Does nothing when no account is stored, so no FiringEvent fires for a session that never
     * logged in. Otherwise the event fires before the account, group and session options are
     * removed.
     */
    protected void clearAccount(Session session) {
        Account account = (Account) session.getOption(messages[33]);
        if (account != null) {
            new FiringEvent(session).fire();
            session.removeOption(messages[33]);
            session.removeOption(messages[32]);
            session.removeOption(messages[34]);
        }
    }


    /**
     * The LoginEvent listeners supply the account, group and session. An account whose isSecured()
     * is true is refused when the control connection is a SocketConnection. Any exception also
     * yields false, so the caller cannot tell a refusal from a failure; both lead to 421 and
     * close.
     */
    protected boolean authenticate(Session session, String username, String password) {
        try {
            LoginEvent event = new LoginEvent(session, username, password).fire();
            if (event.getAccount().isSecured() && session.getConnection() instanceof SocketConnection) {
                return false;
            }
            session.setOption(messages[33], event.getAccount());
            session.setOption(messages[32], event.getGroup());
            session.setOption(messages[34], event.getSession());
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The connector comes from an OptionRequest. A passive connector announces its port in the 150
     * reply; an active one gets the default 150 text. The task is stored under messages[26] only
     * after the connection is opened and verified and the Transfer is obtained.
     */
    protected StreamTransferTask openDataSocket(ResultEvent2 event) {
        Session session = (Session) event.getContext();
        Connection data = null;
        try {
            PortBoundConnector connector =
                    new OptionRequest(session).dispatch().getResult();
            if (connector.isPassive()) {
                this.sendMessage(session, 150,
                        Integer.toString(connector.getPort()));
            } else {
                this.reportMessage(session, 150);
            }
            data = connector.openConnection();
            verifyDataConnection(session, data, connector.isPassive());
            Transfer transfer = new ResultEvent3(session).dispatch().getResult();
            StreamTransferTask task = new StreamTransferTask(session, data,
                    transfer);
            session.setOption(messages[26], task);
            return task;
        } catch (Throwable t) {
            if (data != null) {
                data.close();
            }
            this.reportMessage(session, 425);
            return null;
        }
    }


    /**
     * First runs the SessionConnectionRequest check. When the data peer's host differs from the
     * control peer's host, the passive flag picks allowSecureRemote or allowInsecureRemote, and
     * that flag decides whether a PermissionException ends the open. openDataSocket reports any
     * such exception as 425.
     */
    protected void verifyDataConnection(Session session, Connection data,
                                        boolean passive) throws PermissionException {
        new SessionConnectionRequest(session, session.getConnection(), data).check();
        if (!InetTools.sameHost(session.getConnection().getRemoteAddress(),
                data.getRemoteAddress())) {
            if ((passive && this.allowSecureRemote) ||
                    (!passive && this.allowInsecureRemote)) {
                throw new PermissionException(messages[41]);
            }
        }
    }


    /**
     * Shared by handleConnect and handleResponse, so a reset sends the same 220 greeting as a new
     * connection.
     */
    protected void sendWelcome(Session session) {
        if (StringTools.isValidString(this.welcomeMessage)) {
            sendMessage(session, 220, this.welcomeMessage);
        } else {
            reportMessage(session, 220);
        }
    }


    /**
     * Dispatches a DispatchEvent so a running transfer can be stopped before the control
     * connection closes.
     */
    protected void closeSession(Session session) {
        new DispatchEvent(session).dispatch();
        session.close();
    }


    /**
     * Any exception from the address check sends the denied text with 421 and closes the session.
     * If the check passes, the session stays open after the 530 already sent.
     */
    private void verifyRemoteAddressFallback(Session session) {
        try {
            new ResourcePermissionRequest(session,
                    session.getConnection().getRemoteAddress(),
                    session.getConnection().getRemotePort(), false).iterateAndCheck();
        } catch (Exception e) {
            sendMessage(session, 421,
                    getLocalizedString(session, deniedMessage));
            session.close();
        }
    }


    /**
     * Needs the CommandCodec stored by initCommandTable for this session, so it cannot be used
     * before handle(SourceEvent) has run.
     */
    protected Codec2[] getCommands(Session session) {
        return ((CommandCodec) session.getOption(messages[3])).getHandlers();
    }


    /**
     * Turns a missing class into NoClassDefFoundError with the ClassNotFoundException kept as its
     * cause, so bindEventTypes needs no checked-exception handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Per-class cache for bindEventTypes. Each field is null until its first lookup and shared by
     * all sessions afterwards.
     */
    static Class boundClassT;
    static Class boundClassU;
    static Class boundClassV;
    static Class boundClassW;
    static Class boundClassX;
    static Class boundClassY;
    static Class boundClassZ;
    static Class boundClassA;
    static Class boundClassB;
    static Class boundClassC;
    static Class boundClassD;
    static Class boundClassE;
    static Class boundClassF;
    static Class boundClassG;
    static Class boundClassH;
    static Class boundClassI;
    static Class boundClassJ;
    static Class boundClassK;
    static Class boundClassL;
    static Class boundClassM;

    /**
     * Table of 48 strings filled in the static block below. Entries serve as session option keys,
     * the logger name, assertion and log texts, and reply fragments.
     */
    private static final String[] messages;

    /**
     * XORs the only character with 5 when the input is exactly one character long; longer or empty
     * input is returned unchanged. The array is new, so callers may change it freely.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 5;
        }

        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index mod 5, cycling through 73, 60,
     * 87, 12, 5, and interns the result. Interning makes equal strings from separate calls the
     * same object.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= (i % 5 == 0 ? 73 :
                    (i % 5 == 1 ? 60 :
                            (i % 5 == 2 ? 87 :
                                    (i % 5 == 3 ? 12 : 5))));
        }
        return new String(chars).intern();
    }

    static {
        // Runs after the earlier static initializers in textual order. Those initializers call the
        // decode helpers but never read messages, so they are unaffected by messages being filled
        // last.
        messages = new String[48];
        messages[0] = decodeString(decodeChars(""));
        messages[1] = decodeString(decodeChars(""));
        messages[2] = decodeString(decodeChars(""));
        messages[3] = decodeString(decodeChars(""));
        messages[4] = decodeString(decodeChars(""));
        messages[5] = decodeString(decodeChars(""));
        messages[6] = decodeString(decodeChars(""));
        messages[7] = decodeString(decodeChars(""));
        messages[8] = decodeString(decodeChars(""));
        messages[9] = decodeString(decodeChars(""));
        messages[10] = decodeString(decodeChars(""));
        messages[11] = decodeString(decodeChars(""));
        messages[12] = decodeString(decodeChars(""));
        messages[13] = decodeString(decodeChars(""));
        messages[14] = decodeString(decodeChars(""));
        messages[15] = decodeString(decodeChars(""));
        messages[16] = decodeString(decodeChars(""));
        messages[17] = decodeString(decodeChars(""));
        messages[18] = decodeString(decodeChars(""));
        messages[19] = decodeString(decodeChars(""));
        messages[20] = decodeString(decodeChars(""));
        messages[21] = decodeString(decodeChars(""));
        messages[22] = decodeString(decodeChars(""));
        messages[23] = decodeString(decodeChars(""));
        messages[24] = decodeString(decodeChars(""));
        messages[25] = decodeString(decodeChars(""));
        messages[26] = decodeString(decodeChars(""));
        messages[27] = decodeString(decodeChars(""));
        messages[28] = decodeString(decodeChars(""));
        messages[29] = decodeString(decodeChars(""));
        messages[30] = decodeString(decodeChars(""));
        messages[31] = decodeString(decodeChars(""));
        messages[32] = decodeString(decodeChars(""));
        messages[33] = decodeString(decodeChars(""));
        messages[34] = decodeString(decodeChars(""));
        messages[35] = decodeString(decodeChars(""));
        messages[36] = decodeString(decodeChars(""));
        messages[37] = decodeString(decodeChars(""));
        messages[38] = decodeString(decodeChars(""));
        messages[39] = decodeString(decodeChars(""));
        messages[40] = decodeString(decodeChars(""));
        messages[41] = decodeString(decodeChars(""));
        messages[42] = decodeString(decodeChars(""));
        messages[43] = decodeString(decodeChars(""));
        messages[44] = decodeString(decodeChars(""));
        messages[45] = decodeString(decodeChars(""));
        messages[46] = decodeString(decodeChars(""));
        messages[47] = decodeString(decodeChars(""));
    }
}
