/*
 * Form workflow: processFormSubmission runs validate against the response result, then returns
 * showForm when an error was recorded and onSubmit otherwise. showForm fills the form view with
 * the result and with referenceData. onSubmit puts the result into the success view. Subclasses
 * customise the flow by overriding validate, referenceData or onSubmit.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.util.Collections;
import java.util.Map;

public class SimpleFormController extends AbstractFormController {

    private View formView;

    private View successView;

    public View getFormView() {
        return formView;
    }

    public void setFormView(View formView) {
        // Null is rejected here; the getters return whatever was last set, and showForm and
        // onSubmit call them without checks.
        Assert.notNull(formView);
        this.formView = formView;
    }

    public View getSuccessView() {
        return successView;
    }

    public void setSuccessView(View successView) {
        Assert.notNull(successView);
        this.successView = successView;
    }


    protected View showForm(RequestContext requestContext, ResponseContext responseContext) {
        // When Event.eventToggle is set, each form display raises the shared
        // AbstractController.toggleCounter by one, for example from 0 to 1. FrontController reads
        // that counter when choosing its login error key.
        int counter = AbstractController.toggleCounter;
        View view = getFormView();
        view.addObject(responseContext.getResult());
        // The same view object is returned on every call, so entries added here stay in its model
        // for later renders unless a later call overwrites their keys.
        view.addModel(referenceData(requestContext, responseContext));
        if (Event.eventToggle) {
            counter++;
            AbstractController.toggleCounter = counter;
        }
        return view;
    }

    protected Map referenceData(RequestContext requestContext, ResponseContext responseContext) {
        // Adds nothing to the form model by default.
        return Collections.EMPTY_MAP;
    }

    protected View processFormSubmission(RequestContext requestContext, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        validate(requestContext, result);
        // validate records problems on the result, and isError alone decides between redisplaying
        // the form and onSubmit.
        if (result.isError()) {
            return showForm(requestContext, responseContext);
        } else {
            return onSubmit(requestContext, responseContext);
        }
    }

    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        return getSuccessView().addObject(responseContext.getResult());
    }

    /**
     * Accepts every submission by default.
     */
    protected void validate(RequestContext requestContext, ResponseResult result) {
    }

    protected TaggedProperties getMessages(RequestContext requestContext) {
        // Builds a new TaggedProperties on each call and hands it, with the request, to WebTools.
        return WebTools.getJstlAwareProperties(requestContext.getRequest(), new TaggedProperties());
    }
}
