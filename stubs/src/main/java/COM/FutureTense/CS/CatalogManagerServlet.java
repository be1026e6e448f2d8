// Stand-in for the host's CatalogManager servlet, as Receiver serves it: runs the posted ftcmd command
// (login, logout and the catalog commands of ICS.CatalogManager) on the receiver's session and answers
// with its status line (ftStatusCode text) and the same status as the FTCS result comment a page carries.
package COM.FutureTense.CS;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Util.ftStatusCode;

public class CatalogManagerServlet {

	private CatalogManagerServlet() {
	}

	public static Object serve(Session ics, FTValList form) {
		boolean ok = ics.CatalogManager(form);
		ftStatusCode status = new ftStatusCode();
		status.setCommand(form.getValString("ftcmd"));
		status.setResult(ok ? "success" : "failure");
		status.setError(ics.GetErrno());
		status.setReason(ok ? "Done." : "errno " + ics.GetErrno());
		return status.getString() + "\n<!--FTCS|||command=" + status.getCommand() + "|||result=" + status.getStrResult() + "|||err=" + status.getErrorID() + "|||reason=" + status.getReason() + "|||-->\n";
	}
}
