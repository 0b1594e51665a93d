/*
 * Loads one domain's triggers from a TriggerSource and groups them by event class. It keeps one
 * TriggerContainer per class, built on demand by HandlerBuilder and cached in a map. The
 * constructor logs, fetches the triggers, registers each one with the container for its class, and
 * only after that calls bindEvents. A trigger whose container cannot be built is logged and left
 * out. destroy tears down every cached container before calling the base class.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.BindableEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.DestroyableTools;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class TriggerRegistry extends BindableEventHandler {

    private final Trigger[] triggers;
    private final Map handlersByEventClass;

    private static final String[] messages = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    public TriggerRegistry(Domain context, TriggerSource source) {
        super(context);
        handlersByEventClass = new HashMap();
        logger.log(Level.INFO, messages[2] + this.context);
        triggers = source.getTriggers();
        registerTriggers();
        bindEvents();
    }

    public void applyTriggers(TriggerHolder target) {
        // Hands over the registry's own array, not a copy, so the target shares the same Trigger
        // objects.
        target.setTriggers(triggers);
    }

    public void destroy() {
        DestroyableTools.destroy(handlersByEventClass.values());
        super.destroy();
    }

    public String toString() {
        return messages[1];
    }

    private void registerTriggers() {
        for (int i = 0 ; i < triggers.length ; i++) registerTrigger(triggers[i]);
    }

    private void registerTrigger(Trigger trigger) {
        Class eventClass = trigger.getEventClass();
        try {
            // Triggers with the same event class go into one container, in the order the source
            // returned them.
            getHandler(eventClass).addTrigger(trigger);
        }
        catch (HandleException e) {
            // Only this trigger is skipped; nothing was cached for its class, so the next trigger
            // with that class tries to build the container again.
            logger.log(Level.WARNING, messages[0], e);
        }
    }

    private TriggerContainer getHandler(Class eventClass) throws HandleException {
        TriggerContainer wrapper = (TriggerContainer) handlersByEventClass.get(eventClass);
        // The first request for a class builds the container and caches it, and later requests
        // return the cached one.
        if (wrapper == null) {
            wrapper = new HandlerBuilder(context.getEnclosedContext(), context, eventClass).build().getHandler();
            handlersByEventClass.put(eventClass, wrapper);
        }
        return wrapper;
    }

    // XOR-decodes an obfuscated string constant
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0 ; i < chars.length ; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
