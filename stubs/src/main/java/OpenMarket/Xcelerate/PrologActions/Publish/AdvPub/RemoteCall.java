// Stand-in for the host's page OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/RemoteCall on the destination of
// real-time publishing: the page a transporter's remoteExecute posts to. It logs the request's session in with the
// posted username and (encrypted) password, runs the program's class that remoteMethod names (Importer, the message
// bus gateway) with the posted values as variables, and answers ##SUCCESS## with what the class gave back between
// __BEGINMSG__ and __ENDMSG__, or ##FAILURE## with why.
package OpenMarket.Xcelerate.PrologActions.Publish.AdvPub;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.realtime.PubMain;

public class RemoteCall {

	// The remote methods the senders call, with the class whose static execute(ICS) runs each.
	private static final Map<String, String> METHODS = new HashMap<String, String>();
	static {
		METHODS.put("Importer", "com.ralbevex.realtime.Importer");
		METHODS.put("messageBusGateway", "com.ralbevex.realtime.messaging.MessageBusAdapter");
	}

	private RemoteCall() {
	}

	public static void execute(ICS ics) {
		FTValList login = new FTValList();
		login.setValString("ftcmd", "login");
		login.setValString("username", ics.GetVar("username"));
		login.setValString("password", Utilities.decryptString(ics.GetVar("password")));
		if (!ics.CatalogManager(login)) {
			ics.StreamText("##FAILURE## login of " + ics.GetVar("username") + " refused, errno " + ics.GetErrno());
			return;
		}
		String method = ics.GetVar("remoteMethod");
		String cls = METHODS.get(method);
		if (cls == null) {
			ics.StreamText("##FAILURE## no remote method " + method);
			return;
		}
		try {
			Object answer = Class.forName(cls).getMethod("execute", ICS.class).invoke(null, ics);
			ics.StreamText("##SUCCESS##" + PubMain.BEGINMSG + (answer == null ? "" : answer) + PubMain.ENDMSG);
		} catch (InvocationTargetException e) {
			ics.StreamText("##FAILURE## " + method + ": " + e.getCause());
		} catch (ReflectiveOperationException e) {
			ics.StreamText("##FAILURE## " + method + ": " + e);
		}
	}
}
