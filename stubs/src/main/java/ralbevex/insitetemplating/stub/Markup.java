// Stand-in for the host's in-site templating pages (ralbevex/insitetemplating/stub/*) that InsiteTemplating calls
// around a slot in in-site editing mode: each streams its piece of the slot's markup from the arguments it is
// handed (slot ids, context, title). The client-side templating behind that markup is not rebuilt.
package ralbevex.insitetemplating.stub;

import org.apache.commons.lang.StringEscapeUtils;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.XML.Template.Seed;

public abstract class Markup implements Seed {

	public String Execute(FTValList in, FTValList out) {
		return markup(in);
	}

	protected abstract String markup(FTValList in);

	// A div of the class, with the named arguments as data- attributes, escaped for the page ("" when not given).
	protected static String open(String cls, FTValList in, String... names) {
		StringBuilder sb = new StringBuilder("<div class=\"").append(cls).append('"');
		for (String name : names) {
			String v = in.getValString(name);
			sb.append(" data-").append(name).append("=\"").append(v == null ? "" : StringEscapeUtils.escapeHtml(v)).append('"');
		}
		return sb.append('>').toString();
	}
}
