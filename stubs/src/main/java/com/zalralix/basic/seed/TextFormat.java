// Stand-in for the maker's basic library TextFormat: escapes text for HTML output.
package com.zalralix.basic.seed;

public class TextFormat
{
	/** text with &, <, >, " and ' as character entities */
	public static String EncodeString(String text)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
