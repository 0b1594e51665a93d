package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles a web request and returns the view that renders the response.
 */
public interface Controller {

    /**
     * Declared to throw Exception, so callers must handle any checked failure.
     */
    View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
