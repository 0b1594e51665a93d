/*
 * Action that checks the failover panel's input, then opens and closes a management session with
 * the entered manager settings. It reports the result as a notification. Invalid input stops it
 * before any connection is tried.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.client.ConnectCommand;
import com.elrorio.inet.mft.management.client.InitApplicationHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.event.ActionEvent;

/**
 * Tests the connection to the failover manager entered in a {@link FailoverServiceConfigPanel}:
 * opens a management session to it with the entered host, port, password and timeout, and closes it.
 */
final class TestConnectionAction extends ContextAction {

    private static final String actionName = "Test connection";
    private static final String mnemonic = "T";
    private static final String title = "Test connection";
    private static final String successMessage = "The connection to the manager succeeded.";
    private static final String failureMessage = "The connection to the manager failed: {0}";

    private final FailoverServiceConfigPanel panel;

    public TestConnectionAction(EventContext context, FailoverServiceConfigPanel panel) {
        super(context, actionName, mnemonic);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // When verification fails, the message is shown and focus moves to the offending
            // component; no connection is attempted.
            panel.verifyInput();
        } catch (VerificationException x) {
            new Notification(context, title, x.getMessage(), Notification.ERROR).show();
            x.getComponent().requestFocus();
            return;
        }
        try {
            // A new context keeps the test service and session apart from the action's own
            // context.
            EventContext testContext = new CommonEventContext();
            InitApplicationHandler.createService(testContext, panel.getManagerConfiguration());
            Session session = new ConnectCommand(testContext).dispatch().getSession();
            // Only whether the connect succeeds matters, so the session is closed at once.
            session.close();
            new Notification(context, title, successMessage, Notification.INFO).show();
        } catch (Throwable t) {
            new Notification(context, title, failureMessage, Notification.ERROR).show(t.getMessage() != null ? t.getMessage() : t.toString());
        }
    }
}
