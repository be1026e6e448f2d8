// Stand-in for the host's COM.FutureTense.CS.Factory: makes a new ICS session outside a request, on the database of the home folder (see Database).
package COM.FutureTense.CS;

import COM.FutureTense.Interfaces.ICS;

public class Factory {

	public static ICS newCS() throws Exception {
		return new Session();
	}
}
