/*
 * Pairs a servlet response with the ResponseResult to show the user. The result starts as a fresh
 * ResponseResult, and setResult rejects null, so a context always has a result to write to.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletResponse;

/**
 * The response to a web request, with the result to show the user.
 */
public class ResponseContext {

    private final HttpServletResponse response;
    private ResponseResult result;

    public ResponseContext(HttpServletResponse response) {
        Assert.notNull(response);
        this.response = response;
        // Validators and handlers can call getResult().setErrorKey(...) without creating a result
        // first.
        result = new ResponseResult();
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseResult getResult() {
        return result;
    }

    public void setResult(ResponseResult result) {
        Assert.notNull(result);
        this.result = result;
    }
}
