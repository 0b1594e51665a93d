/*
 * Callback interface through which handlers receive a ResponseMessage in handleResponse.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.util.event.EventHandler;

public interface ResponseHandler extends EventHandler {
    void handleResponse(ResponseMessage event);
}
