/*
 * Adds a URL to AbstractView for views that render from a resource path; any URL given to the
 * constructor or setUrl must pass Assert.isValidString.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.util.Assert;

public abstract class AbstractUrlBasedView extends AbstractView {

    private String url;

    public static int counter;

    protected AbstractUrlBasedView() {}

    protected AbstractUrlBasedView(String url) {
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }
}
