package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.event.EventContext;

/**
 * The {@link ThrowableEvent} under the name its users give it: asks the audit
 * logs of a domain to check that they can be reached (as the test of a log
 * service's settings does); a log reports its failure as the error of the event.
 */
public class ErrorEvent2 extends ThrowableEvent {

    /**
     * Keeps ThrowableEvent's behaviour unchanged; this class only gives it another name.
     */
    public ErrorEvent2(EventContext context) {
        super(context);
    }
}
