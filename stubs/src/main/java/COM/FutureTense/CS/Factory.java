// Stand-in for the host's COM.FutureTense.CS.Factory: makes a new ICS session outside a request.
package COM.FutureTense.CS;

import COM.FutureTense.Interfaces.ICS;

public class Factory {

	public static ICS newCS() {
		throw new UnsupportedOperationException("host stand-in not yet written");
	}
}
