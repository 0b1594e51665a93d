/*
 * Supplies the default configurations, preferring a copy cached in the session options under
 * optionKey. On a cache miss it runs GetDefaultConfigurationsTask through TaskBase, reads the
 * result and stores it back into the session. load must be called before getConfigurations or
 * findConfiguration, because configurations is null until then. load returns this so calls can be
 * chained.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDefaultConfigurationsTask;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.StringResource;

public final class ConfigurationFetcher extends TaskBase {

    private static final String titleKey = decryptString(prepareChars(""));
    private static final String optionKey = decryptString(prepareChars(""));

    /**
     * Null until load completes; replaced on every load.
     */
    private Configuration[] configurations;

    public ConfigurationFetcher(EventContext context) {
        super(context, new StringResource(context, titleKey).toString(), true, new GetDefaultConfigurationsTask(context));
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    /**
     * Looks through the loaded array with ObjectFinder and a ClassEqualityCriterion built from
     * type.
     */
    public Configuration findConfiguration(Class type) {
        return (Configuration) new ObjectFinder(new ClassEqualityCriterion(type))
                .find(configurations);
    }

    public ConfigurationFetcher load() throws Throwable {
        // Cleared first so a load that throws leaves no array from an earlier call.
        configurations = null;
        if (!loadCached()) {
            start();
            assertSuccess();
            // The result is read and cached only after start and assertSuccess have both returned.
            configurations = ((GetDefaultConfigurationsTask) task).getConfigurations();
            saveToOptions();
        }
        return this;
    }

    // Takes the configurations cached in the session options, if any.
    private boolean loadCached() {
        boolean loaded;
        try {
            Configuration[] cached = (Configuration[]) new SessionEvent(getContext())
                    .dispatch().getSession().getOption(optionKey);
            // A missing option counts as a cache miss, so load falls back to running the task.
            if (cached == null) {
                loaded = false;
            } else {
                configurations = cached;
                loaded = true;
            }
        } catch (HandleException e) {
            // If the session cannot be obtained, this is treated as a cache miss rather than a
            // failure of load.
            loaded = false;
        }
        return loaded;
    }

    private void saveToOptions() {
        try {
            new SessionEvent(getContext()).dispatch().getSession()
                    .setOption(optionKey, configurations);
        } catch (HandleException e) {
            // A failed store is reported, but load still returns with the configurations it
            // fetched.
            new ErrorEvent(context, e).fire();
        }
    }

    /**
     * Only a one-character input is changed, XORed with 102, the value decryptString uses at
     * positions 4, 9 and so on.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 102);
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decryptString(char[] chars) {
        // Index 5 gives 5 % 5 = 0, so the first key, 123, is used again.
        for (int i = 0, len = chars.length; i < len; i++) {
            int o = 0;
            switch (i % 5) {
                case 0:
                    o = 123;
                    break;
                case 1:
                    o = 13;
                    break;
                case 2:
                    o = 93;
                    break;
                case 3:
                    o = 55;
                    break;
                default:
                    o = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ o);
        }
        return new String(chars).intern();
    }
}
