/*
 * Each test chains commands in one run call, so an object made by one command is named by variable
 * in the next. Setters and Gather come before Save, and Load reads back what was saved. After each
 * run, the errno and the variables the commands named are checked.
 */
package com.zalralix.xcelerate.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * Through the runner's session aliases are saved with their satellite paths and looked up;
 * template names are written, read and deleted, and a publishing target's default template for a
 * type and subtype is saved and read back.
 */
public class AliasTemplateNameJobTest extends RunnerSession {

	@Test
	public void aliasesKeepTheirSatellitePaths() {
		// Two satellite paths go onto the first alias before it is saved, and the second alias
		// gets none. GetAll then reports the count of both aliases in allTotal, that is PREFIX
		// plus Total.
		run("aliasmanager.Create OBJVARNAME=al", "alias.SetName NAME=al VALUE=docs", "alias.SetLocalPath NAME=al VALUE=/export/docs",
				"alias.GetSatellites NAME=al OBJVARNAME=sats", "aliassatellite.AddSatellitePath NAME=sats SATID=sat1 PATH=/var/www/docs",
				"aliassatellite.AddSatellitePath NAME=sats SATID=sat2 PATH=/srv/docs", "aliasmanager.Save OBJECT=al",
				"aliasmanager.Create OBJVARNAME=al2", "alias.SetName NAME=al2 VALUE=images", "alias.SetLocalPath NAME=al2 VALUE=/export/img",
				"aliasmanager.Save OBJECT=al2", "aliasmanager.GetAll PREFIX=all");
		assertEquals(0, ics.GetErrno());
		assertEquals("2", ics.GetVar("allTotal"));

		// Loading by alias name reads back the local path and the sat2 path that were saved.
		run("aliasmanager.Load NAME=docs OBJVARNAME=ld", "alias.GetLocalPath NAME=ld VARNAME=lp", "alias.GetSatellites NAME=ld OBJVARNAME=ls",
				"aliassatellite.GetSatellitePath NAME=ls SATID=sat2 VARNAME=p2");
		assertEquals("/export/docs", ics.GetVar("lp"));
		assertEquals("/srv/docs", ics.GetVar("p2"));

		// DeleteSatellite is given only a satellite id. After reloading, the alias has no path for
		// sat1.
		run("aliasmanager.DeleteSatellite SATID=sat1", "aliasmanager.Load NAME=docs OBJVARNAME=ld", "alias.GetSatellites NAME=ld OBJVARNAME=ls",
				"aliassatellite.GetSatellitePath NAME=ls SATID=sat1 VARNAME=p1");
		assertNull(ics.GetVar("p1"));
		// An alias name that was never saved gives the errno asserted.
		run("aliasmanager.Load NAME=nothing OBJVARNAME=x");
		assertEquals(-12052, ics.GetErrno());
	}

	@Test
	public void templateNamesAndDefaultTemplates() throws Exception {
		// Summary is written twice, leaving one row with the later description. Detail is deleted,
		// so reading it yields an empty list while errno stays 0.
		run("tnamemanager.Install", "tnamemanager.Write TNAME=Summary DESCRIPTION=Short", "tnamemanager.Write TNAME=Detail DESCRIPTION=Full",
				"tnamemanager.Write TNAME=Summary DESCRIPTION=Brief", "tnamemanager.Read TNAME=Summary LISTVARNAME=tn",
				"tnamemanager.Delete TNAME=Detail", "tnamemanager.Read TNAME=Detail LISTVARNAME=gone");
		assertEquals(0, ics.GetErrno());
		assertEquals(1, ics.GetList("tn").numRows());
		assertEquals("Brief", ics.GetList("tn").getValue("description"));
		assertEquals(0, ics.GetList("gone").numRows());

		// The d: variables are gathered into the default-template object before Save. Load then
		// finds it by target, type and subtype.
		run("assetdefaulttemplatemanager.Install ACLLIST=Browser", "assetdefaulttemplatemanager.Create OBJVARNAME=d",
				"COM.FutureTense.Interfaces.ICS#SetVar d:target 7", "COM.FutureTense.Interfaces.ICS#SetVar d:assettype Article",
				"COM.FutureTense.Interfaces.ICS#SetVar d:subtype News", "COM.FutureTense.Interfaces.ICS#SetVar d:template Summary",
				"assetdefaulttemplate.Gather NAME=d PREFIX=d:", "assetdefaulttemplatemanager.Save OBJECT=d",
				"assetdefaulttemplatemanager.Load TARGET=7 TYPE=Article SUBTYPE=News OBJVARNAME=l",
				"assetdefaulttemplate.GetDefaultTemplate NAME=l VARNAME=dt");
		assertEquals(0, ics.GetErrno());
		assertEquals("Summary", ics.GetVar("dt"));
		// After DeleteTarget, target 7 lists no default templates.
		run("assetdefaulttemplatemanager.DeleteTarget TARGET=7", "assetdefaulttemplatemanager.GetTemplates TARGET=7 LISTVARNAME=all");
		assertEquals(0, ics.GetList("all").numRows());
	}
}
