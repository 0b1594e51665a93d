package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A response page or data, rendered from a model of named objects.
 */
public interface View {

    View addObject(String key, Object value);

    /**
     * Adds an object under a key made from its class name.
     */
    View addObject(Object object);

    View addModel(Map model);

    /**
     * Declares no checked exception, so render failures reach callers only as unchecked
     * exceptions.
     */
    void render(HttpServletRequest request, HttpServletResponse response);
}
