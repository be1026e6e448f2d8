// Stand-in for the host UI's page ralbevex/ui/controller/controller, which the controller tag calls: runs the element
// that elementName names with the other arguments (responseType aside). The host UI itself is not rebuilt.
package ralbevex.ui.controller;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.XML.Template.Seed;

public class controller implements Seed {

	public String Execute(FTValList in, FTValList out) {
		ICS ics = (ICS) in.getVal("_ICS").GetObj();
		String element = in.getValString("elementName");
		for (String name : new String[] { "_ICS", "elementName", "responseType" }) {
			in.removeVal(name);
		}
		ics.CallElement(element, in);
		return null;
	}
}
