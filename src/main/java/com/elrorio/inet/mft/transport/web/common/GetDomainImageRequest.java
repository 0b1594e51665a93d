/*
 * Lookup request for an image of a domain. The caller fires it and reads getImageData, which is
 * null until a handler calls setImageData. The domain and image names are checked non-null at
 * construction.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the web service of a domain for one of its images (its logo) by name.
 */
public class GetDomainImageRequest extends Event {

    private final String domainName;
    private final String imageName;
    private byte[] imageData;

    public GetDomainImageRequest(EventContext context, String domainName, String imageName) {
        super(context);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(imageName);
        this.imageName = imageName;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Returns the stored array itself.
     */
    public byte[] getImageData() {
        return imageData;
    }

    /**
     * Null data is rejected before setHandled, so a handler cannot mark the request handled
     * without bytes. The array is stored as given, not copied.
     */
    public void setImageData(byte[] imageData) {
        Assert.notNull(imageData);
        this.imageData = imageData;
        setHandled();
    }

    public GetDomainImageRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetDomainImageRequest request);
    }
}
