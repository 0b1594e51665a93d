/*
 * Serves an image stored per domain. The image name comes from the request path within the servlet
 * mapping with its extension removed, the authenticated user's domain scopes the lookup, and the
 * bytes come from firing a GetDomainImageRequest on the shared EVENT_CONTEXT. Every request goes
 * through service into processRequest, which answers 404 when the name or the authentication is
 * missing, 304 when the client's conditional headers match, and otherwise streams the bytes with
 * content type, length, last-modified and ETag headers. The class extends HttpServlet directly, so
 * failures are neither logged nor wrapped the way AbstractServlet does it.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DomainImageController extends HttpServlet {

    private static final String HEADER_CONTENT_LENGTH = decode(toChars(""));

    private static final String HEADER_ETAG = decode(toChars(""));
    private static final String HEADER_LAST_MODIFIED = decode(toChars(""));
    private static final String HEADER_IF_NONE_MATCH = decode(toChars(""));
    private static final String HEADER_IF_MODIFIED_SINCE = decode(toChars(""));
    /**
     * One context shared by every instance and every request of this servlet.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    private MimetypesFileTypeMap mimeTypes;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Created once in init and reused by every request; MimetypesFileTypeMap picks a content
        // type from a file name's extension.
        this.mimeTypes = new MimetypesFileTypeMap();
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Overriding service instead of the doXxx methods sends every HTTP method, including HEAD
        // and OPTIONS, down the same path.
        processRequest(request, response);
    }

    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        DomainImage image = findImage(request);
        if (image == null) {
            // Both a missing name and a missing authentication end here as 404.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (!isBrowserCacheExpired(image, request)) {
            // The 304 reply carries no body and none of the headers that writeImage would set.
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return;
        }
        writeImage(image, response);
    }

    private DomainImage findImage(HttpServletRequest request) {
        String imageName = getImageName(request);
        RequestContext requestContext = new RequestContext(request);
        AuthToken auth = requestContext.getAuthentication();
        // Checked before firing the lookup, so no request is fired without both a name and a
        // domain.
        if (imageName == null || auth == null) {
            return null;
        }
        byte[] imageData = new GetDomainImageRequest(EVENT_CONTEXT, auth.getDomain(), imageName).fire().getImageData();
        return new DomainImage(imageName, imageData);
    }

    private String getImageName(HttpServletRequest request) {
        UrlPathHelper urlPathHelper = new UrlPathHelper(request);
        String path = urlPathHelper.getPathWithinServletMapping();
        if (path.startsWith(""))
            path = path.substring(1);
        // lastIndexOf removes only the final extension, so "logo.small.png" becomes "logo.small";
        // dotIndex > 0 leaves a name like ".png", whose only dot is at index 0, unchanged.
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex > 0)
            path = path.substring(0, dotIndex);
        // Anything that StringTools.isValidString rejects becomes null, which findImage turns into
        // a 404.
        return StringTools.isValidString(path) ? path : null;
    }

    private String getETag(DomainImage image) {
        StringBuffer eTag = new StringBuffer();
        // The ETag is the last-modified millisecond value in double quotes, for example 12345
        // gives "12345", so it changes only when the timestamp changes.
        eTag.append('"').append(image.getLastModified()).append('"');
        return eTag.toString();
    }

    private boolean isBrowserCacheExpired(DomainImage image, HttpServletRequest request) {
        Calendar lastModified = Calendar.getInstance();
        lastModified.setTimeInMillis(image.getLastModified());
        // HTTP dates have one-second resolution, so the milliseconds are cleared before comparing:
        // 12345 ms becomes 12000 ms.
        lastModified.set(Calendar.MILLISECOND, 0);
        // getDateHeader returns -1 when the header is absent.
        long ifModifiedSince = request.getDateHeader(HEADER_IF_MODIFIED_SINCE);
        String ifNoneMatch = request.getHeader(HEADER_IF_NONE_MATCH);
        // The full image is sent unless both conditional headers are present and both match; for
        // example, a matching date without an If-None-Match value still gets the image.
        return ifModifiedSince == -1 ||
                ifModifiedSince != lastModified.getTimeInMillis() ||
                ifNoneMatch == null ||
                !getETag(image).equals(ifNoneMatch);
    }

    private void writeImage(DomainImage imageData, HttpServletResponse response) throws IOException {
        // The content type is looked up from the image name through the MIME map built in init.
        String contentType = mimeTypes.getContentType(imageData.getName());
        response.setContentType(contentType);
        // The length is the size of the byte array, so it matches exactly what the copy below
        // writes.
        response.setHeader(HEADER_CONTENT_LENGTH, String.valueOf(imageData.getData().length));
        response.setDateHeader(HEADER_LAST_MODIFIED, imageData.getLastModified());
        response.setHeader(HEADER_ETAG, getETag(imageData));
        // All headers and the status are set before the output stream is written, because writing
        // the body commits the response.
        response.setStatus(HttpServletResponse.SC_OK);
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new ByteArrayInputStream(imageData.getData()));
            out = new BufferedOutputStream(response.getOutputStream());
            IOTools.copy(in, out);
        }
        finally {
            // Closing both streams in finally releases them even when the copy throws.
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    // Decodes a string constant stored in encoded form.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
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
                    key = 67;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
