/*
 * Stand-in for the Jakarta Slide WebDAV client library (org.apache.webdav.lib): not the real library.
 * No served version has the progress listener the project uses, so this plain class gives only the
 * members the project calls and does the work over HTTP with commons-httpclient 3.1.
 */
package org.apache.webdav.lib;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.httpclient.util.URIUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A resource (file or collection) of a WebDAV server, and the client that works on the server.
 */
public class WebdavResource {

    private static final String DAV = "DAV:";

    private static final int BUFFER_SIZE = 8192;

    private final HttpClient client;

    private final HttpURL base;

    private HttpURL httpURL;

    private String path;

    private boolean collection;

    private long contentLength;

    private long lastModified;

    private int debug;

    private final List listeners = new ArrayList();

    private volatile HttpMethodBase running;

    public WebdavResource(HttpURL url) throws HttpException, IOException {
        this(url, new HttpClient());
        String user = url.getUser();
        if (user != null) {
            client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, url.getPassword()));
            client.getParams().setAuthenticationPreemptive(true);
        }
        setPath(url.getPath() == null || url.getPath().length() == 0 ? "/" : url.getPath());
    }

    private WebdavResource(HttpURL base, HttpClient client) {
        this.base = base;
        this.client = client;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    /**
     * Makes the resource at the path the current one and reads its properties.
     */
    public void setPath(String path) throws HttpException, IOException {
        List found = propfind(path, 0);
        if (found.isEmpty()) {
            throw new HttpException(path);
        }
        WebdavResource props = (WebdavResource) found.get(0);
        this.path = path;
        this.httpURL = urlOf(path);
        this.collection = props.collection;
        this.contentLength = props.contentLength;
        this.lastModified = props.lastModified;
    }

    public String getPath() {
        return path;
    }

    public HttpURL getHttpURL() {
        return httpURL;
    }

    public String getName() {
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public boolean isCollection() {
        return collection;
    }

    public long getGetContentLength() {
        return contentLength;
    }

    public long getGetLastModified() {
        return lastModified;
    }

    public WebdavResource[] listWebdavResources() throws HttpException, IOException {
        List found = propfind(path, 1);
        List children = new ArrayList();
        for (int i = 0; i < found.size(); i++) {
            WebdavResource child = (WebdavResource) found.get(i);
            if (!sameResource(child.path, path)) {
                children.add(child);
            }
        }
        return (WebdavResource[]) children.toArray(new WebdavResource[children.size()]);
    }

    public WebdavResources getChildResources() throws HttpException, IOException {
        return new WebdavResources(listWebdavResources());
    }

    /**
     * One entry per member: whether it is a collection, its length, its modification time and its name.
     */
    public Vector listBasic() throws HttpException, IOException {
        WebdavResource[] children = listWebdavResources();
        Vector result = new Vector();
        for (int i = 0; i < children.length; i++) {
            WebdavResource child = children[i];
            result.addElement(new String[] {
                child.collection ? "COLLECTION" : "",
                String.valueOf(child.contentLength),
                new Date(child.lastModified).toString(),
                child.getName()});
        }
        return result;
    }

    public void addWebdavListener(WebdavListener listener) {
        listeners.add(listener);
    }

    public void removeWebdavListener(WebdavListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stops the request that is running.
     */
    public void interrupt() {
        HttpMethodBase method = running;
        if (method != null) {
            method.abort();
        }
    }

    public void close() {
        interrupt();
    }

    /**
     * The data of the resource from the offset on.
     */
    public InputStream getMethodData(String path, long offset) throws HttpException, IOException {
        final GetMethod get = new GetMethod(uri(path));
        if (offset > 0) {
            get.setRequestHeader("Range", "bytes=" + offset + "-");
        }
        int status = execute(get);
        if (status / 100 != 2) {
            get.releaseConnection();
            throw new HttpException(status + " " + path);
        }
        return new FilterInputStream(get.getResponseBodyAsStream()) {
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    get.releaseConnection();
                }
            }
        };
    }

    public boolean getMethod(String path, File file) throws HttpException, IOException {
        GetMethod get = new GetMethod(uri(path));
        try {
            if (execute(get) / 100 != 2) {
                return false;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                copy(get.getResponseBodyAsStream(), out, file.getName(), get.getResponseContentLength());
            } finally {
                out.close();
            }
            return true;
        } finally {
            release(get);
        }
    }

    /**
     * Downloads the bytes from start to end (inclusive) of a resource of the given length into the
     * file at the same position.
     */
    public boolean getMethod(String path, File file, long start, long end, long length) throws HttpException, IOException {
        GetMethod get = new GetMethod(uri(path));
        get.setRequestHeader("Range", "bytes=" + start + "-" + end);
        try {
            int status = execute(get);
            if (status / 100 != 2) {
                return false;
            }
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.seek(status == 206 ? start : 0);
                InputStream in = get.getResponseBodyAsStream();
                byte[] buffer = new byte[BUFFER_SIZE];
                long done = status == 206 ? start : 0;
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                    done += n;
                    fireProgress(file.getName(), done, length);
                }
            } finally {
                out.close();
            }
            return true;
        } finally {
            release(get);
        }
    }

    public boolean putMethod(String path, byte[] data) throws HttpException, IOException {
        return put(path, new ByteArrayRequestEntity(data), null);
    }

    public boolean putMethod(String path, File file) throws HttpException, IOException {
        InputStream in = new FileInputStream(file);
        try {
            return put(path, new InputStreamRequestEntity(progressStream(in, file.getName(), 0, file.length()), file.length()), null);
        } finally {
            in.close();
        }
    }

    public boolean putMethod(String path, InputStream in) throws HttpException, IOException {
        return put(path, new InputStreamRequestEntity(progressStream(in, path, 0, -1)), null);
    }

    public boolean putMethod(String path, InputStream in, long length) throws HttpException, IOException {
        return put(path, new InputStreamRequestEntity(progressStream(in, path, 0, length), length), null);
    }

    /**
     * Uploads the bytes from start to end (inclusive) of the file, whose length is given, to the same
     * position of the resource.
     */
    public boolean putMethod(String path, File file, long start, long end, long length) throws HttpException, IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            byte[] data = new byte[(int) (end - start + 1)];
            raf.seek(start);
            raf.readFully(data);
            InputStream in = progressStream(new ByteArrayInputStream(data), file.getName(), start, length);
            return put(path, new InputStreamRequestEntity(in, data.length), "bytes " + start + "-" + end + "/" + length);
        } finally {
            raf.close();
        }
    }

    public boolean deleteMethod(String path) throws HttpException, IOException {
        DeleteMethod delete = new DeleteMethod(uri(path));
        try {
            return execute(delete) / 100 == 2;
        } finally {
            release(delete);
        }
    }

    public boolean mkcolMethod(String path) throws HttpException, IOException {
        DavMethod mkcol = new DavMethod("MKCOL", uri(path));
        try {
            return execute(mkcol) / 100 == 2;
        } finally {
            release(mkcol);
        }
    }

    public boolean moveMethod(String source, String destination) throws HttpException, IOException {
        DavMethod move = new DavMethod("MOVE", uri(source));
        move.setRequestHeader("Destination", uri(destination));
        move.setRequestHeader("Overwrite", "T");
        try {
            return execute(move) / 100 == 2;
        } finally {
            release(move);
        }
    }

    private boolean put(String path, RequestEntity entity, String contentRange) throws IOException {
        PutMethod put = new PutMethod(uri(path));
        put.setRequestEntity(entity);
        if (contentRange != null) {
            put.setRequestHeader("Content-Range", contentRange);
        }
        try {
            return execute(put) / 100 == 2;
        } finally {
            release(put);
        }
    }

    private List propfind(String path, int depth) throws IOException {
        DavMethod propfind = new DavMethod("PROPFIND", uri(path));
        propfind.setRequestHeader("Depth", String.valueOf(depth));
        // This stub asks the server for only three properties (resource type, content length and
        // last-modified time), so nothing else of the reply is kept; the library's resource by
        // default also reads further basic properties, such as the display name and the content
        // type.
        propfind.setRequestEntity(new ByteArrayRequestEntity(("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:resourcetype/><D:getcontentlength/>"
                + "<D:getlastmodified/></D:prop></D:propfind>").getBytes("UTF-8"), "text/xml; charset=utf-8"));
        try {
            int status = execute(propfind);
            if (status == 404) {
                return new ArrayList();
            }
            if (status != 207) {
                throw new HttpException(status + " " + path);
            }
            return parseMultistatus(propfind.getResponseBodyAsStream());
        } finally {
            release(propfind);
        }
    }

    private List parseMultistatus(InputStream in) throws IOException {
        List result = new ArrayList();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(in);
            NodeList responses = document.getElementsByTagNameNS(DAV, "response");
            for (int i = 0; i < responses.getLength(); i++) {
                Element response = (Element) responses.item(i);
                String href = text(response, "href");
                if (href == null) {
                    continue;
                }
                if (href.startsWith("http://") || href.startsWith("https://")) {
                    href = href.substring(href.indexOf('/', href.indexOf("//") + 2));
                }
                WebdavResource resource = new WebdavResource(base, client);
                resource.path = URIUtil.decode(href);
                resource.httpURL = urlOf(resource.path);
                resource.debug = debug;
                resource.listeners.addAll(listeners);
                resource.collection = response.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
                String length = text(response, "getcontentlength");
                resource.contentLength = length == null ? 0 : Long.parseLong(length.trim());
                String modified = text(response, "getlastmodified");
                if (modified != null) {
                    try {
                        resource.lastModified = DateUtil.parseDate(modified.trim()).getTime();
                    } catch (Exception e) {
                        resource.lastModified = 0;
                    }
                }
                result.add(resource);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
        return result;
    }

    private static String text(Element element, String name) {
        NodeList nodes = element.getElementsByTagNameNS(DAV, name);
        if (nodes.getLength() == 0) {
            return null;
        }
        Node node = nodes.item(0);
        return node.getTextContent();
    }

    private int execute(HttpMethodBase method) throws IOException {
        running = method;
        int status = client.executeMethod(method);
        if (debug > 0) {
            System.out.println(method.getName() + " " + method.getPath() + " " + status);
        }
        return status;
    }

    private void release(HttpMethodBase method) {
        running = null;
        method.releaseConnection();
    }

    private void copy(InputStream in, OutputStream out, String name, long total) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
            done += n;
            fireProgress(name, done, total);
        }
    }

    private InputStream progressStream(InputStream in, final String name, final long start, final long total) {
        return new FilterInputStream(in) {
            private long done = start;

            public int read(byte[] buffer, int offset, int length) throws IOException {
                int n = super.read(buffer, offset, length);
                if (n > 0) {
                    done += n;
                    fireProgress(name, done, total);
                }
                return n;
            }
        };
    }

    private void fireProgress(String name, long bytes, long total) {
        WebdavProgressEvent event = new WebdavProgressEvent(this, name, bytes, total);
        for (int i = 0; i < listeners.size(); i++) {
            ((WebdavListener) listeners.get(i)).progress(event);
        }
    }

    private String uri(String path) throws IOException {
        StringBuffer uri = new StringBuffer();
        uri.append(base.getScheme()).append("://").append(base.getHost());
        if (base.getPort() > 0) {
            uri.append(':').append(base.getPort());
        }
        uri.append(URIUtil.encodePath(path.startsWith("/") ? path : "/" + path));
        return uri.toString();
    }

    private HttpURL urlOf(String path) throws IOException {
        int port = base.getPort();
        return base instanceof HttpsURL
                ? new HttpsURL(base.getUser(), base.getPassword(), base.getHost(), port, path)
                : new HttpURL(base.getUser(), base.getPassword(), base.getHost(), port, path);
    }

    private static boolean sameResource(String a, String b) {
        String x = a.endsWith("/") ? a.substring(0, a.length() - 1) : a;
        String y = b.endsWith("/") ? b.substring(0, b.length() - 1) : b;
        return x.equals(y);
    }

    /**
     * A request of the WebDAV extensions of HTTP.
     */
    private static class DavMethod extends EntityEnclosingMethod {

        private final String name;

        DavMethod(String name, String uri) {
            super(uri);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
