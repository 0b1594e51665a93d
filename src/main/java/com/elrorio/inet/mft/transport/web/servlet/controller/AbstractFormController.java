/*
 * Splits each request into showing a form or processing a submitted one. handleRequest wraps the
 * raw request and response in RequestContext and ResponseContext and asks isFormSubmission, which
 * by default is true only for POST. Subclasses supply showForm and processFormSubmission.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFormController extends AbstractController {

    protected AbstractFormController() {
        // Form pages default to cacheSeconds 0, so every response gets the no-cache headers from
        // applyCacheSeconds.
        setCacheSeconds(0);
    }

    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        RequestContext requestContext = new RequestContext(request);
        ResponseContext responseContext = new ResponseContext(response);
        if (isFormSubmission(requestContext)) {
            return processFormSubmission(requestContext, responseContext);
        }
        return showNewForm(requestContext, responseContext);
    }

    protected abstract View showForm(RequestContext request, ResponseContext response);
    protected abstract View processFormSubmission(RequestContext request, ResponseContext response);

    /**
     * Hook between handleRequest and showForm that subclasses can override to prepare a fresh
     * form.
     */
    protected View showNewForm(RequestContext request, ResponseContext response) {
        return showForm(request, response);
    }

    protected boolean isFormSubmission(RequestContext request) {
        return isPostMethod(request.getRequest());
    }
}
