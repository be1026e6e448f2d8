// Stand-in for the host's COM.FutureTense.XML.Template.Seed2: a seed that is handed the host's IPS before Execute.
package COM.FutureTense.XML.Template;

import COM.FutureTense.Interfaces.IPS;

public interface Seed2 extends Seed
{
	/**
	 * Called by the host before Execute, with the application logic that gives the seed its ICS.
	 */
	public void SetAppLogic(IPS app);
}
