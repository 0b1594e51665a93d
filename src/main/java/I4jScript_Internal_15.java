/*
 * Switches a spinner to a whole-number editor with no grouping separator, keeps the spinner's
 * earlier size, and sets an 11-point plain font.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JSpinner;

public class I4jScript_Internal_15 extends Script {
	private void eval(Context context, FormComponent formComponent, FormEnvironment formEnvironment, JSpinner jspinner) throws Exception {
		// The DecimalFormat pattern "0" shows integers with no fraction digits and no grouping
		// separator.
		JSpinner.NumberEditor nep = new JSpinner.NumberEditor(jspinner,"0");
		// The size is captured before the editor is replaced, because a new editor can change the
		// preferred size. Restoring it keeps the form layout unchanged.
		Dimension psize = jspinner.getPreferredSize();
		jspinner.setEditor(nep);
		jspinner.setPreferredSize(psize);
		jspinner.setMinimumSize(psize);
		
		jspinner.setFont(new Font("Arial",Font.PLAIN,11));
	}
	
	/**
	 * Argument order is context, form component, form environment, then the spinner.
	 */
	protected Object evaluate(Object[] objs) throws Exception {
		this.eval((Context)objs[0], (FormComponent)objs[1], (FormEnvironment)objs[2], (JSpinner)objs[3]);
		return null;
	}
}
