package com.elrorio.inet.protocol;

import com.elrorio.inet.chunked.Request2;
import com.elrorio.inet.chunked.RequestClient;
import com.elrorio.inet.chunked.Response;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.header.AccessDeniedException;

/**
 * Requests a URL with the HTTP client and keeps the text of the response.
 */
public class ProtocolClient {

    /**
     * One RequestClient serves every call of execute.
     */
    private final RequestClient client = new RequestClient();

    private String result;

    /**
     * Sends a request for the URL and reads the text of the response.
     *
     * @param url the URL to request
     * @return this client, holding the text of the response
     * @throws ProtocolException if the request cannot be sent or its response read
     * @throws AccessDeniedException if the response cannot be decoded
     */
    public ProtocolClient execute(String url) throws ProtocolException, AccessDeniedException {
        // If send or getText throws, result keeps the text of the previous call.
        Response response = client.send(new Request2(url));
        result = response.getText();
        // Returning this lets execute(url).getResult() be chained.
        return this;
    }

    /**
     * @return the text of the last response, or <code>null</code> before the first request
     */
    public String getResult() {
        return result;
    }
}
