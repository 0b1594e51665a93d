/*
 * Returns true only when the boolean installer variable executeLauncherAction is set and the
 * installer is not running unattended.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_17 extends Script {
	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
		if (context.getBooleanVariable("executeLauncherAction")==true) {
			// In unattended mode the result is false even when the variable is set.
			if (context.isUnattended()==false) {
				return true;
			}
		}
		
		return false;
	}
	
	protected Object evaluate(Object[] objs) throws Exception {
		return PrimitiveWrapper.wrap(this.eval((InstallerContext)objs[0], (InstallAction)objs[1]));
	}
}
