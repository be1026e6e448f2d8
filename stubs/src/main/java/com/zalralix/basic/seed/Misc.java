// Stand-in for the maker's basic library seed Misc: writes a list as XML and escapes text for XML content.
package com.zalralix.basic.seed;

import COM.FutureTense.Interfaces.IList;

public class Misc
{
	/**
	 * The list's rows as XML: one ns:row element per row, one element per column named after it.
	 */
	public static String ListToXML(IList list, String ns) throws NoSuchFieldException
	{
		StringBuilder sb = new StringBuilder();
		if (list == null)
			return sb.toString();
		for (int r = 1; list.moveTo(r); r++)
		{
			sb.append('<').append(ns).append(":row>");
			for (int c = 0; c < list.numColumns(); c++)
			{
				String col = list.getColumnName(c);
				String value = list.getValue(col);
				sb.append('<').append(ns).append(':').append(col).append('>');
				sb.append(convertStringRemIncmplXML(value == null ? "" : value));
				sb.append("</").append(ns).append(':').append(col).append('>');
			}
			sb.append("</").append(ns).append(":row>");
		}
		return sb.toString();
	}

	/** text with &, < and > as entities, so it can stand as XML content */
	public static String convertStringRemIncmplXML(String text)
	{
		if (text == null)
			return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
