/*
 * Event that picks a ClassPolicy for a license: it starts with the default policy, accept passes
 * handlers to HandlerDispatchListener.dispatch, and a handler may replace the policy through
 * setPolicy.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Looks up the {@link ClassPolicy} registered for the type of a license; the default policy stays when none is.
 */
public class PolicyBuilder extends Event {

    private final License license;
    /**
     * Holds the constructor's default until setPolicy runs; if several handlers call setPolicy,
     * the last call wins.
     */
    private ClassPolicy policy;

    public PolicyBuilder(EventContext context, License license, ClassPolicy defaultPolicy) {
        super(context);
        Assert.notNull(license);
        this.license = license;
        Assert.notNull(defaultPolicy);
        this.policy = defaultPolicy;
    }

    public License getLicense() {
        return license;
    }

    public ClassPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(ClassPolicy policy) {
        Assert.notNull(policy);
        this.policy = policy;
        setHandled();
    }

    public PolicyBuilder build() {
        // No assertHandled follows, so build also succeeds when no handler sets a policy, and the
        // default is returned.
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((HandlerDispatchListener) handler).dispatch(this);
    }
}
