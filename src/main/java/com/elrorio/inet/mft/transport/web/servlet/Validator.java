package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Checks the values a web form submitted, setting an error on the result for the first bad one.
 */
public interface Validator {

    /**
     * Reports problems through the result rather than by throwing.
     */
    void validate(WebMsg msg, ResponseResult result);
}
