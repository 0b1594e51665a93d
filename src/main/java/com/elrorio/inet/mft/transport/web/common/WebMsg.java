/*
 * Base for events tied to one web exchange. It requires a RequestContext and a ResponseContext and
 * forwards request, response and result lookups to them. The two-argument constructor takes its
 * Session from requestContext.getSession(), which reads the HTTP session attribute and can be
 * null. requestContext is dereferenced there before the non-null assert. constructionFlag is
 * public static state that WebConnection and WebDavRequest read in their constructors.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.HandledEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WebMsg extends HandledEvent {
    protected final RequestContext requestContext;
    protected final ResponseContext responseContext;
    public static boolean constructionFlag = false;

    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        this(requestContext.getSession(), requestContext, responseContext);
    }

    protected WebMsg(Session session, RequestContext requestContext, ResponseContext responseContext) {
        super(session);
        Assert.notNull(requestContext);
        this.requestContext = requestContext;
        Assert.notNull(responseContext);
        this.responseContext = responseContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResult() {
        return responseContext.getResult();
    }
}
