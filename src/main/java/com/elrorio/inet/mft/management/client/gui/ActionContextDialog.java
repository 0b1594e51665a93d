/*
 * Builds a dialog that shows an editor panel for an ActionContext above a single button. The
 * constructor resolves the title from a string resource and gets the editor panel by dispatching a
 * TypedResultEvent for the editor class and the action's class. It loads the given ActionContext
 * into that editor and creates an InsertTextAction from the property names. OK closes the dialog,
 * marked not canceled, only when the editor reports its content correct; callers then read the
 * edited context through getActionContext.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JPanel;

final class ActionContextDialog extends StandardDialog {

    private static final String titleKey = decodeString(toCharArrayXor(""));
    /**
     * Fixed size applied at the end of the constructor, 500 wide by 450 high.
     */
    private static final Dimension defaultSize = new Dimension(500, 450);

    private final PropertyEditPanel actionEditor;
    private final InsertTextAction executeAction;

    private static final String[] labels = {
            decodeString(toCharArrayXor("")),
            decodeString(toCharArrayXor(""))};

    public ActionContextDialog(EventContext context, ActionContext actionContext, Class editorClass,
                               ObjectProperty[] properties) {
        super(null, new StringResource(context, titleKey).toString(), new JPanel(new BorderLayout(0, 12)),
                context);
        // The editor is whatever handler answers this event for the given editor class and action
        // class, so the dialog does not construct a concrete editor type itself.
        actionEditor = new TypedResultEvent(this.context, editorClass,
                actionContext.getActionClass()).dispatchAndCheck().getResult();
        actionEditor.setActionContext(actionContext);
        executeAction = new InsertTextAction(this.context, propertyNames(properties));
        JButton button = new JButton(executeAction);
        button.addFocusListener(new FocusOppositeAdapter(this));
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{button}, 2);
        // The two strings in labels are the BorderLayout constraints: index 0 places the button
        // panel and index 1 places the editor, so swapping them swaps the regions.
        getContent().add(buttonPanel, labels[0]);
        getContent().add(actionEditor, labels[1]);
        // Clearing packed before setSize gives the dialog the fixed defaultSize rather than one
        // computed from its content.
        packed = false;
        setSize(defaultSize);
    }

    /**
     * Reads the context back from the editor, so it reflects the user's edits; meaningful once OK
     * has been accepted.
     */
    public ActionContext getActionContext() {
        return actionEditor.getActionContext();
    }

    protected void onOKAction() {
        // When the editor rejects its input the dialog stays open and its canceled state is left
        // as it was.
        if (actionEditor.isCorrect()) {
            setCanceled(false);
            setVisible(false);
        }
    }

    /**
     * Builds an array sized to the properties and fills it with their getName values in the same
     * order, for the InsertTextAction.
     */
    private String[] propertyNames(ObjectProperty[] properties) {
        int i = PropertyPanel.sequence;
        String[] result = new String[properties.length];
        for (int j = 0; j < result.length; ) {
            result[j] = properties[j].getName();
            j++;
            if (i != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Package-level static accessor that lets other classes reach the dialog's action without a
     * getter on the instance.
     */
    static InsertTextAction getExecuteAction(ActionContextDialog dialog) {
        return dialog.executeAction;
    }

    /**
     * Only a one-character input is changed, XORed with 38, the same value decodeString uses at
     * positions 4, 9 and so on; longer arrays pass through untouched.
     */
    private static char[] toCharArrayXor(String arg) {
        char[] initial = arg.toCharArray();
        if (initial.length == 1) {
            initial[0] = (char) (initial[0] ^ 38);
        }
        return initial;
    }

    // XOR-decodes a string constant with a five-value repeating key.
    private static String decodeString(char input[]) {
        // The key repeats every five positions: index 7 gives 7 % 5 = 2, so key 112. The array is
        // changed in place and the result interned so equal constants share one String.
        for (int i = 0, len = input.length; i < len; i++) {
            int key = 0;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 38;
                    break;
            }
            input[i] = (char) (input[i] ^ key);
        }
        return new String(input).intern();
    }

}
