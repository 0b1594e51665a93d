/*
 * Treats closing a MainFrame window as a quit request: windowClosing runs a new QuitAction for the
 * frame's context and passes a null ActionEvent, so QuitAction must not depend on the event
 * argument.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingHandler extends WindowAdapter {
    
    private final MainFrame owner;

    
    WindowClosingHandler(final MainFrame data) {
        super();
        owner = data;
    }

    public void windowClosing(WindowEvent e) {
        new QuitAction(MainFrame.contextOf(owner)).actionPerformed(null);
    }
}
