/*
 * Base dialog that shows a series of step components one at a time in a CardLayout content panel,
 * with previous and next buttons beside OK and cancel. addStep registers each step under its
 * toString as the card name. currentItem indexes the steps. nextItem and previousItem move it only
 * when it is not at the end and the current step, if it is a WizardPanel, allows the move;
 * setupView then shows the card and resets which buttons are enabled. OK is enabled only on the
 * last step.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractWizard extends StandardDialog {
    protected static final String NEXT_ACTION;
    protected static final String NEXT_ACTION_MNEMONIC;
    protected static final String PREVIOUS_ACTION;
    protected static final String PREVIOUS_ACTION_MNEMONIC;
    /**
     * Navigation order is insertion order. currentItem indexes this list and starts at 0.
     */
    protected List steps = new ArrayList();
    protected int currentItem;
    protected Action previousAction;
    protected Action nextAction;
    private static final String[] strings;

    protected AbstractWizard(Frame owner, String title, EventContext context) {
        // The content panel must use CardLayout, because addStep and setupView rely on it.
        super(owner, title, new JPanel(new CardLayout()), context);
    }

    protected void initActions() {
        super.initActions();
        // setButtonsAccess calls methods on the previous, next and OK actions, so these must be
        // created before composeButtonsPanel runs.
        this.initPreviousAction();
        this.initNextAction();
    }

    protected void initOkAction() {
        this.okAction = new StandardDialogClosure(this, (new StringResource(this.context, strings[2])).toString());
        // The mnemonic is the first character of the localised string, boxed as an Integer; an
        // empty resource string would throw StringIndexOutOfBoundsException.
        this.okAction.putValue(strings[0], new Integer((new StringResource(this.context, strings[1])).toString().charAt(0)));
    }

    protected void initNextAction() {
        this.nextAction = new AbstractWizardClosure2(this, (new StringResource(this.context, NEXT_ACTION)).toString());
        this.nextAction.putValue(strings[0], new Integer((new StringResource(this.context, NEXT_ACTION_MNEMONIC)).toString().charAt(0)));
    }

    protected void initPreviousAction() {
        this.previousAction = new AbstractWizardClosure3(this, (new StringResource(this.context, PREVIOUS_ACTION)).toString());
        this.previousAction.putValue(strings[0], new Integer((new StringResource(this.context, PREVIOUS_ACTION_MNEMONIC)).toString().charAt(0)));
    }

    /**
     * The card name is component.toString(), so every step needs a distinct toString for
     * CardLayout to show the right card.
     */
    protected void addStep(JComponent component) {
        Assert.notNull(component);
        this.steps.add(component);
        this.content.add(component, component.toString());
    }

    /**
     * Button states are set first so that new buttons start correctly enabled. Previous and next
     * sit on the left, OK and cancel on the right, with a 17-pixel gap and no left-aligned
     * wrapper.
     */
    protected JPanel composeButtonsPanel() {
        boolean initialized = StandardDialog.initCount != 0;
        this.setButtonsAccess();
        JPanel panel = UITools.createButtonsPanel(new JButton[]{new JButton(this.okAction), new JButton(this.cancelAction)}, FlowLayout.RIGHT);
        JPanel buttons = UITools.createButtonsPanel(new JButton[]{new JButton(this.previousAction), new JButton(this.nextAction)}, FlowLayout.LEFT);
        JPanel buttonsPanel = UITools.createHorizontalPanel(new JComponent[]{buttons, panel}, 17, false);
        if(initialized) {
            Event.eventToggle = !Event.eventToggle;
        }

        return buttonsPanel;
    }

    /**
     * Example: with 3 steps at index 1, next moves to index 2. That is the last step, so next is
     * then disabled and OK is enabled.
     */
    protected void nextItem() {
        if(!this.isLastStep() && this.allowsNext()) {
            ++this.currentItem;
            this.setupView();
        }

    }

    protected void previousItem() {
        if(!this.isFirstStep() && this.allowsPrevious()) {
            --this.currentItem;
            this.setupView();
        }

    }

    protected boolean isLastStep() {
        return this.currentItem == this.steps.size() - 1;
    }

    protected boolean isFirstStep() {
        return this.currentItem == 0;
    }

    /**
     * Steps that are not WizardPanels never block navigation.
     */
    protected boolean allowsNext() {
        JComponent component = (JComponent)this.steps.get(this.currentItem);
        return !(component instanceof WizardPanel) || ((WizardPanel)component).allowsNext();
    }

    protected boolean allowsPrevious() {
        JComponent component = (JComponent)this.steps.get(this.currentItem);
        return !(component instanceof WizardPanel) || ((WizardPanel)component).allowsPrevious();
    }

    protected void setupView() {
        JComponent component = (JComponent)this.steps.get(this.currentItem);
        ((CardLayout)this.content.getLayout()).show(this.content, component.toString());
        this.setButtonsAccess();
        this.setTitle(this.getTitle());
    }

    /**
     * With a single step, previous and next are both disabled and only OK is enabled.
     */
    protected void setButtonsAccess() {
        this.previousAction.setEnabled(!this.isFirstStep());
        this.nextAction.setEnabled(!this.isLastStep());
        this.okAction.setEnabled(this.isLastStep());
    }

    /**
     * Only a one-character input is changed, by XOR with 76.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if(chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 76);
        }

        return chars;
    }

    // XORs each character with a key cycling over five values
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for(int i = 0; i < length; chars[i] = (char)(chars[i] ^ (i % 5 == 0?37:(i % 5 == 1?98:(i % 5 == 2?46:(i % 5 == 3?67:76))))), ++i) {
            ;
        }

        return (new String(chars)).intern();
    }

    static {
        // The action names, mnemonics and entries of strings are decoded once, when the class is
        // loaded.
        String[] values = new String[3];
        PREVIOUS_ACTION = decodeString(xorChars(""));
        NEXT_ACTION_MNEMONIC = decodeString(xorChars(""));
        NEXT_ACTION = decodeString(xorChars(""));
        PREVIOUS_ACTION_MNEMONIC = decodeString(xorChars(""));
        values[0] = decodeString(xorChars(""));
        values[1] = decodeString(xorChars(""));
        values[2] = decodeString(xorChars(""));
        strings = values;
    }
}
