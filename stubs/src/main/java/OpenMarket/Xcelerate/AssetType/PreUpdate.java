// Stand-in for the host's form element OpenMarket/Xcelerate/AssetType/<type>/PreUpdate, which the caller runs before it
// saves the asset it hands as the object theCurrentAsset, its fields gathered (updatetype the client, AssetType the
// type): a type made without form logic of its own has nothing left to do there, and the element succeeds.
package OpenMarket.Xcelerate.AssetType;

import COM.FutureTense.Interfaces.ICS;

public class PreUpdate {

	public static void execute(ICS ics) {
	}
}
