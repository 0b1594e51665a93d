/*
 * Adds a cancel path on top of SimpleFormController. A request that carries the cancel parameter
 * counts as a form submission even when the inherited check would say no, and it is answered with
 * the configured cancelView instead of the normal submission processing. Only the presence of the
 * parameter is checked, under the name held in cancelParam, which defaults to PARAM_CANCEL.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

public class CancellableFormController extends SimpleFormController {

    private static final String PARAM_CANCEL = decode(toChars(""));
    /**
     * Encoded message for the assertion that fails when a cancel request arrives and no cancel
     * view has been set.
     */
    private static final String cancelMessage = decode(toChars(""));

    private View cancelView;
    private String cancelParam;

    public CancellableFormController() {
        // The default parameter name goes through the same validating setter as any name a
        // subclass sets later.
        setCancelParam(PARAM_CANCEL);
    }

    public View getCancelView() {
        return cancelView;
    }

    public void setCancelView(View cancelView) {
        // Null is rejected, so getCancelView returns null only when no view has been set.
        Assert.notNull(cancelView);
        this.cancelView = cancelView;
    }

    public String getCancelParam() {
        return cancelParam;
    }

    protected void setCancelParam(String cancelParam) {
        // Every name, including the default, passes Assert.isValidString before isCancel looks it
        // up.
        Assert.isValidString(cancelParam);
        this.cancelParam = cancelParam;
    }

    protected View processFormSubmission(RequestContext request, ResponseContext response) {
        // Cancel is checked first, so a request carrying both form data and the cancel parameter
        // is cancelled and never reaches the inherited processing.
        if (isCancel(request)) {
            return onCancel(request, response);
        }
        return super.processFormSubmission(request, response);
    }

    protected boolean isFormSubmission(RequestContext request) {
        // OR-ing in isCancel lets, for example, a GET link that carries the cancel parameter reach
        // processFormSubmission, where it is routed to onCancel.
        return super.isFormSubmission(request) || isCancel(request);
    }

    protected View onCancel(RequestContext request, ResponseContext response) {
        View cancelView = getCancelView();
        // The view is optional when the controller is built, so its absence is only reported here,
        // when a cancel actually happens.
        Assert.notNull(cancelView, cancelMessage);
        return cancelView;
    }

    private boolean isCancel(RequestContext request) {
        String cancelParam = getCancelParam();
        // Only presence matters; the parameter's value is ignored.
        return request.getParameter(cancelParam) != null;
    }

    // Decodes a string constant stored in encoded form.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    /**
     * Reverses the stored encoding by XOR-ing each character with one of five keys, cycled by
     * position, and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
