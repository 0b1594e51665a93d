/*
 * Wizard step that shows a group read-only: a non-editable name field and a table of resources
 * chosen from the offered resources. The constructor builds the table, sets texts and the header,
 * lays out and then fills in the group. getGroup builds a new Group from the current name text and
 * the table's files. isCorrect accepts every state.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class GroupEditPanel extends WizardStepPanel {

    private final JLabel     nameLabel = new JLabel();
    private final JTextField nameField = new JTextField();
    private final VirtualFileTablePanel resourceList;

    private static final String[] strings = {
        decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")),
        decryptString(prepareKey("")), decryptString(prepareKey("")), decryptString(prepareKey("")),
        decryptString(prepareKey("")),
    };

    public GroupEditPanel(EventContext eventContext, Group group, ResourceDescriptor[] resources) {
        super(eventContext, new JPanel());
        // Created after super because it needs the context that the superclass constructor
        // provides.
        resourceList = new VirtualFileTablePanel(context, resources, false);

        initTexts();
        layoutComponents();
        setGroup(group);
    }

    public String getTitle() {
        return new StringResource(context, strings[0]).toString();
    }

    public Group getGroup() {
        // The name text is used as is, with no trimming.
        return new Group(nameField.getText(), resourceList.getFiles());
    }

    public boolean isCorrect() {
        return true;
    }

    public String toString() {
        return new StringResource(context, strings[6]).toString();
    }

    private void initTexts() {
        nameLabel.setText(new StringResource(context, strings[1]).toString());

        // The header takes the step name from toString and the title from getTitle, so both
        // resource keys must resolve.
        dataPanel.setHeader(toString(), getTitle());
    }

    private void layoutComponents() {
        nameField.setEditable(false);

        // Layout constraints are empty; the column and row constraints come from entries 5 and 3.
        innerPanel.setLayout(new MigLayout("", strings[5], strings[3]));
        innerPanel.add(nameLabel);
        innerPanel.add(nameField, strings[2]);
        innerPanel.add(resourceList, strings[4]);
    }

    private void setGroup(Group group) {
        nameField.setText(group.getName());
        resourceList.setFiles(group.getResources());
    }

    /**
     * Only a one-character input is changed, XORed with 0x75.
     */
    private static char[] prepareKey(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x75);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling over five values by index mod 5, then interns the
     * result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x36 : i % 5 == 1 ? 0x3b : i % 5 == 2 ? 0x6d : i % 5 == 3 ? 0x11 : 0x75));
        }
        return String
            .valueOf(chars)
            .intern();
    }
}
