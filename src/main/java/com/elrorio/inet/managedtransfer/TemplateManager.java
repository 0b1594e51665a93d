/*
 * Keeps account templates in memory, keyed by name, and answers lookup, add and remove requests
 * that arrive as events. The constructor loads templates from a TemplateSource, logs, and then
 * binds this handler. Add and remove change the map and then fire TemplateAddedEvent or
 * TemplateRemovedEvent. The three bound event classes are loaded by name once and cached in static
 * fields shared by all instances.
 */
package com.elrorio.inet.managedtransfer;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccountTemplate;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class TemplateManager extends BindableEventHandler implements TemplateLookupHandler, TemplateEventHandler, TemplateRemoveHandler {

    /**
     * Raw map from template name to AccountTemplate; a later put for the same name replaces the
     * earlier entry.
     */
    private final Map templates = new HashMap();

    public TemplateManager(Domain domain, TemplateSource templateSource) {
        super(domain);
        final AccountTemplate[] templates = templateSource.getTemplates();
        for (int i = 0; i < templates.length; i++) {
            // With duplicate names in the source, the last one in array order wins.
            this.templates.put(templates[i].getName(), templates[i]);
        }
        logger.log(Level.INFO, messages[0] + context);
        // Binding comes after the map is filled, so no event reaches this handler before the
        // source templates are loaded.
        bindEvents();
    }

    public synchronized void applyTemplates(TemplateReceiver templateReceiver) {
        // Hands the receiver a new array sized to the map; its order follows HashMap iteration and
        // is unspecified.
        templateReceiver.setTemplates((AccountTemplate[]) templates.values().toArray(new AccountTemplate[templates.size()]));
    }

    public synchronized void templateLookup(TemplateLookupEvent event) {
        AccountTemplate template = (AccountTemplate) templates.get(event.getName());
        // An unknown name leaves the event without a template, so TemplateLookupEvent.dispatch
        // then throws TemplateNotFoundException.
        if (template != null) {
            event.setTemplate(template);
        }
    }

    public synchronized void templateRequested(TemplateEvent event) {
        templates.put(event.getTemplate().getName(), event.getTemplate());
        // Fires even when the put replaced an existing template of that name.
        new TemplateAddedEvent(context, event.getTemplate()).fire();
    }

    public synchronized void templateRemoveRequested(TemplateRemoveRequest event) {
        AccountTemplate template = (AccountTemplate) templates.remove(event.getName());
        // Only a removal that found a template fires TemplateRemovedEvent; an unknown name is
        // ignored.
        if (template != null) {
            new TemplateRemovedEvent(context, template).fire();
        }
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        // Each conditional loads its class on first use and caches it. The base bindings go first
        // here and are undone last in unbindEvents.
        context.bind(firstEventClass == null ? (firstEventClass = loadEventClass(messages[2])) : firstEventClass, this);
        context.bind(secondEventClass == null ? (secondEventClass = loadEventClass(messages[3])) : secondEventClass, this);
        context.bind(thirdEventClass == null ? (thirdEventClass = loadEventClass(messages[1])) : thirdEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(firstEventClass == null ? (firstEventClass = loadEventClass(messages[2])) : firstEventClass, this);
        context.unbind(secondEventClass == null ? (secondEventClass = loadEventClass(messages[3])) : secondEventClass, this);
        context.unbind(thirdEventClass == null ? (thirdEventClass = loadEventClass(messages[1])) : thirdEventClass, this);
        super.unbindEvents();
    }

    private static final String[] messages = new String[]{decode7(toKeyed7("")), decode7(toKeyed7("")), decode7(toKeyed7("")), decode7(toKeyed7(""))};

    // Event classes bound to this handler, resolved once by name.
    static Class firstEventClass;
    static Class secondEventClass;
    static Class thirdEventClass;

    static Class loadEventClass(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {

            // Turns the checked ClassNotFoundException into an unchecked error that keeps the
            // original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toKeyed7(String string) {
        char[] result = string.toCharArray();
        // Only a one-character input gets this extra XOR before decode7.
        if (result.length == 1) {
            result[0] ^= '7';
        }
        return result;
    }

    // Decodes message text with a repeating five-value XOR key.
    private static String decode7(char[] encoded) {
        final int length = encoded.length;
        for (int i = 0; i < length; i++) {
            int key;
            // The key cycles by position: index 7 gives 7 % 5 = 2, so key 36.
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 55;
                    break;
            }
            encoded[i] = (char) (encoded[i] ^ key);
        }
        // The passed array is overwritten in place, and the result is interned.
        return new String(encoded).intern();
    }

    public static boolean debugFlag;

}
