/*
 * A Swing action that lets the user pick a file, reads all its bytes into memory and hands them to
 * a DataHolder, showing a notification if anything fails. The action's label is looked up by key
 * through StringResource. The three steps are protected methods that a subclass can replace.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class LoadDataAction extends AbstractAction {
    
    private final DataHolder dataHolder;
    private final JFileChooser chooser;
    private final Notification notification;
    
    
    public LoadDataAction(EventContext context, String nameKey,
            DataHolder dataHolder, JFileChooser chooser, Notification notification) {
        super(new StringResource(context, nameKey).toString());
        Assert.notNull(dataHolder);
        this.dataHolder = dataHolder;
        Assert.notNull(chooser);
        this.chooser = chooser;
        Assert.notNull(notification);
        this.notification = notification;
    }
    
    
    public void actionPerformed(ActionEvent ae) {
        try {
            String path = getFilePath();
            // A cancelled or closed chooser yields null, which ends the action without the error
            // notification.
            if (path == null) return;
            byte[] data = loadData(path);
            dataHolder.setData(data);
        } catch (Throwable t) {
            showErrorMessage();
        }
    }
    
    protected String getFilePath() {
        int res = chooser.showOpenDialog(null);
        // Only APPROVE_OPTION gives a path; CANCEL_OPTION and ERROR_OPTION give null.
        return res == JFileChooser.APPROVE_OPTION ?
            chooser.getSelectedFile().getAbsolutePath() : null;
    }
    
    protected byte[] loadData(String path) throws IOException {
        // The whole file is held in memory, so its size is bounded by the available heap.
        FileInputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOTools.copy(in, out);
            return out.toByteArray();
        } finally {
            // The input is closed in finally even when copying fails. The ByteArrayOutputStream
            // holds no system resource and needs no close.
            IOTools.close(in);
        }
    }
    
    protected void showErrorMessage() {
        notification.show();
    }

    /**
     * Takes the data that the action loaded.
     */
    public interface DataHolder {

        /**
         * Called once per successful load with the file's complete contents.
         */
        void setData(byte[] data);
    }
}
