package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;

/**
 * Base class of the WebDAV messages: a request of a WebDAV method on a resource, named by its method.
 */
abstract class WebDavMsg extends WebMsg {

    protected WebDavMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * The HTTP method, for example PROPFIND, names the message; RefreshMsg and SwitchUiMsg
     * override this.
     */
    public String getName() {
        return getRequest().getMethod();
    }

    public String getParametersString() {
        String path = new UrlPathHelper(getRequest()).getPathInfo();
        // Empty, never null, when the request has no path info.
        return path != null ? path : "";
    }
}
