/*
 * Swing editor for database-store service settings, with URL, username, password and confirmation
 * fields and a button bound to StartServiceAction. getDescriptor builds a DBStoreServiceDescriptor
 * from the current field text. setDescriptor fills the fields and copies the stored password into
 * both password fields. isCorrect requires a non-empty URL, a non-empty username and matching
 * passwords. On the first failed check it shows a notification and focuses the failing field.
 * Resource keys are built once in the static initializer; the constructor then creates the fields,
 * sets their labels and lays the panel out.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * <p>An editor panel for <code>DBStoreServiceDescriptor</code> objects.</p>
 */
final class DBStoreServicePanel extends JPanel implements ServiceEditor {
    private static final String urlLabelKey;
	private static final String usernameLabelKey;
	private static final String passwordLabelKey;
	private static final String confirmPasswordLabelKey;
	private static final String errorTitleKey;
	private static final String urlRequiredKey;
	private static final String usernameRequiredKey;
	private static final String passwordMismatchKey;

    /**
     * Entry 0 is the toString text; entries 1 and 2 are the BorderLayout constraints for the
     * fields area and the button row.
     */
    private static final String[] strings;         
 	static {
        String[] values = new String[3];
        usernameLabelKey = xorDecode(toXorChars(""));       
        passwordMismatchKey = xorDecode(toXorChars(""));       
        usernameRequiredKey = xorDecode(toXorChars(""));       
        passwordLabelKey = xorDecode(toXorChars(""));       
        urlLabelKey = xorDecode(toXorChars(""));       
        errorTitleKey = xorDecode(toXorChars(""));       
        urlRequiredKey = xorDecode(toXorChars(""));       
        confirmPasswordLabelKey = xorDecode(toXorChars(""));       
        values[0] = xorDecode(toXorChars(""));       
        values[1] = xorDecode(toXorChars(""));       
        values[2] = xorDecode(toXorChars(""));       
        strings = values;
                                
 	}
	
    
    
    
    
    
	private final EventContext context;
	private final JLabel urlLabel;
	private final JTextField urlField;
	private final JLabel usernameLabel;
	private final JTextField usernameField;
	private final JLabel passwordLabel;
	private final JPasswordField passwordField;
	private final JLabel confirmLabel;
	private final JPasswordField confirmField;
	private final JButton actionButton;
    
    
	/**
	 * <p>Creates a new editor panel.</p>
	 * 
	 * @param context a context object (cannot be null)
	 */
	public DBStoreServicePanel(EventContext context) {
        

		Assert.notNull(context);
		this.context = context;
		urlLabel = new MarkedLabel();
		urlField = new JTextField();
		usernameLabel = new MarkedLabel();
		usernameField = new JTextField();
		// The URL and username fields, which isCorrect requires, get MarkedLabel; the two password
		// labels are plain JLabel.
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		confirmLabel = new JLabel();
		confirmField = new JPasswordField();
		// The action receives this panel, so it can read the descriptor from it when fired.
		actionButton = new JButton(new StartServiceAction(this.context, this));
        
		// The labels are filled before buildLayout places them; both steps need the context
		// assigned above.
		buildLabels();
		buildLayout();
        
    }


    public DBStoreServicePanel(EventContext context, DBStoreServiceDescriptor descriptor) {
        
        // Builds the empty panel first, then fills it from the descriptor.
        this(context);
		setDescriptor(descriptor);
    }

    
    public boolean accepts(ServiceDescriptor descriptor) {
		return descriptor instanceof DBStoreServiceDescriptor;
    }

    /**
     * Only the first password field goes into the descriptor; the confirmation field is used only
     * by isCorrect.
     */
    public ServiceDescriptor getDescriptor() {
		return new DBStoreServiceDescriptor(
				urlField.getText(),
				usernameField.getText(),
				new String(passwordField.getPassword())
		);
    }

