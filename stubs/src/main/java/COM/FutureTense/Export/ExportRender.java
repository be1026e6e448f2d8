// Stand-in for the export wrapper page (OpenMarket/Xcelerate/PrologActions/Publish/Export/ExportRender) of the host's page catalog: it renders the page named by "page" with the packed arguments "args", into what the export reads.
package COM.FutureTense.Export;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public class ExportRender
{
	public String Execute(FTValList vIn, FTValList vOut)
	{
		ICS ics = (ICS) vIn.getVal("_ICS").GetObj();
		FTValList args = new FTValList();
		ics.decode(vIn.getValString("args"), args);
		ics.InsertPage(vIn.getValString("page"), args);
		return null;
	}
}
