/*
 * Tests the settings, inspection and argument-list jobs through the runner's session, with Article
 * registered before each test. column turns a session list into a map from one column's value to
 * another's, so that assertions can look fields up by name. The first test reads a setting, field
 * descriptions, inspectdata and the inspector, then builds an ArgumentList and an InputArgList and
 * passes them through Set, Get, Delete, Gather and Scatter. The second test checks the errno that
 * each job leaves when an argument is bad or missing.
 */
package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import COM.FutureTense.Interfaces.IList;

/**
 * Through the runner's session the program's settings (futuretense_xcel.ini) are read, an asset
 * type's fields are described and inspected (inspectdata too), and argument lists are built, read,
 * scattered and trimmed.
 */
public class InspectArgumentsJobTest extends AssetSession {

	@Before
	public void start() throws Exception {
		type("Article");
	}

	private Map<String, String> column(String list, String key, String value) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		IList l = ics.GetList(list);
		// Rows are read from 1 for as long as moveTo succeeds, so an empty list gives an empty
		// map; if a key repeats, the last row's value wins.
		for (int i = 1; l.moveTo(i); i++) {
			m.put(l.getValue(key), l.getValue(value));
		}
		return m;
	}

	@Test
	public void settingsInspectionAndArgumentLists() throws Exception {
		run("property.get PARAM=xcelerate.editrole INIFILE=futuretense_xcel.ini VARNAME=editrole");
		assertEquals("xceleditor", ics.GetVar("editrole"));

		run("asset.Inspect TYPE=Article LIST=ins", "asset.Def TYPE=Article LIST=def");
		// asset.Def gives one row per field with a required column, so the map reads, for example,
		// name as true and description as false.
		Map<String, String> required = column("def", "name", "required");
		assertEquals("true", required.get("name"));
		assertEquals("false", required.get("description"));
		assertTrue(column("ins", "name", "spec").get("status").contains("readonly"));
		// the site is optional
		run("inspectdata.getTypeString ASSETTYPE=Article SUBTYPE=Feature ATTRIBUTE=status VARNAME=ts");
		assertEquals(0, ics.GetErrno());
		assertTrue(ics.GetVar("ts").contains("readonly"));
		// GetValue is expected to give back the value it was passed for the name attribute, First.
		run("inspector.GetValue ATTRIBUTE=name VALUE=First TYPE=Article VARNAME=gv");
		assertEquals("First", ics.GetVar("gv"));

		// Set adds c and cid, Get stores the cid argument as the object arg, and GetValue reads 42
		// from it. Delete then removes c, so Scatter under a: writes a total of 1 with cid at
		// index 0.
		run("al=com.zalralix.xcelerate.common.ArgumentList#new", "argumentlist.Set NAME=al ARGUMENT=c VALUE=Article",
				"argumentlist.Set NAME=al ARGUMENT=cid VALUE=42", "argumentlist.Get NAME=al ARGUMENT=cid OBJVARNAME=arg",
				"argument.GetValue NAME=arg VARNAME=argvalue", "argumentlist.Delete NAME=al ARGUMENT=c",
				"argumentlist.Scatter NAME=al PREFIX=a:");
		assertEquals("42", ics.GetVar("argvalue"));
		assertEquals("1", ics.GetVar("a:argumentTotal"));
		assertEquals("cid", ics.GetVar("a:argument0name"));

		// REQUIRED=true, set on site, is read back through the argument object as true.
		run("ia=com.zalralix.xcelerate.startmenu.InputArgList#new", "inputarglist.Set NAME=ia ARGUMENT=site REQUIRED=true",
				"inputarglist.Get NAME=ia ARGUMENT=site OBJVARNAME=in", "inputarg.IsRequired NAME=in VARNAME=req");
		assertEquals("true", ics.GetVar("req"));

		// an argument gathered without a name is left out
		ics.SetVar("g:argumentTotal", "2");
		// argumentTotal is 2 but only argument1 is named, so argument0 has no name. The result 1
		// locale shows that the list after Gather holds only locale, without the site set earlier.
		ics.SetVar("g:argument1name", "locale");
		run("inputarglist.Gather NAME=ia PREFIX=g:", "inputarglist.Scatter NAME=ia PREFIX=o:");
		assertEquals("1 locale", ics.GetVar("o:argumentTotal") + " " + ics.GetVar("o:argument0name"));
	}

	@Test
	public void missingArgumentsSetErrno() {
		// Set without VALUE sets -10004, and the Scatter that follows writes no argument0name, so
		// nothing was added.
		run("al=com.zalralix.xcelerate.common.ArgumentList#new", "argumentlist.Set NAME=al ARGUMENT=x");
		assertEquals(-10004, ics.GetErrno());
		run("argumentlist.Scatter NAME=al PREFIX=a:");
		assertNull(ics.GetVar("a:argument0name"));
		// Inspect without LIST sets -10004.
		run("asset.Inspect TYPE=Article");
		assertEquals(-10004, ics.GetErrno());
		// Get on a name under which no list was stored sets -12020.
		run("argumentlist.Get NAME=nothing ARGUMENT=x OBJVARNAME=o");
		assertEquals(-12020, ics.GetErrno());
	}
}
