/*
 * Carries the web configuration, property sets and logo bytes back from whichever handler answers.
 * The no-argument load runs the handlers. Each is cast to ManagedComponent and given this event
 * through applyTo. Then assertHandled runs, and only the three-argument load marks the event
 * handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the web server for its configuration, its resources and its logo.
 */
public class ConfigurationLoader extends Event {

    private WebConfiguration webConfiguration;
    private TaggedProperties[] properties;
    private byte[] content;

    public ConfigurationLoader(EventContext context) {
        super(context);
    }

    /**
     * Each argument passes Assert.notNull just before it is stored. A null properties is therefore
     * checked only after webConfiguration is already set.
     */
    public void load(WebConfiguration webConfiguration, TaggedProperties[] properties, byte[] content) {
        Assert.notNull(webConfiguration);
        this.webConfiguration = webConfiguration;
        Assert.notNull(properties);
        this.properties = properties;
        Assert.notNull(content);
        this.content = content;
        setHandled();
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public TaggedProperties[] getProperties() {
        return properties;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Returns this so a caller can read the getters straight off the call; the getters return the
     * stored arrays themselves, not copies.
     */
    public ConfigurationLoader load() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ManagedComponent) handler).applyTo(this);
    }
}
