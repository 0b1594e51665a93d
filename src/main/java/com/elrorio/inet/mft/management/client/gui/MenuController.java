/*
 * Serves as the handler for an InitApplicationRequest that starts the management client. The
 * constructor binds it to the EventContext under a class loaded by name. handle sets a
 * look-and-feel property and turns on decorated frames and dialogs. It then installs the look and
 * feel, constructs many handler objects with the shared context, registers four class pairs with
 * an ActionRequestDispatcher, puts four localized strings into UIManager, and finally opens the
 * MainFrame with a ThemeSettingsStore. Class names, keys and theme data are static strings built
 * in the static block, and Class objects are loaded once and cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.management.client.ThemeSettingsStore;
import com.elrorio.inet.mft.subsystems.AuthenticationSubsystemHandler;
import com.elrorio.inet.mft.subsystems.PamAuthenticationServiceHandler;
import com.elrorio.inet.mft.subsystems.ServiceEventListener;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

class MenuController implements com.elrorio.util.application.InitApplicationRequest.Handler {

    private final EventContext eventContext;

    public MenuController(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // The bound class is resolved on first use from strings[13] and cached in requestClass,
        // and later instances reuse it. If the name cannot be found, loadClass throws and
        // construction fails.
        eventContext.bind(requestClass == null ? (requestClass = loadClass(strings[13])) : requestClass, this);
    }

    /**
     * Order matters. The decoration flags are set before any frame exists, because Swing applies
     * them only to frames and dialogs created afterwards. MainFrame is created last, after the
     * handlers, dispatcher pairs and UI strings are in place.
     */
    public void handle(InitApplicationRequest event) {
        try {
            AlloyLookAndFeel.setProperty(themeProperty, themeValue);
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
            setLookAndFeel();
            initSubsystems();
            registerUiResources();
            new MainFrame(eventContext, new ThemeSettingsStore(defaultTheme, themes));
        } catch (Exception e) {
            event.setError(e);
        }
    }

    /**
     * Returns the fixed entry strings[12].
     */
    public String toString() {
        return strings[12];
    }

    private void setLookAndFeel() {
        try {
            // Checked exceptions from setLookAndFeel are rewrapped as a RuntimeException that
            // carries only the message. handle then catches it and stores it on the request.
            UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void initSubsystems() {
        // These objects are built only for what their constructors do with the context, and none
        // of the instances is kept here.
        new FtpServiceEventHandler(eventContext);
        new SftpServiceHandler(eventContext);
        new HttpServiceListener(eventContext);
        new WebDavEventHandler2(eventContext);
        new FileLogServiceHandler(eventContext);
        new DbLogServiceListener(eventContext);
        new ServiceEventListener(eventContext);
        new FileStoreServiceHandler(eventContext);
        new KeyException(eventContext);
        new AccountAuthenticationHandler(eventContext);
        new DbAuthServiceListener(eventContext);
        new DbAuthenticationEventHandler(eventContext);
        new AuthenticationServiceListener(eventContext);
        new AuthenticationListener(eventContext);
        new AuthenticationSubsystemHandler(eventContext);
        new AuthenticationServiceRegistrar(eventContext);
        new PamAuthenticationServiceHandler(eventContext);
        new FtpResourceHandler(eventContext);
        new SftpResourceActions(eventContext);
        new WebDavEventHandler(eventContext);
        new BooleanFieldHandler(eventContext);
        new ChoiceFieldHandler(eventContext);
        new DirectoryFieldHandler(eventContext);
        new FileFieldHandler(eventContext);
        new PathFieldListener(eventContext);
        new IntegerFieldDecorator(eventContext);
        new MemoFieldBuilder(eventContext);
        new PasswordFieldDecorator(eventContext);
        new StringFieldHandler(eventContext);
        new LocalFileEventHandler(eventContext);
        new RemoteFileHandler(eventContext);
        // Each registerHandler call pairs a source class with a target class. The string indices
        // are not sequential: the pairs are (1,5), (3,0), (6,4) and (7,2). Each Class is loaded
        // once and cached in its own static field.
        ActionRequestDispatcher dispatcher = new ActionRequestDispatcher(eventContext);
        dispatcher.registerHandler(firstSourceClass == null ? (firstSourceClass = loadClass(strings[1])) : firstSourceClass,
                firstTargetClass == null ? (firstTargetClass = loadClass(strings[5])) : firstTargetClass);
        dispatcher.registerHandler(secondSourceClass == null ? (secondSourceClass = loadClass(strings[3])) : secondSourceClass,
                secondTargetClass == null ? (secondTargetClass = loadClass(strings[0])) : secondTargetClass);
        dispatcher.registerHandler(thirdSourceClass == null ? (thirdSourceClass = loadClass(strings[6])) : thirdSourceClass,
                thirdTargetClass == null ? (thirdTargetClass = loadClass(strings[4])) : thirdTargetClass);
        dispatcher.registerHandler(fourthSourceClass == null ? (fourthSourceClass = loadClass(strings[7])) : fourthSourceClass,
                fourthTargetClass == null ? (fourthTargetClass = loadClass(strings[2])) : fourthTargetClass);
    }

    private void registerUiResources() {
        // The UIManager keys are strings[8], [9], [11] and [10]. Their values are StringResource
        // lookups of optionPaneKey, buttonKey, tooltipKey and titleKey respectively.
        UIManager.put(strings[8], new StringResource(eventContext, optionPaneKey).toString());
        UIManager.put(strings[9], new StringResource(eventContext, buttonKey).toString());
        UIManager.put(strings[11], new StringResource(eventContext, tooltipKey).toString());
        UIManager.put(strings[10], new StringResource(eventContext, titleKey).toString());
    }

    // classes resolved by name on first use
    static Class requestClass;
    static Class firstSourceClass;
    static Class firstTargetClass;
    static Class secondSourceClass;
    static Class secondTargetClass;
    static Class thirdSourceClass;
    static Class thirdTargetClass;
    static Class fourthSourceClass;
    static Class fourthTargetClass;

    /**
     * Holds 14 entries. Indices 0 to 7 name the classes for the dispatcher pairs, 8 to 11 are
     * UIManager keys, 12 is returned by toString, and 13 names the bound request class.
     */
    private static final String[] strings;
    private static final String themeProperty;
    private static final String themeValue;
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo;
    private static final String defaultTheme;
    private static final ThemeInfo themes[];
    private static final String titleKey;
    private static final String tooltipKey;
    private static final String optionPaneKey;
    private static final String buttonKey;

    static {
        // Entries go into a local array first, and the final field is assigned only after all 14
        // are set.
        String[] values = new String[14];
        buttonKey = decode(prepareChars(""));
        defaultTheme = decode(prepareChars(""));
        optionPaneKey = decode(prepareChars(""));
        tooltipKey = decode(prepareChars(""));
        titleKey = decode(prepareChars(""));
        values[0] = decode(prepareChars(""));
        values[1] = decode(prepareChars(""));
        values[2] = decode(prepareChars(""));
        values[3] = decode(prepareChars(""));
        values[4] = decode(prepareChars(""));
        values[5] = decode(prepareChars(""));
        values[6] = decode(prepareChars(""));
        values[7] = decode(prepareChars(""));
        values[8] = decode(prepareChars(""));
        values[9] = decode(prepareChars(""));
        values[10] = decode(prepareChars(""));
        values[11] = decode(prepareChars(""));
        values[12] = decode(prepareChars(""));
        values[13] = decode(prepareChars(""));
        strings = values;
        // These two values are built directly from char arrays, without going through decode.
        themeProperty = new String(new char[]{});
        themeValue = new String(new char[]{});
        lookAndFeelInfo = new UIManager.LookAndFeelInfo(decode(prepareChars("")),
                decode(prepareChars("")));
        // Four ThemeInfo entries, each made from two decoded strings. They are passed with
        // defaultTheme to the ThemeSettingsStore.
        themes = new ThemeInfo[]{
                new ThemeInfo(decode(prepareChars("")), decode(prepareChars(""))),
                new ThemeInfo(decode(prepareChars("")), decode(prepareChars(""))),
                new ThemeInfo(decode(prepareChars("")), decode(prepareChars(""))),
                new ThemeInfo(decode(prepareChars("")), decode(prepareChars("")))
        };
    }

    /**
     * A missing class is turned into a NoClassDefFoundError with the ClassNotFoundException as its
     * cause. rethrow then throws it unchecked, so the ternary call sites need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as it is. The
        // RuntimeException return type lets callers write throw rethrow(...) and still type-check
        // without a return value.
        throw (T) thrown;
    }

    /**
     * Only a one-character string is changed, with its char XORed with 75.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 75);
        }
        return chars;
    }

    // reverses the XOR encoding of the string constants
    private static String decode(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, in the order 79, 25, 122,
        // 110, 75. For example, index 9 uses 75.
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 79);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 25);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 122);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 110);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 75);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