    /**
     * Any descriptor that is not a DBStoreServiceDescriptor makes this cast throw, so callers
     * should check accepts first.
     */
    public void setDescriptor(ServiceDescriptor descriptor) {
        
		DBStoreServiceDescriptor dbDescriptor = (DBStoreServiceDescriptor) descriptor;
		urlField.setText(dbDescriptor.getUrl());
		usernameField.setText(dbDescriptor.getUsername());
		passwordField.setText(dbDescriptor.getPassword());
		// Filling the confirmation with the same password lets isCorrect pass right after loading.
		confirmField.setText(dbDescriptor.getPassword());
	}
    
    
	public void reset() {
		// do nothing
	}


    public boolean isCorrect() {
        try {
    		// The checks run in order, and the first one that fails throws, so later checks are
    		// skipped.
    		ComponentVerifier.notEmpty(urlField, urlRequiredKey);
    		ComponentVerifier.notEmpty(usernameField, usernameRequiredKey);
    		// Arrays.equals compares the char contents, so two empty passwords count as matching.
    		ComponentVerifier.isTrue(
    				Arrays.equals(
    						passwordField.getPassword(),
    						confirmField.getPassword()
    				),
    				passwordField,
    				passwordMismatchKey
    		);
    		return true;
		} catch (VerificationException e) {
			// errorTitleKey is passed as the notification title; the exception message supplies
			// the body.
			new Notification(context, errorTitleKey, e.getMessage()).show();
			// The focused component is the one given to the failing check; for a password mismatch
			// that is passwordField.
			e.getComponent().requestFocus();
            return false;
    	}
    }

    
    public String toString() {
        
		return strings[0];
	}
    
    
	/**
	 * <p>Sets the field labels.</p>
	 */
	private void buildLabels() {

		urlLabel.setText(new StringResource(context, urlLabelKey).toString());
		usernameLabel.setText(
				new StringResource(context, usernameLabelKey).toString());
		passwordLabel.setText(
				new StringResource(context, passwordLabelKey).toString());
		confirmLabel.setText(
				new StringResource(context, confirmPasswordLabelKey).toString());
	}
    
    
	/**
	 * <p>Arranges the panel contents.</p>
	 */
    private void buildLayout() {
        
        setLayout(new BorderLayout());
		// The fields panel sits in a scroll pane, so it stays reachable when the panel is smaller
		// than its content.
		add(new JScrollPane(buildFieldsPanel()), strings[1]);
		add(buildButtonsPanel(), strings[2]);
	}
    
    
	/**
	 * <p>Builds the panel with input fields.</p>
	 *
	 * @return the panel constructed
	 */
	private JPanel buildFieldsPanel() {
        

		StandardPanel panel = new StandardPanel();
  		
		panel.addTextField(urlLabel, urlField);
    	panel.addTextField(usernameLabel, usernameField);
		panel.addTextField(passwordLabel, passwordField);
		panel.addTextField(confirmLabel, confirmField);
		
		// finish is called only after all four rows have been added.
		panel.finish();
		panel.setBorder(UITools.createRecommendedBorder());
		return panel;
	}
    
    
	/**
	 * <p>Builds the panel with the buttons.</p>
	 * 
	 * @return the panel constructed
	 */
	private JPanel buildButtonsPanel() {
        

		JButton[] buttons = new JButton[] {actionButton};
		JPanel panel = UITools.createButtonsPanel(buttons, 2);
		// Leaves a 12-pixel gap above the buttons and none on the other sides.
		panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        
		return panel;
	}
	/**
	 * A one-character input is XORed once here before xorDecode processes it.
	 */
	private static char[] toXorChars(String s){
		char[] raw = s.toCharArray();
		if (raw.length == 1){
			raw[0] ^= (char)75;
		}
		return raw;
	}
	private static String xorDecode(char[] raws){
		for (int counter = 0, len = raws.length; counter < len; counter++){
			// The key cycles every five characters; for example, index 6 gives 6 % 5 = 1 and uses
			// the case 1 key.
			raws[counter] = (char)(raws[counter] ^ (char)switch((char)(counter % 5)){
				case 0 ->	(char)28;
				case 1 ->	(char)104;
				case 2 ->	(char)2;
				case 3 ->	(char)40;
				default ->	(char)75;
			});
		}
		return new String(raws).intern();
	}
	
}
