/*
 * Builds the main window's menu bar with a File menu and a Help menu. Ten actions are created from
 * the frame and its event context and kept as fields, and the two build methods read those fields
 * to make menu items. Every menu and item is switched to a plain font. At the end the constructor
 * may invert MainFrame.singleStep, depending on Event.eventToggle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Main menu bar.
 */
final class MainMenuBar extends JMenuBar {

    /**
     * Four strings built at class load and resolved through StringResource as the menu titles and
     * mnemonics.
     */
    private static final String fileMenuTitle = decode(prepareChars(""));
    private static final String helpMenuTitle = decode(prepareChars(""));
    private static final String helpMenuMnemonic = decode(prepareChars(""));
    private static final String fileMenuMnemonic = decode(prepareChars(""));

    /**
     * Each field holds one of the ten action types. The build methods read these fields, not
     * constructor locals.
     */
    private final ApplyAction importAction;
    private final ApplyConfigAction editAction;
    private final AcceleratorAction copyAction;
    private final LoadDomainsAction exitAction;
    private final HelpAction aboutAction;
    private final OpenDomainAction deleteAction;
    private final QuitAction printAction;
    private final DialogOpenAction viewAction;
    private final SaveConfigurationAction exportAction;
    private final NewDomainAction addAction;

    /**
     * Create new <code>MainMenuBar</code>.
     */
    public MainMenuBar(MainFrame frame) {
        // Captured before the actions and menus are built, and used only in the check at the end.
        boolean disabled = MainFrame.singleStep;

        // Every action must exist before the build methods run, since they read these fields.
        addAction = new NewDomainAction(frame.getEventContext(), frame);
        editAction = new ApplyConfigAction(frame.getEventContext(), frame);
        deleteAction = new OpenDomainAction(frame.getEventContext(), frame);
        copyAction = new AcceleratorAction(frame.getEventContext(), frame);
        exitAction = new LoadDomainsAction(frame);
        importAction = new ApplyAction(frame.getEventContext(), frame);
        exportAction = new SaveConfigurationAction(frame);
        printAction = new QuitAction(frame.getEventContext());
        viewAction = new DialogOpenAction(frame.getEventContext());
        aboutAction = new HelpAction(frame.getEventContext());

        add(buildFileMenu(frame.getEventContext()));
        add(buildHelpMenu(frame.getEventContext()));

        // When Event.eventToggle is set, MainFrame.singleStep becomes the inverse of its value on
        // entry; otherwise it stays as it is.
        if (Event.eventToggle) {
            MainFrame.singleStep = !disabled;
        }
    }

    private JMenu buildFileMenu(EventContext context) {
        JMenu menu = new JMenu(new StringResource(context, fileMenuTitle).toString());
        // The mnemonic is the first char of the resolved text, which must not be empty, or
        // charAt(0) throws.
        menu.setMnemonic(new StringResource(context, fileMenuMnemonic).toString().charAt(0));
        Font f = menu.getFont();
        // Each menu and item gets a plain-style font derived from its own current font, which
        // keeps its size and family.
        menu.setFont(f.deriveFont(Font.PLAIN));

        // File menu order, with separators between the groups: NewDomainAction; then
        // ApplyConfigAction, OpenDomainAction and AcceleratorAction; then LoadDomainsAction; then
        // ApplyAction and SaveConfigurationAction; then QuitAction.
        JMenuItem item = new JMenuItem(addAction);
        Font font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem(editAction);
        font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(deleteAction);
        font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(copyAction);
        font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem(exitAction);
        font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem(importAction);
        font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(exportAction);
        font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        menu.addSeparator();

        item = new JMenuItem(printAction);
        font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);
        return menu;
    }

    private JMenu buildHelpMenu(EventContext context) {
        JMenu menu = new JMenu(new StringResource(context, helpMenuTitle).toString());
        menu.setMnemonic(new StringResource(context, helpMenuMnemonic).toString().charAt(0));
        Font f = menu.getFont();
        menu.setFont(f.deriveFont(Font.PLAIN));

        // The Help menu holds HelpAction, then DialogOpenAction, with no separator.
        JMenuItem item = new JMenuItem(aboutAction);
        Font font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        item = new JMenuItem(viewAction);
        font = item.getFont();
        item.setFont(font.deriveFont(Font.PLAIN));
        menu.add(item);

        return menu;
    }

    /**
     * A one-character input is XORed with a fixed value; input of any other length is returned
     * unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x20);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a constant chosen by its index modulo 5, for example index
     * 0 with 126, and the result is interned.
     */
    private static String decode(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; i++) {
            char by = chars[i];
            int n;

            switch (i % 5) {
                case 0:
                    n = 126;
                    break;
                case 1:
                    n = 127;
                    break;
                case 2:
                    n = 36;
                    break;
                case 3:
                    n = 50;
                    break;
                default:
                    n = 32;
            }

            chars[i] = (char) (by ^ n);
        }

        return (new String(chars)).intern();
    }

}
