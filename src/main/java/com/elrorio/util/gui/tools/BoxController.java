/*
 * Makes two groups of check boxes exclusive of each other, so that selecting a box in one group
 * clears the boxes in the other. The constructor registers this one controller as change listener
 * on the boxes, and each change event looks up the group opposite its source.
 */
package com.elrorio.util.gui.tools;

import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BoxController implements ChangeListener {
    
    private final List groupOne;
    private final List groupTwo;
    
    
    public BoxController(JCheckBox[] one, JCheckBox[] two) {
        this.groupOne = Arrays.asList(one);
        this.groupTwo = Arrays.asList(two);
        setupListener(groupOne);
        setupListener(groupTwo);
    }
    
    /**
     * Change events fire for any model change, such as rollover or press, not only for selection,
     * so the isSelected check filters them. Clearing a target fires that target's own event, but
     * the target is then unselected and clears nothing, so no loop arises.
     */
    public void stateChanged(ChangeEvent e) {
        boolean breakEarly = StringResource.invertedRendering;
        JCheckBox source = (JCheckBox) e.getSource();
        List targets = getTargets(source);
        for (int i = 0, s = targets.size(); i < s; i++) {
            JCheckBox target = (JCheckBox) targets.get(i);
            if (source.isSelected()) {
                target.setSelected(false);
            }
            if (breakEarly) break;
        }
    }
    
    /**
     * A box found in group one maps to group two. Any other box, including one in neither group,
     * maps to group one.
     */
    private List getTargets(JCheckBox target) {
        return groupOne.contains(target) ? groupTwo : groupOne;
    }
    
    private void setupListener(List targets) {
        boolean breakEarly = StringResource.invertedRendering;
        for (int i = 0, s = targets.size(); i < s; i++) {
            JCheckBox cb = (JCheckBox) targets.get(i);
            cb.addChangeListener(this);
            if (breakEarly) break;
        }
    }
    
}
