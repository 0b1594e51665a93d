/*
 * Shows a one-line status label in a panel that is bound to an EventContext as the handler for
 * status events, with shaded rules painted along its top and bottom edges. The constructor binds
 * the panel to the context and destroy unbinds it, both using the same lazily loaded event Class
 * held in a static field, so destroy must be called to detach a panel. Each incoming event is
 * handed to a closure queued on the Swing event thread, which reaches the label through a static
 * accessor.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StatusLinePanel extends JPanel
    implements Destroyable, StatusEvent.Handler
{

    public StatusLinePanel(EventContext context, LayoutManager layout)
    {
        super(layout);
        // A null context fails here, before any field is set or any binding is made.
        Assert.notNull(context);
        this.context = context;
        // Fixes the preferred height at 23 pixels, which leaves room for the label between the
        // four top rows and three bottom rows painted in paintComponent.
        setPreferredSize(new Dimension(getWidth(), 23));
        statusLabel = new JLabel();
        // The event Class is loaded by name only on first use and cached in the static field, so
        // later panels and destroy reuse the same Class object.
        context.bind(
            (
                com.elrorio.util.gui.containers.StatusLinePanel.statusEventClass != null
                ? com.elrorio.util.gui.containers.StatusLinePanel.statusEventClass :
                (
                    com.elrorio.util.gui.containers.StatusLinePanel.statusEventClass =
                    classForName(eventClassName)
                )
            ), this);
        compose();
    }

    public void handle(StatusEvent event)
    {
        String status = event.getStatus();
        // The work is deferred with invokeLater so that it runs on the Swing event dispatch thread
        // instead of the thread that delivered the event.
        SwingUtilities.invokeLater(new StatusLinePanelClosure(this, status));
    }

    public void paintComponent(Graphics graphics)
    {
        boolean singleStep = ContextPanel.singleStep;
        // The superclass paints the background first, so the lines drawn afterwards sit on top of
        // it.
        super.paintComponent(graphics);
        int y = 0;
        // Rows 0 to 3 get four lines in successively lighter shades, forming the top edge.
        graphics.setColor(new Color(156,154,140));
        graphics.drawLine(0, y, getWidth(), y);
        y++;
        graphics.setColor(new Color(196,194,183));
        graphics.drawLine(0, y, getWidth(), y);
        y++;
        graphics.setColor(new Color(218,215,201));
        graphics.drawLine(0, y, getWidth(), y);
        y++;
        graphics.setColor(new Color(233,231,217));
        graphics.drawLine(0, y, getWidth(), y);
        // The bottom edge uses the last three rows; at the 23-pixel preferred height they fall at
        // y = 20, 21 and 22.
        y = getHeight() - 3;
        graphics.setColor(new Color(233,232,218));
        graphics.drawLine(0, y, getWidth(), y);
        y++;
        graphics.setColor(new Color(233,231,216));
        graphics.drawLine(0, y, getWidth(), y);
        y = getHeight() - 1;
        graphics.setColor(new Color(221,221,220));
        graphics.drawLine(0, y, getWidth(), y);
        if (singleStep)
            Event.eventToggle = !Event.eventToggle;
    }

    public void destroy()
    {
        // Uses the same cached Class as the constructor, so the binding made there is the one
        // removed.
        context.unbind(
            (
                com.elrorio.util.gui.containers.StatusLinePanel.statusEventClass != null
                ? com.elrorio.util.gui.containers.StatusLinePanel.statusEventClass :
                (
                    com.elrorio.util.gui.containers.StatusLinePanel.statusEventClass =
                    classForName(eventClassName)
                )
            ), this);
    }

    private void compose()
    {
        add(statusLabel);
    }

    /**
     * Loads a class by name and turns the checked ClassNotFoundException into an unchecked
     * NoClassDefFoundError that keeps the original as its cause. Because the error is unchecked,
     * this method can be called inside expressions and static initializers.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            NoClassDefFoundError noclassdeffounderror = new NoClassDefFoundError();
            throw (NoClassDefFoundError)noclassdeffounderror.initCause(classnotfoundexception);
        }
    }

    // Lets the closure reach the status label.
    static JLabel _access$000(StatusLinePanel panel)
    {
        return panel.statusLabel;
    }

    /**
     * A one-character input has that character XORed with 0x40; input of any other length is
     * returned as its char array unchanged.
     */
    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x40;
        return chars;
    }

    // XORs each character with a repeating five-value key.
    private static String decodeString(char chars[])
    {
        int length = chars.length;
        // The input array itself is overwritten in place, so callers must not reuse it.
        char result[] = chars;
        for(int index = 0; length > index; index++)
        {
            char target[] = result;
            int position = index;
            char c = target[position];
            int key;
            switch(index % 5)
            {
            case 0: // '\0'
                key = 92;
                break;

            case 1: // '\001'
                key = 47;
                break;

            case 2: // '\002'
                key = 65;
                break;

            case 3: // '\003'
                key = 46;
                break;

            default:
                key = 64;
                break;
            }
            target[position] = (char)(c ^ key);
        }

        // Interning makes equal decoded strings share one instance.
        return (new String(result)).intern();
    }

    private final EventContext context;
    private final JLabel statusLabel;
    static Class statusEventClass;
    /**
     * Computed once during class initialization and used only as the name passed to classForName.
     */
    private static final String eventClassName = decodeString(toKeyChars(""));

}
