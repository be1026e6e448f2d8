// Stand-in for the host's COM.FutureTense.XML.Template.Seed: the entry point the host calls to run a Java seed class.
package COM.FutureTense.XML.Template;

import COM.FutureTense.Interfaces.FTValList;

public interface Seed
{
	/**
	 * Runs the seed with the arguments in vIn; results go into vOut. Returns the text the seed
	 * streams into the page.
	 */
	public String Execute(FTValList vIn, FTValList vOut);
}
