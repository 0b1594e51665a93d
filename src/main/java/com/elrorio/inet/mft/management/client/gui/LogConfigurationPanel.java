/*
 * Swing panel with one check box that edits the verbose flag of a LogConfiguration. The
 * constructor first looks for the LogConfiguration among the given configurations by class. If
 * none is found it loads them through ConfigurationFetcher, and it throws if that fails too. It
 * then labels the box from a string resource, lays out the panel and copies the held flag into the
 * box. commitChanges replaces the held configuration with one built from the box; refreshCheckBox
 * copies the held one back.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.JCheckBox;

class LogConfigurationPanel
extends StandardPanel {

    private final EventContext context;
    private LogConfiguration logConfiguration;
    private final JCheckBox verboseCheckBox;
    /**
     * Class object looked up by the name in strings[0] on first use and reused by both searches in
     * findConfiguration.
     */
    static Class cachedConfigClass;
    private static final String verboseLabelKey;
    
    public LogConfigurationPanel(EventContext eventContext, Configuration[] configurations)
    throws Throwable {
        Assert.notNull(eventContext);
        this.context = eventContext;
        // Must come after context is set, because the fallback fetch passes context to
        // ConfigurationFetcher.
        this.logConfiguration = findConfiguration(configurations);
        this.verboseCheckBox = new JCheckBox();
        // refreshCheckBox overwrites this selection at the end of the constructor with the stored
        // verbose flag.
        this.verboseCheckBox.setSelected(true);
        setCheckBoxText();
        layoutPanel();
        refreshCheckBox();
    }

    private LogConfiguration findConfiguration(Configuration configurations[])
    throws Throwable {
        ObjectFinder finder = new ObjectFinder(new ClassEqualityCriterion((cachedConfigClass != null ? cachedConfigClass : (cachedConfigClass = loadClass(strings[0])))));
        LogConfiguration ret = (LogConfiguration)finder.find(configurations);
        if (ret == null)
        {
            // not among the given configurations, fetch it instead
            ConfigurationFetcher fetcher = new ConfigurationFetcher(context);
            ConfigurationFetcher fc = fetcher.load();
            // Searches the fetched set by the same class used for the given array.
            ret = (LogConfiguration)fc.findConfiguration((cachedConfigClass != null ? cachedConfigClass : (cachedConfigClass = loadClass(strings[0]))));
        }
        if (ret == null) {
            // Reached only when neither the given array nor the fetched set holds a match; the
            // message comes from strings[1].
            throw new Exception(strings[1]);
        }
        return ret;
    }

    private void setCheckBoxText() {
        StringResource resource = new StringResource(context, verboseLabelKey);
        verboseCheckBox.setText(resource.toString());
    }

    public LogConfiguration buildConfiguration() {
        if (!isInputValid()) {
            return null;
        }
        // The new configuration is built from the check box alone, so each commit yields a
        // separate object.
        return new LogConfiguration(verboseCheckBox.isSelected());
    }


    public void commitChanges() {
        // Only swaps the held object. The box is not refreshed, and nothing is sent through the
        // context here.
        logConfiguration = buildConfiguration();
    }

    public void refreshCheckBox() {
        // Shows the held configuration. Called without a prior commitChanges, it drops any unsaved
        // change to the box.
        verboseCheckBox.setSelected(logConfiguration.getVerbose());
    }

    private void layoutPanel() {
        addCheckBox(verboseCheckBox);
        finish();
        useEmptyBorder();
    }

    public boolean isInputValid() {
        return true;
    }

    public String toString() {
        // The panel's display text is a fixed string, not the default Object description.
        return strings[2];
    }

    static Class loadClass(String x0) {
        try {
        return Class.forName(x0);
        } catch(java.lang.ClassNotFoundException x1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
        }
    }

    private static final String[] strings;


    static {
        // Index 0 names the configuration class to search for, 1 is the message for a failed
        // search, and 2 is this panel's toString text.
        strings = (new String[] {
            decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray(""))
        });
    }

    private static char[] toCharArray(String s)
    {
        char ac[] = s.toCharArray();
        // A lone character gets this XOR and then decodeString's position-0 key, a net 0x12 ^ 0x7e
        // = 0x6c.
        if(ac.length == 1)
            ac[0] = (char)(ac[0] ^ 0x12);
        return ac;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            case 0:
                ac[i] = (char)(ac[i] ^ 0x7e);
                break;

            case 1:
                ac[i] = (char)(ac[i] ^ 0x7b);
                break;

            case 2:
                ac[i] = (char)(ac[i] ^ 0x76);
                break;

            case 3:
                ac[i] = (char)(ac[i] ^ 2);
                break;

            default:
                ac[i] = (char)(ac[i] ^ 0x12);
                break;
            }

        return (new String(ac)).intern();
    }
    
    static
    {
        // Runs after the strings block above, in source order, and before any constructor can read
        // verboseLabelKey.
        verboseLabelKey = decodeString(toCharArray(""));
    }
}
