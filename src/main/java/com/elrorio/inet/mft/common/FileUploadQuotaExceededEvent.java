package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An account went past its upload quota: quota is the quota in bytes, type names the
 * quota, login the account.
 */
public class FileUploadQuotaExceededEvent extends AbstractDomainEvent {

    private final long quota;
    private final String type;
    private final String login;

    public FileUploadQuotaExceededEvent(EventContext context, long quota, String type, String login) {
        super(context);
        // The quota in bytes that was exceeded, not the amount transferred.
        this.quota = quota;
        // Type and login are stored as given, without null checks.
        this.type = type;
        this.login = login;
    }

    public long getQuota() {
        return quota;
    }

    public String getType() {
        return type;
    }

    public String getLogin() {
        return login;
    }

    /**
     * Handlers reached by this event must implement FileUploadQuotaExceededEventHandler.
     */
    protected void accept(EventHandler handler) {
        ((FileUploadQuotaExceededEventHandler) handler).onQuotaExceeded(this);
    }
}
