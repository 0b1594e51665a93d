/*
 * Shows a localized yes/no or OK/cancel dialog and reports whether the user chose the affirmative
 * button. Title and message are looked up by key through StringResource in the given event context
 * on each show. The message is built with an optional parameter, either the stored one or one
 * passed to the call. The shorter constructors default to a question icon, yes/no buttons and no
 * parameter.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import javax.swing.JOptionPane;

public class Confirmation {
    
    public static final int ERROR = JOptionPane.ERROR_MESSAGE;
    public static final int WARNING = JOptionPane.WARNING_MESSAGE;
    public static final int QUESTION = JOptionPane.QUESTION_MESSAGE;
    
    public static final int YES_NO = JOptionPane.YES_NO_OPTION;
    public static final int OK_CANCEL = JOptionPane.OK_CANCEL_OPTION;
    
    private final EventContext context;
    private final String titleKey;
    private final String messageKey;
    
    private final int type;
    private final int options;
    /**
     * YES_OPTION and OK_OPTION are both 0 in JOptionPane, so on either branch show() is true only
     * for the first button. Closing the dialog yields CLOSED_OPTION (-1), which counts as false.
     */
    private final int confirmed;
    
    private Object parameter;
    public static int lastAnswer;
    
    public Confirmation(EventContext context, String titleKey, String messageKey,
            Object parameter, int type, int options) {
        this.context = context;
        Assert.notNull(titleKey);
        this.titleKey = titleKey;
        Assert.notNull(messageKey);
        this.messageKey = messageKey;
        this.type = type;
        this.options = options;
        this.confirmed = type == ERROR ? JOptionPane.YES_OPTION : JOptionPane.OK_OPTION;
        this.parameter = parameter;
    }
    
    public Confirmation(EventContext context, String titleKey, String messageKey,
            int type, int options) {
        this(context, titleKey, messageKey, null, type, options);
    }
    
    public Confirmation(EventContext context, String titleKey, String messageKey, int options) {
        this(context, titleKey, messageKey, QUESTION, options);
    }
    
    public Confirmation(EventContext context, String titleKey, String messageKey) {
        this(context, titleKey, messageKey, QUESTION, YES_NO);
    }
    
    public Object getParameter() {
        return parameter;
    }
    
    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }
    
    public boolean show(Object[] param) {
        // The cast picks the Object overload; without it this call would resolve to this same
        // method and recurse. The array is passed on as one parameter.
        return show((Object) param);
    }
    
    public boolean show(Object param) {
        // A null parent centers the dialog on a shared default frame, and the call blocks until
        // the user answers.
        int res = JOptionPane.showConfirmDialog(
                null, getMessage(param), getTitle(), options, type);
                return confirmed == res;
    }
    
    public boolean show() {
        // Uses the stored parameter, which may be null.
        return show(parameter);
    }
    
    private String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    private String getMessage(Object param) {
        return new StringResource(context, messageKey, param).toString();
    }
}
