package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.RegexpFilter;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Resolves a template holding the {@link FileRegexpFilter#pathRegexp} placeholder
 * (as the templates of the links the server sends for shared files). Handlers
 * of the domain may first replace the template with their own.
 */
public class FileRegexpFilterPlaceholder extends Event {

    private String template;

    public FileRegexpFilterPlaceholder(EventContext context, String template) {
        super(context);
        Assert.notNull(template);
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * Handlers call this to put their own template in place; null is refused, so resolve always
     * has a template.
     */
    public void setTemplate(String template) {
        Assert.notNull(template);
        this.template = template;
        setHandled();
    }

    /**
     * Call before resolve, so that a handler's template is the one resolved.
     */
    public FileRegexpFilterPlaceholder dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Puts the value in place of the placeholder of the template.
     */
    public String resolve(String value) {
        try {
            return new RegexpFilter(FileRegexpFilter.pathRegexp, value).apply(template);
        } catch (StringFilter.ProcessException e) {
            // On failure the template is returned unresolved, placeholder included, so the caller
            // still gets text.
            return template;
        }
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Replaces the templates of {@link FileRegexpFilterPlaceholder}s.
     */
    public interface Handler extends EventHandler {
        void handle(FileRegexpFilterPlaceholder event);
    }
}
