/*
 * Tracks three per-session settings, stored as session options under decoded names, and accepts a
 * change to one only when the resulting user, path and host triple is a key in handlerMap. handle
 * clears the settings, adds codec listeners and binds five decoded class names to this handler.
 * Each setting command checks the account, fires a DispatchEvent, tests the new triple and replies
 * 200, 504 or 530; handleSession later returns the transfer object stored under the current
 * triple.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Codec2;
import com.elrorio.inet.ftp2.Transfer;
import com.elrorio.util.event.EventContext;

import java.util.HashMap;
import java.util.Map;

public class RequestRouter extends CommandHandlerBase implements CommandEventHandler2, SessionEventHandler7, TextEventHandler,
                                                                 FileListener, StatusHandler2, ResponseHandler {
    protected static final String hostOption = decodeString(encodeChars(""));
    protected static final String userOption = decodeString(encodeChars(""));
    protected static final String pathOption = decodeString(encodeChars(""));

    /**
     * Maps the concatenated user, path and host strings to a transfer object; filled by
     * registerHandlers from the constructor.
     */
    protected final Map handlerMap;

    protected static final Codec2[] handlers = {
            new KeyValueCodec(),
            new TextPayloadCodecAlt(),
            new FieldPairCodec()
    };


    /**
     * Constructor for RequestRouter
     */
    public RequestRouter() {
        handlerMap  = new HashMap();
        // Called from the constructor, so an override runs before any subclass field initializers.
        registerHandlers();
    }

    public void handle(SourceEvent sourceEvent) {
        Session connection = sourceEvent.getSession();
        clearOptions(connection);
        dispatch(connection);
        bindClasses(connection);
    }

    public void handleSession(ResultEvent3 y) {
        EventContext context = y.getContext();
        String  user = (String)context.getOption(userOption);
        String  path = (String)context.getOption(pathOption);
        String  host = (String)context.getOption(hostOption);

        // Keys are built by plain concatenation in user, path, host order, matching hasHandler;
        // with user "a", path "b" and host "c" the key is "abc". An unset option appends the text
        // null.
        String  key  = new StringBuffer().append(user).append(path).append(host).toString();
        Transfer transfer = (Transfer)handlerMap.get(key);
        // When no transfer matches, the event's result is left as it was.
        if (transfer != null)
            y.setResult(transfer);
    }

    public void handleText(TextEvent3 command) {
        Session connection = command.getSession();
        try {
            // bindContext can throw CommandException, which skips the lookup and replies 530.
            bindContext(connection);
            initSession(connection);
            String symlink = command.getText();
            String pathText = (String)connection.getOption(pathOption);
            String accessCode = (String)connection.getOption(hostOption);
            // The new user is checked against the stored path and host; the option changes only
            // when the triple is registered, otherwise 504 is sent and the old value stays.
            if (hasHandler(symlink, pathText, accessCode)) {
                connection.setOption(userOption, symlink);
                reportMessage(connection, 200);
                return;
            } else {
                reportMessage(connection, 504);
                return;
            }
        } catch (CommandException e) {
            reportMessage(connection, 530);
            return;
        } finally {
            command.setHandled();
        }
    }

    public void onFile(UpperCaseArgument command) {
        Session connection = command.getSession();
        try {
            bindContext(connection);
            initSession(connection);
            String userText = (String)connection.getOption(userOption);
            // Same check as handleText, but the candidate here is the path taken from the command
            // value.
            String pathText = command.getValue();
            String hostText = (String)connection.getOption(hostOption);
            if (hasHandler(userText, pathText, hostText)) {
                connection.setOption(pathOption, pathText);
                reportMessage(connection, 200);
                return;
            } else {
                reportMessage(connection, 504);
                return;
            }
        } catch (CommandException e) {
            reportMessage(connection, 530);
            return;
        } finally {
            command.setHandled();
        }
    }

    public void onDirectoryEvent(ServerCommand serverCommand) {
        Session connection = serverCommand.getSession();
        try {
            bindContext(connection);
            initSession(connection);
            String  user = (String)connection.getOption(userOption);
            String  path = (String)connection.getOption(pathOption);
            // The host candidate is the command's uppercase name, checked with the stored user and
            // path.
            String  host = serverCommand.getUppercaseName();

            if (hasHandler(user, path, host)) {
                connection.setOption(hostOption, host);
                reportMessage(connection, 200);
                return;
            } else {
                reportMessage(connection, 504);
                return;
            }
        } catch (CommandException e) {
            reportMessage(connection, 530);
            return;
        } finally {
            serverCommand.setHandled();
        }
    }

    public void handleResponse(SimpleCommand2 command) {
        // Resets all three settings to empty strings, as handle does on session start.
        clearOptions(command.getSession());
    }

    protected void registerHandlers() {
        // Eight entries under names 5 to 12: each of four transfer types is registered once with
        // its default constructor and once with true.
        handlerMap.put(names[10], new StreamCompressor2());
        handlerMap.put(names[9], new StreamCompressor2(true));

        handlerMap.put(names[6], new StreamCompressor());
        handlerMap.put(names[12], new StreamCompressor(true));

        handlerMap.put(names[8], new TextTransferFilter());
        handlerMap.put(names[5], new TextTransferFilter(true));

        handlerMap.put(names[11], new DeflateTransfer());
        handlerMap.put(names[7], new DeflateTransfer(true));
    }

    protected void dispatch(Session connection) {
        addListeners(connection, handlers);
    }

    protected void bindClasses(Session connection) {
        // names 0 to 4 are class names; each is loaded once into its own static field and bound to
        // this handler.
        connection.bind(cachedClass0 != null ? cachedClass0 : (cachedClass0 = loadClass(names[0])), this);
        connection.bind(cachedClass4 != null ? cachedClass4 : (cachedClass4 = loadClass(names[4])), this);
        connection.bind(cachedClass1 != null ? cachedClass1 : (cachedClass1 = loadClass(names[1])), this);
        connection.bind(cachedClass3 != null ? cachedClass3 : (cachedClass3 = loadClass(names[3])), this);
        connection.bind(cachedClass2 != null ? cachedClass2 : (cachedClass2 = loadClass(names[2])), this);
    }

    protected void clearOptions(Session connection) {
        // Empty strings rather than removal, so later concatenation adds nothing for a cleared
        // setting.
        connection.setOption(userOption, "");
        connection.setOption(pathOption, "");
        connection.setOption(hostOption, "");
    }

    protected void bindContext(Session connection) throws CommandException {
        // The account is discarded; the call is made for the CommandException it may throw, which
        // callers turn into reply 530.
        getAccount((EventContext) connection);
    }

    protected boolean hasHandler(String userText, String pathText, String accessCode) {
        // Must build keys exactly as handleSession does, or a setting accepted here would not find
        // its transfer later.
        String key = new StringBuffer().append(userText).append(pathText).append(accessCode).toString();
        Object handler = handlerMap.get(key);
        return handler != null;
    }

    protected void initSession(Session connection) {
        new DispatchEvent(connection).dispatch();
    }


    static Class loadClass(String name){
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class cachedClass0;
    static Class cachedClass1;
    static Class cachedClass2;

    static Class cachedClass3;
    static Class cachedClass4;

    private static final String[] names;
    static {
        // All thirteen names are decoded when the class initializes; indices 0 to 4 are class
        // names and 5 to 12 are handlerMap keys.
        names = new String[]{
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars("")),
                decodeString(encodeChars(""))
        };
    }

    private static char[] encodeChars(String name) {
        char[] aChar = name.toCharArray();
        if (aChar.length == 1)
            aChar[0] ^= '*';
        return aChar;
    }

    /**
     * Five keys cycled by index modulo 5, with the result interned so equal decoded names share
     * one instance.
     */
    private static String decodeString(char[] name){
        int len = name.length;
        for (int i = 0; i < len; i++){
            switch (i % 5){
                case 0:
                    name[i] ^= 'W';
                    break;
                case 1:
                    name[i] ^= 'r';
                    break;
                case 2:
                    name[i] ^= '\'';
                    break;
                case 3:
                    name[i] ^= 'j';
                    break;
                default:
                    name[i] ^= '*';
            }
        }
        return new String(name).intern();
    }

}
