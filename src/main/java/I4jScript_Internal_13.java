/*
 * Validates an install4j form before it is left. The checks are a non-empty host, a non-empty
 * password, and a password that matches its confirmation. The first failed check shows an error
 * dialog and returns false. The result only becomes true when all three checks pass.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_13 extends Script {
	private boolean eval(InstallerContext context, InstallerScreen screen, FormEnvironment environment) throws Exception {
		// The order of the checks sets which error the user sees first: the host comes before the
		// password, and both come before the match test.
		if ( ((String)context.getVariable("server.host")).length() == 0 ) {
			Util.showErrorMessage("Host field cannot be emty!");
			return false;
		}
		
		String password = (String)context.getVariable("server.password");
		if ( password.length() == 0 ) {
			Util.showErrorMessage("Password field cannot be emty!");
			return false;
		}
		
		// The password is known to be non-empty here, so calling equals on it is always possible.
		// The confirmation value is passed as the argument.
		if (password.equals((String)context.getVariable("server.password.confirm")) == false) {
			Util.showErrorMessage("Passwords are not equal!");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Unpacks the argument array as context, screen and form environment, in that order, and wraps
	 * the boolean result through PrimitiveWrapper.
	 */
	protected Object evaluate(Object[] objs) throws Exception {
		return PrimitiveWrapper.wrap(this.eval((InstallerContext)objs[0], (InstallerScreen)objs[1], (FormEnvironment)objs[2]));
	}
}
