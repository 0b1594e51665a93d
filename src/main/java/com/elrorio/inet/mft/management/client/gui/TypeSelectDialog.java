/*
 * A dialog for choosing one of the classes reported by a ClientOptionsEvent. Each class gets its
 * own PropertyEditPanel card, stacked in a CardLayout panel, and the combo box switches cards
 * through CardSwitchListener2. An InsertTextAction offers the given objects' property names for
 * the current card. OK closes the dialog only when the selected card passes isCorrect, and
 * getActionContext then reads the result from that card.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientOptionsEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class TypeSelectDialog
        extends StandardDialog
{
    private static final String titleKey = decodeString(toXorChars(""));
    private static final String labelKey = decodeString(toXorChars(""));
    /**
     * The two names serve as layout constraints when the selector row and the card panel are added
     * to the content.
     */
    private static final String[] cardNames =
            new String[]{decodeString(toXorChars("")),
                    decodeString(toXorChars(""))};

    private final JComboBox typeCombo;
    private final InsertTextAction insertAction;
    /**
     * Fixed size applied instead of packing.
     */
    private static final Dimension dialogSize = new Dimension(500, 450);
    private final Class serviceClass;


    public TypeSelectDialog(EventContext context, Class serviceClass, ObjectProperty[] object)
    {
        // No owner window; the title is resolved from the resource key.
        super(null, (new StringResource(context, titleKey)).toString(), new JPanel(new BorderLayout()), context);
        this.serviceClass = serviceClass;
        GridBagPanel panelKey = new GridBagPanel();
        final JPanel key = new JPanel(new CardLayout());
        // Cards are loaded before the combo box is built, so the combo items and the cards are the
        // same objects, and each card is registered under its toString.
        PropertyEditPanel[] props = loadCards();
        for (int i = 0; i < props.length; i++)
        {
            PropertyEditPanel comboItem = props[i];
            key.add(comboItem, comboItem.toString());
        }
        typeCombo = new JComboBox(props);
        typeCombo.addItemListener(new CardSwitchListener2(this, key));

        // The combo box's initial selection is committed here, before the explicit selection
        // below.
        PropertyEditPanel comboItem = (PropertyEditPanel) typeCombo.getSelectedItem();
        if (comboItem != null)
        {
            comboItem.commit();
        }

        insertAction = new InsertTextAction(this.context, propertyNames(object));
        JButton actionButton = new JButton(insertAction);
        // The focus tracker is attached to the insert button.
        actionButton.addFocusListener(new OppositeFocusTracker(this));

        panelKey.addLine(new JLabel((new StringResource(context, labelKey)).toString()),
                typeCombo, actionButton);

        // When any cards exist, the first one is selected and becomes the insert target.
        if (props.length > 0)
        {
            comboItem = props[0];
            typeCombo.setSelectedItem(comboItem);
            insertAction.setTarget(comboItem);
        }

        getContent().add(panelKey, cardNames[0]);
        getContent().add(key, cardNames[1]);
        // packed is cleared before setSize, so the fixed dialogSize is the size used.
        packed = false;
        setSize(dialogSize);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public ActionContext getActionContext()
    {
        return ((PropertyEditPanel) typeCombo.getSelectedItem()).getActionContext();
    }

    private PropertyEditPanel[] loadCards()
    {
        // Classes are sorted with ClassNameComparator, so the combo order does not depend on
        // dispatch order.
        Class[] serviceClasses = new ClientOptionsEvent(context).dispatch().getEventClasses();
        Arrays.sort(serviceClasses, new ClassNameComparator());

        PropertyEditPanel[] list = new PropertyEditPanel[serviceClasses.length];
        for (int i = 0; i < serviceClasses.length; i++)
        {
            Class cls = serviceClasses[i];
            // One card per class, each produced by a TypedResultEvent that carries both this
            // dialog's service class and that class.
            list[i] = new TypedResultEvent(context, serviceClass, cls)
                    .dispatchAndCheck().getResult();
        }
        return list;
    }

    protected void onOKAction()
    {
        PropertyEditPanel selectedItem = (PropertyEditPanel) typeCombo.getSelectedItem();
        // An invalid card keeps the dialog open with its cancel state unchanged.
        if (!selectedItem.isCorrect())
        {
            return;
        }
        // The cancel flag is cleared before the dialog is hidden, so callers can tell OK apart
        // from a close.
        setCanceled(false);
        setVisible(false);
    }

    private String[] propertyNames(ObjectProperty[] properties)
    {
        String[] names = new String[properties.length];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = properties[i].getName();
        }
        return names;
    }

    static InsertTextAction getInsertAction(TypeSelectDialog dialog)
    {
        return dialog.insertAction;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();

        // A single-character input gets one extra XOR step here, before decodeString applies its
        // key.
        if (chars.length == 1)
        {
            chars[0] ^= ',';
        }

        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] str)
    {
        // The argument array is changed in place.
        char[] chars = str;
        int temp = str.length;
        for (int i = 0; i < temp; i++)
        {
            int chval = 44;


            // The key value cycles by i % 5, and case 4 keeps the default value set above.
            switch (i % 5)
            {
                case 0:
                    chval = 'D';
                    break;
                case 1:
                    chval = '\014';
                    break;
                case 2:
                    chval = '\005';
                    break;
                case 3:
                    chval = '%';
                    break;


                case 4:
                    break;
            }
            chars[i] ^= chval;
        }

        return new String(chars).intern();
    }


}
