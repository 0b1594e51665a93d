/*
 * Three-step wizard that edits a workflow Trigger: details, then a filter expression, then action
 * contexts, each step seeded from the given trigger. The later two steps depend on the event
 * class, so eventClass records the class they were set up for, and nextItem resets them when the
 * details step changes it. buildTrigger assembles a new Trigger from all three steps and leaves
 * the passed-in trigger untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

import java.awt.Dimension;

import javax.swing.JComponent;

final class TriggerWizard extends AbstractWizard {
    private static final String titleKey = decodeString(toCharArrayXor(""));
    /**
     * Fixed window size of 700 by 530, applied in the constructor.
     */
    private static final Dimension windowSize = new Dimension(700, 530);
    /**
     * Event class the expression and contexts steps are currently configured for; it starts as the
     * trigger's own class.
     */
    private Class eventClass;
    private final TriggerEditorPanel detailsStep;
    private final TreePanel expressionStep;
    private final ActionPanel contextsStep;

    public TriggerWizard(EventContext eventContext, Trigger trigger) {
        // Starts with no owner and an empty title; the real title is set only after the steps are
        // added, because getTitle needs the step count.
        super(null, "", eventContext);
        eventClass = trigger.getEventClass();
        detailsStep = new TriggerEditorPanel(context);
        detailsStep.setTrigger(trigger);
        addStep(detailsStep);
        expressionStep = new TreePanel(context);
        expressionStep.setTargetClass(eventClass);
        expressionStep.setExpression(trigger.getExpression());
        addStep(expressionStep);
        contextsStep = new ActionPanel(context);
        contextsStep.setEventClass(eventClass);
        contextsStep.setContexts(trigger.getContexts());
        addStep(contextsStep);
        setTitle(getTitle());
        // The packed flag is cleared before the fixed size is applied.
        packed = false;
        setSize(windowSize);
    }

    public String getTitle() {
        // Step numbers are 1-based: on the second of three steps currentItem is 1, so the format
        // gets the arguments 2 and 3.
        Object[] args = {new Integer(currentItem + 1), new Integer(steps.size())};
        return new StringResource(context, titleKey).toString(args);
    }

    public Trigger buildTrigger() {
        Trigger trg = new Trigger();
        trg.setName(detailsStep.getName());
        trg.setEventClass(detailsStep.getEventClass());
        trg.setDescription(detailsStep.getDescription());
        trg.setExpression(expressionStep.getExpression());
        trg.setContexts(contextsStep.getContexts());
        // Name, event class, description and error flag all come from the details step, so any
        // class chosen there is what the new trigger carries.
        trg.setAllowErrorEvent(detailsStep.isAllowErrorEvent());
        return trg;
    }

    protected void nextItem() {
        // Acts only when leaving the details step with an event class different from the recorded
        // one. The expression is reset and the contexts are emptied because both were built for
        // the old class; leaving with the class unchanged keeps earlier edits.
        if ((JComponent) steps.get(currentItem) == detailsStep
                && !detailsStep.getEventClass().equals(eventClass)) {
            eventClass = detailsStep.getEventClass();
            expressionStep.setTargetClass(eventClass);
            expressionStep.reset();
            contextsStep.setEventClass(eventClass);
            contextsStep.setContexts(new ActionContext[0]);
        }
        // Moves to the next step only after the dependent steps have been updated.
        super.nextItem();
    }

    /**
     * Only a one-character input is XORed with 38 before decodeString runs.
     */
    private static char[] toCharArrayXor(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1)
            result[0] ^= 38;
        return result;
    }

    /**
     * The key is chosen by position modulo 5 from 45, 28, 65, 78 and 38; for example, position 5
     * wraps back to 45.
     */
    private static java.lang.String decodeString(char[] _ch) {
        char[] _ch0 = _ch;
        int _len = _ch0.length;
        char[] _ch1 = _ch0;
        for (int _i=0; _len>_i; _i++) {
            int key;
            switch (_i%5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 38;
                    break;
            }
            _ch1[_i] = ((char)(_ch1[_i]^key));
        }
        return new java.lang.String(_ch1).intern();
    }

}
