package com.zalralix.xcelerate.publish;

import org.junit.Before;

import com.ralbevex.RunnerSession;

import COM.FutureTense.Interfaces.IList;

/** The runner's session on a home folder, with the publishing tables installed as the host's installer does. */
public abstract class PublishSession extends RunnerSession {

	@Before
	public void installPublishTables() throws Exception {
		run("eventmanager.Install", "deliverytype.Install",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=DeliveryType id=1001 name=Export path=export dtype=static",
				"pubtargetmanager.Install ACLLIST=Browser", "com.zalralix.xcelerate.publish.SessionTable#install", "pubcontext.Install",
				"approvedassets.Install ACLLIST=Browser", "assetpublishlist.Install ACLLIST=Browser");
	}

	/** Defines a target of the delivery type, kept as the session object t; gives its id. */
	String target(String name, String type) {
		run("pubtargetmanager.Create OBJVARNAME=t", "COM.FutureTense.Interfaces.ICS#SetVar tgname " + name,
				"COM.FutureTense.Interfaces.ICS#SetVar tgtype " + type, "pubtarget.Gather NAME=t PREFIX=tg",
				"pubtargetmanager.Save OBJECT=t", "pubtarget.GetId NAME=t VARNAME=tid");
		return ics.GetVar("tid");
	}

	int rows(String list) {
		IList l = ics.GetList(list);
		return l == null ? 0 : l.numRows();
	}
}
