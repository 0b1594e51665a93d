/*
 * A wizard step with a day-count spinner and six text fields, each labeled from a string resource.
 * The getters return the widgets' current values at the time of the call and store no copies.
 * isCorrect checks only that the day count is positive. On failure it shows a notification, moves
 * focus to the failing component and returns false.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class TransferSettingsPanel
    extends WizardStepPanel
{
    public static int counter;

    public static final String tabTitleKey = decodeString(toXorChars(""));
    private static final String errorTitleKey = decodeString(toXorChars(""));
    private static final String invalidValueMessageKey = decodeString(toXorChars(""));
    private static final String spinnerLabelKey = decodeString(toXorChars(""));
    public static final String titleKey = decodeString(toXorChars(""));
    private static final String firstLabelKey = decodeString(toXorChars(""));
    private static final String secondLabelKey = decodeString(toXorChars(""));
    private static final String thirdLabelKey = decodeString(toXorChars(""));
    private static final String fourthLabelKey = decodeString(toXorChars(""));
    private static final String fifthLabelKey = decodeString(toXorChars(""));
    private static final String sixthLabelKey = decodeString(toXorChars(""));

    /**
     * Initial spinner value.
     */
    private static final int DEFAULT_DAYS = 365;
    /**
     * Text-field width in columns for the five wide fields.
     */
    private static final int FIELD_COLUMNS = 15;
    /**
     * Width for the last, short field.
     */
    private static final int SHORT_FIELD_COLUMNS = 3;
    /**
     * Upper bound of the spinner; the lower bound is 1.
     */
    private static final int MAX_DAYS = 10000;

    private final IntegerSpinner daysSpinner;
    private final JTextField firstField;
    private final JTextField secondField;
    private final JTextField thirdField;
    private final JTextField fourthField;
    private final JTextField fifthField;
    private final JTextField shortField;

    public TransferSettingsPanel(EventContext context)
    {
        super(context, new GridBagPanel());
        GridBagPanel pane = (GridBagPanel) innerPanel;
        // The range bounds are passed as longs, from 1 to MAX_DAYS.
        daysSpinner = new IntegerSpinner(1L, (long) MAX_DAYS);
        daysSpinner.setIntValue(DEFAULT_DAYS);

        // Fill is off for the spinner row, on for the five wide fields and off again for the
        // short-field row.
        pane.setUseFill(false);
        pane.addLine(new JLabel((new StringResource(this.context, spinnerLabelKey)).toString()), daysSpinner);
        pane.setUseFill(true);

        firstField = new JTextField(FIELD_COLUMNS);
        pane.addLine(new JLabel((new StringResource(this.context, firstLabelKey)).toString()), firstField);

        secondField = new JTextField(FIELD_COLUMNS);
        pane.addLine(new JLabel((new StringResource(this.context, secondLabelKey)).toString()), secondField);

        thirdField = new JTextField(FIELD_COLUMNS);
        pane.addLine(new JLabel((new StringResource(this.context, thirdLabelKey)).toString()), thirdField);

        fourthField = new JTextField(FIELD_COLUMNS);
        pane.addLine(new JLabel((new StringResource(this.context, fourthLabelKey)).toString()), fourthField);

        fifthField = new JTextField(FIELD_COLUMNS);
        pane.addLine(new JLabel((new StringResource(this.context, fifthLabelKey)).toString()), fifthField);

        shortField = new JTextField(SHORT_FIELD_COLUMNS);

        pane.setUseFill(false);
        pane.addLine(new JLabel((new StringResource(this.context, sixthLabelKey)).toString()), shortField);
        // The header pairs this panel's title (toString) with the tab-title resource.
        dataPanel.setHeader(toString(), (new StringResource(this.context, tabTitleKey)).toString());
    }

    public int getExpirationDays ()
    {
        // Reads the spinner live, so the value reflects the user's latest input.
        return daysSpinner.getIntValue();
    }

    public String getFirstValue() {
        return firstField.getText();
    }

    public String getSecondValue() {
        return secondField.getText();
    }

    public String getThirdValue() {
        return thirdField.getText();
    }

    public String getFourthValue() {
        return fourthField.getText();
    }

    public String getFifthValue() {
        return fifthField.getText();
    }

    public String getShortValue() {
        return shortField.getText();
    }

    public boolean isCorrect ()
    {
        try
        {
            // A false condition comes back as a VerificationException that carries the component
            // and message key, and the catch below handles it.
            ComponentVerifier.isTrue(getExpirationDays() > 0, daysSpinner, invalidValueMessageKey);
            return true;
        }
        catch (VerificationException x)
        {
            // The exception's message is passed as the notification text, and focus returns to the
            // component it names.
            new Notification(context, errorTitleKey, x.getMessage()).show();
            x.getComponent().requestFocus();
            return false;
        }
    }

    public String toString ()
    {
        // Resolved again on each call and also used as the header title.
        return (new StringResource(context, titleKey)).toString();
    }


    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();

        // A single-character input gets one extra XOR step here, before decodeString applies its
        // key.
        if (chars.length == 1)
        {
            chars[0] ^= '\025';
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
            int chval = '\025';


            // The key value cycles by i % 5, and case 4 keeps the default value set above.
            switch (i % 5)
            {
                case 0:
                    chval = '\030';
                    break;
                case 1:
                    chval = 'q';
                    break;
                case 2:
                    chval = 'e';
                    break;
                case 3:
                    chval = '@';
                    break;


                case 4:
                    break;
            }
            chars[i] ^= chval;
        }

        return new String(chars).intern();
    }

}
