/*
 * The main application window: a fixed-size frame holding a tree pane of domain panels above a
 * status line, with a menu bar. Domains are tracked twice, in a name-to-panel map for lookup and
 * in an ordered name list for position, and adding or removing a domain updates both and then
 * revalidates the tree pane. The constructor loads the saved theme settings, builds the window,
 * binds this frame in the event context for four event classes and applies the theme. A start
 * request runs a LoadDomainsAction and then shows the window from a separate non-daemon thread.
 * Theme settings arriving by event are saved and re-applied, and id requests are answered from a
 * counter.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.elrorio.inet.mft.management.client.ClientServices;
import com.elrorio.inet.mft.management.client.ManagedItem;
import com.elrorio.inet.mft.management.client.NavigationNodes;
import com.elrorio.inet.mft.management.client.ThemeSettingsStore;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusLinePanel;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public final class MainFrame extends JFrame implements ClientServices, com.elrorio.util.application.StartApplicationRequest.Handler, ServiceEventListener, ServiceEventHandler5, GetIdRequest.Handler {

    private static final String titleKey = decodeString(decodeChars(""));

    /**
     * The window is also made non-resizable in buildLayout, so the user always sees this size.
     */
    private static final Dimension windowSize = new Dimension(880, 680);
    private static final String iconPath = decodeString(decodeChars(""));

    private final EventContext eventContext;
    /**
     * Ordered domain names, kept alongside domainsByName; getDomainCount and indexOfDomain read
     * this list, while getDomains reads the map.
     */
    private final List domainNames;
    /**
     * Maps a DomainDescriptor name to the DomainPanel2 created for it in addDomain or
     * insertDomain.
     */
    private final Map domainsByName;

    /**
     * The tree pane that holds the domain panels; the local variables named domainPanel in
     * addDomain and insertDomain shadow it, which is why those methods write this.domainPanel.
     */
    private final ClientTreePane domainPanel;

    /**
     * Feeds handle(GetIdRequest), created with the bounds 0 and Integer.MAX_VALUE.
     */
    private final Sequence idSequence;
    private final ThemeSettingsStore configHolder;
    /**
     * The theme settings in effect; handle21 replaces it only after the new settings have been
     * saved.
     */
    private ManagedItem currentConfig;

    private final Logger logger;

    public MainFrame(EventContext context, ThemeSettingsStore configStore) throws IOException {
        Assert.notNull(context);
        eventContext = context;

        domainNames = new ArrayList();
        domainsByName = new HashMap();
        domainPanel = new ClientTreePane(eventContext, this);
        idSequence = new Sequence(0L, Integer.MAX_VALUE);
        Assert.notNull(configStore);
        configHolder = configStore;
        currentConfig = configHolder.load();
        // The logger must exist before applyTheme runs, because applyTheme logs its failures
        // through it.
        logger = Logger.getLogger(strings[7]);

        configureWindow();
        buildLayout();
        bindClasses();
        // The theme is applied last because applyTheme calls refreshDomains on the tree pane
        // created above; with no domains yet, that rebuild only revalidates.
        applyTheme(currentConfig.getTheme());
    }

    public EventContext getEventContext() {
        return eventContext;
    }

    /**
     * The array follows HashMap iteration order, not the order in domainNames.
     */
    public NavigationNodes[] getDomains() {
        Collection values = domainsByName.values();
        return (NavigationNodes[]) values.toArray(new NavigationNodes[values.size()]);
    }

    /**
     * A duplicate name fails the Assert before any panel is built; a new panel is appended at the
     * end of both the tree and the name list.
     */
    public NavigationNodes addDomain(DomainDescriptor domainConfig) throws Throwable {
        String domainName = domainConfig.getName();

        Assert.isFalse(hasDomain(domainName), strings[5]);

        DomainPanel2 domainPanel = new DomainPanel2(eventContext, domainConfig, this);

        domainsByName.put(domainName, domainPanel);
        domainNames.add(domainName);

        this.domainPanel.addNodes(domainPanel);

        revalidateLayout();
        return domainPanel;
    }

    /**
     * Unlike addDomain, the new panel is not added to the tree here; refreshDomains takes every
     * panel out of the tree and puts it back from the map. An index at or beyond the current size
     * simply appends the name.
     */
    public NavigationNodes insertDomain(int index, DomainDescriptor domainConfig) throws Throwable {
        String domainName = domainConfig.getName();

        Assert.isFalse(hasDomain(domainName), strings[5]);

        if (index < domainNames.size()) {
            domainNames.set(index, domainName);
            if (singleStep) domainNames.add(domainName);
        }
        else domainNames.add(domainName);

        DomainPanel2 domainPanel = new DomainPanel2(eventContext, domainConfig, this);
        domainsByName.put(domainName, domainPanel);

        refreshDomains();
        return domainPanel;
    }

    /**
     * An unknown name returns quietly. The panel is taken out of the tree before destroy, so the
     * tree never holds a destroyed node.
     */
    public void removeDomain(String domainName) {
        NavigationNodes domainPanel = (NavigationNodes) domainsByName.remove(domainName);
        if (domainPanel == null) return;

        this.domainPanel.removeNodes(domainPanel);
        domainNames.remove(domainName);

        domainPanel.destroy();
        revalidateLayout();
    }

    public boolean hasDomain(String domainName) {
        return domainsByName.containsKey(domainName);
    }

    public int getDomainCount() {
        return domainNames.size();
    }

    public int indexOfDomain(String domainName) {
        return domainNames.indexOf(domainName);
    }

    /**
     * The loop runs over a copy of the names because removeDomain removes entries from domainNames
     * as it goes.
     */
    public void removeAllDomains() {
        boolean c = singleStep;
        String[] clonedNames = (String[]) domainNames.toArray(new String[domainNames.size()]);
        for (int i = 0; i < clonedNames.length; i++) {
            removeDomain(clonedNames[i]);
            if (c) {break;}
        }
    }

    /**
     * The load action runs synchronously on the calling thread. The window is then shown from a
     * new thread, and setDaemon(false) keeps the JVM running while that thread is alive.
     */
    public void handle(StartApplicationRequest request) {
        new LoadDomainsAction(this).actionPerformed(null);

        Runnable task = new ShowWindowTask(this);
        Thread showWindow = new Thread(task);
        showWindow.setDaemon(false);
        showWindow.start();
    }

    /**
     * Answers a descriptor query by filling in the current theme settings.
     */
    public void onServiceEvent(DescriptorEvent ev) {
        ev.setDescriptor(currentConfig);
    }

    /**
     * Equal settings return early without saving. The finally block marks the event handled on
     * every path, including the early return and a failed save. Saving comes before the
     * assignment, so a failing save leaves the old settings in effect and is only logged.
     */
    public void handle21(ServiceEvent2 ev) {
        ManagedItem newConfig = ev.getService();
        try {
            if (currentConfig.equals(newConfig)) return;

            configHolder.save(newConfig);
            currentConfig = newConfig;
            applyTheme(currentConfig.getTheme());
        } catch (Throwable error) {
            logger.log(Level.WARNING, strings[6], error);
        } finally {ev.setHandled();}
    }

    /**
     * Each request receives the next sequence value as a decimal string.
     */
    public void handle(GetIdRequest request) {
        request.setId(Long.toString(idSequence.nextValue()));
    }

    private void configureWindow() {
        // The close button does nothing by itself; closing is left to the WindowClosingHandler
        // added next.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        WindowClosingHandler closeHandler = new WindowClosingHandler(this);
        addWindowListener(closeHandler);
    }

    private void buildLayout() {
        JPanel layout = new JPanel(new BorderLayout());

        // The BorderLayout constraints come from the strings table.
        layout.add(domainPanel, strings[8]);
        layout.add(new StatusLinePanel(eventContext, new FlowLayout(FlowLayout.LEFT)), strings[9]);

        setTitle(new StringResource(eventContext, titleKey).toString());
        setContentPane(layout);
        setSize(windowSize);
        setIconImage(new ImageIcon(
                getClass().getClassLoader().getResource(iconPath), ""
                ).getImage());
        setResizable(false);
        setJMenuBar(new MainMenuBar(this));
        // Passing null centres the window on the screen.
        setLocationRelativeTo(null);
    }

    static EventContext contextOf(MainFrame mf) {
        return mf.eventContext;
    }

    /**
     * Each event class is loaded once and cached in its static field, so later frames reuse the
     * cached Class; this frame is passed to eventContext.bind for every one of them.
     */
    private void bindClasses() {
        eventContext.bind((eventClassA == null)
                    ? (eventClassA = loadClass(strings[3]))
                    : eventClassA, this);
        eventContext.bind((eventClassB == null)
                    ? (eventClassB = loadClass(strings[0]))
                    : eventClassB, this);
        eventContext.bind((eventClassC == null)
                    ? (eventClassC = loadClass(strings[2]))
                    : eventClassC, this);
        eventContext.bind((eventClassD == null)
                    ? (eventClassD = loadClass(strings[1]))
                    : eventClassD, this);
    }
    static Class eventClassA;
    static Class eventClassB;
    static Class eventClassC;
    static Class eventClassD;

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError that keeps the original as its
     * cause, so callers need not handle a checked exception.
     */
    static Class loadClass(String typeName) {
        try {
            return Class.forName(typeName);
        } catch (ClassNotFoundException cause) {
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(cause);
        }
    }

    /**
     * Creates the theme from its class name through the no-argument constructor. It takes effect
     * only when the installed look and feel is an AlloyLookAndFeel; otherwise nothing changes. Any
     * exception, such as a missing class or a class that is not an AlloyTheme, is logged rather
     * than thrown.
     */
    private void applyTheme(ThemeInfo theme) {
        try {
            Class className = Class.forName(theme.getClassName());
            AlloyTheme alloyTheme = (AlloyTheme) className.newInstance();

            LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
            if (lookAndFeel instanceof AlloyLookAndFeel) {
                AlloyLookAndFeel uiTheme = (AlloyLookAndFeel) lookAndFeel;
                uiTheme.setTheme(alloyTheme, true);
                // The tree is rebuilt after the theme changes.
                refreshDomains();
            }
        } catch (Exception error) {
            logger.log(Level.WARNING, strings[4], error);
        }
    }

    /**
     * Takes every panel out of the tree, adds them back in map order, then revalidates.
     */
    private void refreshDomains() { //rebuild
        boolean c = singleStep;

        NavigationNodes[] domains = getDomains();

        for (int i = 0; i < domains.length; i++) {
            domainPanel.removeNodes(domains[i]);
            if (c) {break;}
        }

        int j = 0;
        while (j < domains.length) {
            domainPanel.addNodes(domains[j]);
            j++;
            if (c) {break;}
        }
        revalidateLayout();
    }

    private void revalidateLayout() {
        domainPanel.revalidate();
        domainPanel.repaint();
    }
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
        decodeString(decodeChars("")),};

    /**
     * A one-character input has that character XORed with 50; longer inputs are returned
     * unchanged. The array is modified in place.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars;
        int size = (chars = encoded.toCharArray()).length;
        if (size == 1) chars[0] ^= 50;
        return chars;
    }

    /**
     * XORs each character, in place, with one of five values chosen by its position modulo 5;
     * position 7, for example, gives 7 % 5 = 2 and uses 102. The result is interned.
     */
    private static String decodeString(char[] charArray1) {
        char[] charArray2;
        int length = (charArray2 = charArray1).length;
        for (int j = 0; (length = length) > j; j++) {
            charArray2[j] ^= (char) ((j % 5 == 0 ? 54
                    : (j % 5) == 1 ? 2
                    : (j % 5) == 2 ? 102
                    : (j % 5) == 3 ? 36
                    : 50));
        }

        String result = new String(charArray2).intern();
        return result;
    }
    /**
     * A public static flag read by insertDomain, removeAllDomains and refreshDomains.
     */
    public static boolean singleStep;
}
