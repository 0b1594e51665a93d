/*
 * Shows a message dialog whose title and message are looked up from string keys through
 * StringResource, using the option-pane message type chosen at construction. A parameter stored on
 * the object fills the message in show(), or a value can be passed on each call instead.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import javax.swing.JOptionPane;

public class Notification {
    private final EventContext context;
    private final String titleKey;
    private final String messageKey;
    private final int type;
    private Object parameter;
    
    public Notification(EventContext context, String titleKey, String messageKey, int type) {
        this(context, titleKey, messageKey, null, type);
    }
    
    public Notification(EventContext context, String titleKey, String messageKey) {
        // Without an explicit type, the notification is shown as an error.
        this(context, titleKey, messageKey, ERROR);
    }

    public Notification(EventContext context, String titleKey, String messageKey, Object parameter, int type) {
        this.context = context;
        
        Assert.notNull(titleKey);
        this.titleKey = titleKey;
        
        Assert.notNull(messageKey);
        this.messageKey = messageKey;
        
        this.type = type;
        this.parameter = parameter;
    }
    
    public Object getParameter() {
        return parameter;
    }
    
    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }
    
    public void show(Object[] values) {
    	// The cast makes this call show(Object) with the whole array as one value. Without it, the
    	// call would resolve to this same method and recurse forever.
    	show((Object)values);
    }
    
    public void show(Object value) {
        // The null parent gives the dialog no owner window. Title and message are resolved anew on
        // every call.
        JOptionPane.showMessageDialog(null, getMessage(value), getTitle(), type);
    }
    
    public void show() {
        show(parameter);
    }

    private String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    private String getMessage(Object value) {
        return new StringResource(context, messageKey, value).toString();
    }
    
    public static final int ERROR   = JOptionPane.ERROR_MESSAGE;
    public static final int WARNING = JOptionPane.WARNING_MESSAGE;
    public static final int INFO    = JOptionPane.INFORMATION_MESSAGE;
    public static final int PLAIN   = JOptionPane.PLAIN_MESSAGE;
    
    public static boolean dialogsSuppressed = false;
}
