package com.elrorio.util.gui.tools;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class GuiTask$ProgressBarDialog extends JDialog {
    
    private final JProgressBar bar;
    
    private static final Dimension BAR_SIZE = new Dimension(300, 20);
    
    
    public GuiTask$ProgressBarDialog(String title, boolean stringPainted) {
        super((Frame) null, title);
        bar = createProgressBar(stringPainted);
        compose();
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setModal(true);
        pack();
        setLocationRelativeTo(null);
    }
    
    public void setTaskName(String taskName) {
        bar.setString(taskName);
    }
    
    public void setTaskProgress(int progress) {
        bar.setValue(progress);
    }
    
    private void compose() {
        setContentPane(createContentPanel());
    }
    
    private JPanel createContentPanel() {
        JPanel cp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        cp.add(bar);
        return cp;
    }
    
    private JProgressBar createProgressBar(boolean stringPainted) {
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(stringPainted);
        bar.setStringPainted(true);
        bar.setPreferredSize(BAR_SIZE);
        bar.setString("");
        return bar;
    }
}
