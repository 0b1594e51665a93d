/*
 * Funnels GET, POST, PUT and DELETE into one template method, doService, that subclasses
 * implement, and logs any failure it throws at INFO through the logger fixed at construction.
 * processRequest rethrows ServletException and IOException unchanged and wraps every other
 * Throwable in a ServletException, so the container only ever sees the two exception types the
 * servlet API declares.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractServlet extends HttpServlet {

    /**
     * Encoded message texts: index 0 is the log message written on failure, index 1 the message of
     * the wrapping ServletException.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars(""))};

    protected final Logger logger;

    protected AbstractServlet() {
        // The default constructor logs under this base class's name, not under the concrete
        // subclass's name.
        this(Logger.getLogger(AbstractServlet.class.getName()));
    }

    protected AbstractServlet(Logger logger) {
        // A null logger is rejected here, so processRequest can log without a null check.
        Assert.notNull(logger);
        this.logger = logger;
    }

    protected abstract void doService(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * The four handlers are final, so subclasses cannot skip processRequest; other HTTP methods
     * keep HttpServlet's default handling.
     */
    protected final void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected final void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Records whatever was thrown so that the finally block logs it exactly once, whichever
        // catch branch rethrew it.
        Throwable error = null;
        try {
            doService(request, response);
        } catch (ServletException e) {
            error = e;
            throw e;
        } catch (IOException e) {
            error = e;
            throw e;
        } catch (Throwable e) {
            error = e;
            // Throwable also catches Errors and runtime exceptions; the original is kept as the
            // cause.
            throw new ServletException(STRINGS[1], e);
        } finally {
            // Runs after a catch has set error but before the exception leaves the method; a call
            // that succeeds logs nothing.
            if (error != null)
                logger.log(Level.INFO, STRINGS[0], error);
        }
    }

    // Decodes a string constant stored in encoded form.
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    /**
     * Reverses the stored encoding by XOR-ing each character with one of five keys, cycled by
     * position, and interns the result so equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
