// Stand-in for the visitor rule engine's ruleset definition. The rule engine is not rebuilt: this
// definition reads the ruleset XML as its structure gives it, the root's child elements being the AND
// clauses, theirs the OR clauses, and each OR clause's attributes the data of one rule.
package com.zalralix.visitor.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.RepresentationException;
import com.zalralix.gator.nvobject.NVObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

class RuleSetDef implements IRuleSetDef
{
	private String encoding = "";

	public void fromXML(String xml, ICS ics) throws RepresentationException
	{
		Element root;
		try
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new RepresentationException("Ruleset XML can't be read: " + e.getMessage(), e);
		}
		NVObject main = new NVObject();
		List ands = children(root);
		main.setValue("NUMAND", String.valueOf(ands.size()));
		for (int i = 0; i < ands.size(); i++)
		{
			NVObject and = new NVObject();
			List ors = children((Element)ands.get(i));
			and.setValue("NUMCOL", String.valueOf(ors.size()));
			for (int j = 0; j < ors.size(); j++)
			{
				NVObject or = new NVObject();
				NamedNodeMap attrs = ((Element)ors.get(j)).getAttributes();
				for (int k = 0; k < attrs.getLength(); k++)
				{
					or.setValue(attrs.item(k).getNodeName().toUpperCase(), attrs.item(k).getNodeValue());
				}
				and.setValue("ORCLAUSE" + j, or.toString());
			}
			main.setValue("ANDCLAUSE" + i, and.toString());
		}
		encoding = main.toString();
	}

	public String getEncoding()
	{
		return encoding;
	}

	private static List children(Element e)
	{
		List rval = new ArrayList();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			{
				rval.add(n);
			}
		}
		return rval;
	}
}
