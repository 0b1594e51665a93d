/*
 * Handles each request by firing a WebRequest event through a shared event context, and falls back
 * to rendering a JSTL login page whenever that event throws. doService builds the WebRequest and,
 * on a HandleException or any other Throwable, logs it and calls renderLoginView. renderLoginView
 * picks an error key for POST requests from the domain parameter using isBadDomain and
 * getServiceName. It then fills the view model with the result and two flags, one read from
 * configuration and one from a UI selection event. String constants are built once at class load
 * by xorChars and then decodeString.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.common.DomainFinder;
import com.elrorio.inet.mft.management.server.ConfigurationLoader;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontController extends AbstractController {

    /**
     * Shared by every instance and used by both the main WebRequest and the UiSelectionRequest, so
     * both events go through one context.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    private static final String PARAM_DOMAIN = decodeString(xorChars(""));

    /**
     * Looked up by index throughout: 0 is the view name, 1 and 2 are model keys, 3 to 5 are error
     * keys, 6 and 7 are log messages, 8 to 11 are service names and 12 is the logger name.
     */
    private static final String[] strings = new String[]{
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public FrontController() {
        super(Logger.getLogger(strings[12]));
    }

    @Override
	public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Always throws; this controller does its work in doService.
        throw new UnsupportedOperationException();
    }

    @Override
	protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        applyCacheSeconds(response, 0);
        WebRequest webRequest = new WebRequest(EVENT_CONTEXT, request, response);
        try {
            // A failing event ends in the login view instead of an exception from this method,
            // unless rendering that view fails too.
            webRequest.fire();
        } catch (HandleException e) {
            // HandleException is logged at FINE without its stack trace, while any other Throwable
            // is logged at INFO with it.
            logger.log(Level.FINE, strings[6]);
            renderLoginView(webRequest);
        } catch (Throwable e) {
            logger.log(Level.INFO, strings[7], e);
            renderLoginView(webRequest);
        }

    }


    private void renderLoginView(WebRequest webRequest) throws IOException, ServletException {
        ResponseResult errorResult = new ResponseContext(webRequest.getResponse()).getResult();
        String domain = webRequest.getRequest().getParameter(PARAM_DOMAIN);
        // Only POST requests get an error key here; other methods render the page with the result
        // as ResponseContext created it.
        if (isPostMethod(webRequest.getRequest())) {
            // An unresolvable domain gets key 5 when the parameter is a valid string and key 4
            // otherwise, but a non-zero AbstractController.toggleCounter replaces that with key 3.
            // A resolvable domain always gets key 3, with the service name as its argument.
            if (isBadDomain(domain)) {
                errorResult.setErrorKey(StringTools.isValidString(domain) ? strings[5] : strings[4]);
                if (AbstractController.toggleCounter != 0) {
                    errorResult.setErrorKey(strings[3], new Object[]{getServiceName(webRequest)});
                }
            } else {
                errorResult.setErrorKey(strings[3], new Object[]{getServiceName(webRequest)});
            }
        }
        View view = new JstlView(strings[0]);
        view.addObject(errorResult);
        view.addObject(strings[2], isUiSelectionDenied());
        view.addObject(strings[1], isShowLostPassword());
        view.render(webRequest.getRequest(), webRequest.getResponse());
    }

    private boolean isBadDomain(String domain) {
        // Short-circuits on null, so DomainFinder is only built when the parameter was sent.
        return domain == null ||
            new DomainFinder(getApplicationContext(), domain).execute().getDomain() == null;
    }

    private String getServiceName(WebRequest webRequest) {
        // Two flags select among four names: applet UI with HTTP scheme gives index 9, applet
        // otherwise 11, non-applet with HTTP 8, and non-applet otherwise 10.
        if (webRequest.isAppletUi()) {
            return webRequest.isHttpScheme() ? strings[9] : strings[11];
        } else {
            return webRequest.isHttpScheme() ? strings[8] : strings[10];
        }
    }

    private Boolean isShowLostPassword() {
        // A new ConfigurationLoader is built on every render of the login page.
        return new ConfigurationLoader(getApplicationContext()).load().getWebConfiguration().getLostPasswordEnabled();
    }

    private Boolean isUiSelectionDenied() {
        return new UiSelectionRequest(EVENT_CONTEXT).fire().isDenied();
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed value; any other length comes
     * back as its characters unchanged.
     */
    static private char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5, then interns
     * the result so equal constants share one String instance.
     */
    static private String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= i % 5 == 0 ? 0x66 : i % 5 == 1 ? 0x31 : i % 5 == 2 ? 0x36 : i % 5 == 3 ? 0x18 : 0x6;
        }
        return new String(chars).intern();
    }
}
