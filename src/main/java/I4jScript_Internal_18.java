/*
 * Makes a check box mirror whether installation component "49" is selected. The box is checked and
 * shown when the component is selected, and unchecked and hidden when it is not.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JCheckBox;

public class I4jScript_Internal_18 extends Script {
	private void eval(Context context, FormComponent formComponent, FormEnvironment formEnvironment, JCheckBox checkBox) throws Exception {
		// One value drives both selection and visibility, so a hidden box is never left checked.
		boolean check = context.getInstallationComponentById("49").isSelected();
		checkBox.setSelected(check);
		checkBox.setVisible(check);
	}
	
	protected Object evaluate(Object[] objs) throws Exception {
		this.eval((Context)objs[0], (FormComponent)objs[1], (FormEnvironment)objs[2], (JCheckBox)objs[3]);
		return null;
	}
}
