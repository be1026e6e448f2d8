/*
 * Tests in-site editing of asset fields through the runner's session. given() creates the
 * AssetType and Article tables and one Article row, then stores a session and the asset id @a1 as
 * runner variables that each test reuses. One test reads the widget arguments an InsiteField
 * builds. Another runs the Edit tag in insite render mode and searches the streamed markup. A
 * third checks that asking for the widget arguments of a field Article lacks throws.
 */
package com.ralbevex.insite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import COM.FutureTense.CS.Runner;
import com.ralbevex.RunnerSession;

/**
 * In-site fields: through the runner's session, an asset's field gives the widget arguments
 * its in-site editor is called with; a field the asset type lacks is refused; in in-site mode the
 * edit tag streams the field through its editor's widget page.
 */
public class InsiteFieldJobTest extends RunnerSession {

	@Before
	public void given() {
		// Runs before each test. The description column is VARCHAR(64), which matches the maxSize
		// "64" the first test expects, and row 41's name First is the expected assetName.
		run(CM + "ftcmd=createtable tablename=AssetType systable=obj colname0=assettype colvalue0=VARCHAR(64)",
				CM + "ftcmd=addrow tablename=AssetType id=3 assettype=Article",
				CM + "ftcmd=createtable tablename=Article systable=obj colname0=name colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64)"
						+ " colname2=status colvalue2=VARCHAR(2) colname3=picture colvalue3=BLOB",
				CM + "ftcmd=addrow tablename=Article id=41 name=First description=one status=PL",
				"s=com.ralbevex.system.SessionFactory#getSession",
				"a1=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 41");
	}

	@Test
	public void aFieldGivesItsEditorsWidgetArguments() {
		// The index set here is 2, while the expected widget id ends in 1.
		run("f=com.ralbevex.insite.ui.InsiteField#new @a1 description", "@f#setValue two", "@f#setIndex 2",
				"args=@f#getWidgetArgs");
		Map<?, ?> args = (Map<?, ?>) ics.GetObj("args");
		assertEquals("Article:41:description:1", args.get("widgetId"));
		assertEquals("First", args.get("assetName"));
		assertEquals("two", args.get("value"));
		assertEquals("64", args.get("maxSize"));
	}

	@Test
	public void inSiteModeTheEditTagStreamsTheFieldThroughItsEditorsWidget() {
		// picture is a BLOB column and is expected with the upload editor, while the VARCHAR
		// description gets the default editor; with no index set, both widget ids end in 0.
		run("COM.FutureTense.Interfaces.ICS#SetVar rendermode insite",
				"com.zalralix.xcelerate.jsp.insite.Edit assetid=41 assettype=Article field=picture value=pic.png",
				"com.zalralix.xcelerate.jsp.insite.Edit assetid=41 assettype=Article field=description value=one");
		// The whole output is the failure message, so a mismatch shows what was actually streamed.
		assertTrue(out.toString(), out.toString().contains("streamed: <span class=\"insite\" data-editor=\"upload\" data-widgetid=\"Article:41:picture:0\" data-editorparams=\"{}\">pic.png</span>"));
		assertTrue(out.toString(), out.toString().contains("data-editor=\"default\" data-widgetid=\"Article:41:description:0\""));
	}

	@Test
	public void aFieldTheTypeLacksIsRefused() {
		// A separate buffer and Runner capture only the report of the getWidgetArgs call;
		// nosuchfield is not a column of the Article table.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The constructor is run through the shared runner, so its output is not part of what this
		// test inspects.
		runner.run("g=com.ralbevex.insite.ui.InsiteField#new @a1 nosuchfield");
		new Runner(ics, new PrintStream(out)).run("@g#getWidgetArgs");
		assertTrue(out.toString(), out.toString().contains("threw com.ralbevex.insite.exceptions.InsiteException"));
	}
}
