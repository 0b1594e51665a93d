/*
 * Fills a Swing combo box with the IPv4 addresses that NetworkInterfaceInfo reports for the local
 * system, one item per address string.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;
import com.elrorio.util.net.NetworkInterfaceInfo;

import javax.swing.JComboBox;

public class I4jScript_Internal_14 extends Script {
	private void eval(Context context, FormComponent formComponent, FormEnvironment formEnvironment, JComboBox comboBox) throws Exception {
		// Any failure is swallowed. Addresses added before the failure stay in the box, and the
		// form is still shown.
		try {
			String[] inet4Addrs = NetworkInterfaceInfo.getSystemInet4Addresses();
			for(int i=0;i<inet4Addrs.length;i++) {
				comboBox.addItem(inet4Addrs[i]);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Argument order is context, form component, form environment, then the combo box. The script
	 * returns no value.
	 */
	protected Object evaluate(Object[] objs) throws Exception {
		this.eval((Context)objs[0], (FormComponent)objs[1], (FormEnvironment)objs[2], (JComboBox)objs[3]);
		return null;
	}
}
