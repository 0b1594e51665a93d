/*
 * Edits a password policy made of four numeric limits, each switched on by its own checkbox, plus
 * five yes/no flags. populateControls copies a PasswordServiceDescriptor into the controls: a null
 * limit clears its checkbox and shows the default. createDescriptor does the reverse and leaves a
 * limit null whenever its checkbox is cleared. Maximum age is stored in milliseconds but edited in
 * days. The constructor pairs each checkbox with its spinner, sets texts, lays out and then
 * populates from the given descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

class PasswordPolicyPanel extends ContextPanel {

    private final JCheckBox     minLengthCheck   = new JCheckBox();
    private final JLabel        minLengthLabel   = new JLabel();
    /**
     * Each limit spinner accepts 1 to 100 in steps of 1 and starts at its default.
     */
    private final IntegerSpinner minLengthSpinner = new IntegerSpinner(1L, 100L, 1L, defaultMinLength);

    private final JCheckBox     maxAgeCheck      = new JCheckBox();
    private final JLabel        maxAgeLabel      = new JLabel();
    private final IntegerSpinner maxAgeSpinner    = new IntegerSpinner(1L, 100L, 1L, defaultMaxAgeDays);

    private final JCheckBox     expiryCheck      = new JCheckBox();
    private final JLabel        expiryLabel      = new JLabel();
    private final IntegerSpinner expirySpinner    = new IntegerSpinner(1L, 100L, 1L, defaultExpiryWarningDays);

    private final JCheckBox     historyCheck     = new JCheckBox();
    private final JLabel        historyLabel     = new JLabel();
    private final IntegerSpinner historySpinner   = new IntegerSpinner(1L, 100L, 1L, defaultHistoryLength);

    private final JLabel        spacerLabel      = new JLabel();

    private final JCheckBox     uppercaseCheck             = new JCheckBox();
    private final JCheckBox     lowercaseCheck             = new JCheckBox();
    private final JCheckBox     numericCheck               = new JCheckBox();
    private final JCheckBox     nonAlphaNumericCheck       = new JCheckBox();
    private final JCheckBox     nonCompliantLoginCheck     = new JCheckBox();

    /**
     * Defaults shown when the descriptor leaves a limit unset.
     */
    private static final int defaultMinLength           = 8,
                             defaultMaxAgeDays          = 90,
                             defaultExpiryWarningDays   = 10,
                             defaultHistoryLength       = 3;
    /**
     * Evaluates to 86,400,000, which still fits in int, so the int product does not overflow
     * before it is widened to long.
     */
    private static final long millisPerDay              = 24 * 60 * 60 * 1000;

    private static final String[] strings = {
        decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")), decodeStrings(toKeyedChars("")),
        decodeStrings(toKeyedChars("")),
    };

    public PasswordPolicyPanel(EventContext eventContext, ServiceDescriptor sd) {
        super(eventContext);

        boolean initialized = PasswordServicePanel.initialized;
        // Each checkbox is paired with its spinner through an EnablingController; the controllers
        // are not kept in fields.
        new EnablingController(minLengthCheck, minLengthSpinner);
        new EnablingController(maxAgeCheck, maxAgeSpinner);
        new EnablingController(expiryCheck, expirySpinner);
        new EnablingController(historyCheck, historySpinner);

        initLabels();
        layoutControls();
        // Populated last, after every control has been created, labelled and added.
        populateControls(sd);
        if (initialized) {
            Event.eventToggle = !Event.eventToggle;
        }
    }

    public ServiceDescriptor createDescriptor() {
        PasswordServiceDescriptor psd = new PasswordServiceDescriptor();

        if (minLengthCheck.isSelected()) {
            // A limit is set only when its checkbox is selected; otherwise it stays null, which
            // populateControls reads back as unset.
            psd.setMinPasswordLength(new Integer(minLengthSpinner.getIntValue()));
        }
        if (maxAgeCheck.isSelected()) {
            // Days are turned into milliseconds in long arithmetic: 90 days gives 7,776,000,000,
            // beyond int range.
            psd.setMaxPasswordAge(new Long(maxAgeSpinner.getLongValue() * millisPerDay));
        }
        if (expiryCheck.isSelected()) {
            psd.setPasswordExpirationNotificationDays(new Integer(expirySpinner.getIntValue()));
        }
        if (historyCheck.isSelected()) {
            psd.setEqualPasswordsHistoryLength(new Integer(historySpinner.getIntValue()));
        }

        // The five flags are always written, unlike the limits, which may stay null.
        psd.setUppercaseRequired(uppercaseCheck.isSelected());
        psd.setLowercaseRequired(lowercaseCheck.isSelected());
        psd.setNumericRequired(numericCheck.isSelected());
        psd.setNonAlphaNumericRequired(nonAlphaNumericCheck.isSelected());
        psd.setNonCompliantPasswordLoginDenied(nonCompliantLoginCheck.isSelected());

        return psd;
    }

    public void populateControls(ServiceDescriptor sd) {
        boolean initialized = PasswordServicePanel.initialized;
        // sd must be a PasswordServiceDescriptor, or the cast throws ClassCastException.
        PasswordServiceDescriptor psd = (PasswordServiceDescriptor) sd;

        minLengthCheck.setSelected(psd.getMinPasswordLength() != null);
        minLengthSpinner.setIntValue(psd.getMinPasswordLength() != null
                ? psd.getMinPasswordLength().intValue()
                : defaultMinLength);

        maxAgeCheck.setSelected(psd.getMaxPasswordAge() != null);
        // Integer division truncates, so a stored 129,600,000 ms (1.5 days) shows as 1 day and is
        // saved back as 86,400,000.
        maxAgeSpinner.setLongValue(psd.getMaxPasswordAge() != null
                ? (psd.getMaxPasswordAge().longValue() / millisPerDay)
                : defaultMaxAgeDays);
        
        expiryCheck.setSelected(psd.getPasswordExpirationNotificationDays() != null);
        expirySpinner.setIntValue(psd.getPasswordExpirationNotificationDays() != null
                ? psd.getPasswordExpirationNotificationDays().intValue()
                : defaultExpiryWarningDays);

        historyCheck.setSelected(psd.getEqualPasswordsHistoryLength() != null);
        historySpinner.setIntValue(psd.getEqualPasswordsHistoryLength() != null
                ? psd.getEqualPasswordsHistoryLength().intValue()
                : defaultHistoryLength);

        uppercaseCheck.setSelected(psd.isUppercaseRequired());
        lowercaseCheck.setSelected(psd.isLowercaseRequired());
        numericCheck.setSelected(psd.isNumericRequired());
        nonAlphaNumericCheck.setSelected(psd.isNonAlphaNumericRequired());
        nonCompliantLoginCheck.setSelected(psd.isNonCompliantPasswordLoginDenied());
        if (Event.eventToggle) {
            PasswordServicePanel.initialized = !initialized;
        }
    }
    
    public String toString() {
        // Entry 20 is the panel title used as its display text.
        return new StringResource(context, strings[20]).toString();
    }

    private void initLabels() {
        minLengthCheck.setText(new StringResource(context, strings[10]).toString());
        minLengthLabel.setText(new StringResource(context, strings[6]).toString());

        maxAgeCheck.setText(new StringResource(context, strings[19]).toString());
        maxAgeLabel.setText(new StringResource(context, strings[9]).toString());

        expiryCheck.setText(new StringResource(context, strings[12]).toString());
        expiryLabel.setText(new StringResource(context, strings[18]).toString());

        historyCheck.setText(new StringResource(context, strings[13]).toString());
        historyLabel.setText(new StringResource(context, strings[14]).toString());

        spacerLabel.setText(new StringResource(context, strings[7]).toString());

        uppercaseCheck.setText(new StringResource(context, strings[16]).toString());
        lowercaseCheck.setText(new StringResource(context, strings[15]).toString());
        numericCheck.setText(new StringResource(context, strings[8]).toString());
        nonAlphaNumericCheck.setText(new StringResource(context, strings[17]).toString());
        nonCompliantLoginCheck.setText(new StringResource(context, strings[11]).toString());
    }

    private void layoutControls() {
        // Layout constraints are empty; the column and row constraints come from entries 5 and 1.
        setLayout(new MigLayout("", strings[5], strings[1]));

        // Each limit row puts the checkbox first, then a small panel holding the spinner and its
        // unit label, all added with entry 4 as the constraint.
        add(minLengthCheck);
        add(UITools.createPanel(new JComponent[] {
            minLengthSpinner,
            minLengthLabel
        }), strings[4]);

        add(maxAgeCheck);
        add(UITools.createPanel(new JComponent[] {
            maxAgeSpinner,
            maxAgeLabel
        }), strings[4]);

        add(expiryCheck);
        add(UITools.createPanel(new JComponent[] {
            expirySpinner,
            expiryLabel
        }), strings[4]);

        add(historyCheck);
        add(UITools.createPanel(new JComponent[] {
            historySpinner,
            historyLabel
        }), strings[4]);

        // An empty label and the spacer label sit between the limit rows and the flag checkboxes.
        add(new JLabel(), strings[4]);
        add(spacerLabel, strings[4]);

        // The first three flags share constraint entry 3, while the last two use entries 2 and 0.
        add(uppercaseCheck, strings[3]);
        add(lowercaseCheck, strings[3]);
        add(numericCheck, strings[3]);
        add(nonAlphaNumericCheck, strings[2]);
        add(nonCompliantLoginCheck, strings[0]);
    }

    /**
     * Only a one-character input is changed, XORed with 0x74.
     */
    private static char[] toKeyedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x74);
        }
        return chars;
    }

    /**
     * XORs each char in place with a five-value key chosen by index mod 5; index 4 uses 0x74, and
     * the result is interned.
     */
    private static String decodeStrings(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x15 : i % 5 == 1 ? 0x7f : i % 5 == 2 ? 0x75 : i % 5 == 3 ? 0x66 : 0x74));
        }
        return String
            .valueOf(chars)
            .intern();
    }

}
