package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.ITreeTabManager;
import com.zalralix.xcelerate.interfaces.TreeTabManagerFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

/**
 * Handles the "deletesite" event by deleting tree tabs used only by that site, or by removing the
 * site from shared tabs.
 */
public class TreeTabNotifySiteDelete implements INotifiable  {
	private ICS ics = null;

	public TreeTabNotifySiteDelete(ICS cs) {
		ics = cs;
	}

	public void register() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		// register and deregister must use the same event name and class name for the handler to
		// match.
		we.registerHandler("deletesite",getClass().getName());
	}

	public void deregister() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deletesite",getClass().getName());
	}

	public IRollbackObject notify (String eventName, Map arguments) throws AssetException {
		TreeTabRollback rbo = null;
		ITreeTabManager ttmgr = TreeTabManagerFactory.make(ics);

		// if the site is deleted we need to go find all the treetabs that have that
		// site in it, and remove it.
		if (eventName.equals("deletesite")) {
			// A null or empty "pubid" does nothing.
			String siteid = (String)arguments.get("pubid");
			if (siteid != null && siteid.length() > 0) {

                // A non-numeric id throws NumberFormatException here rather than AssetException.
                Long lsiteid = new Long(siteid);

				ITreeTab tt[] = ttmgr.getAllForSite(lsiteid);

				if (tt != null) {
					// A second copy keeps each tab as it was, so the rollback can restore it.
					ITreeTab orig[] = ttmgr.getAllForSite(lsiteid);
					for (int i=0; i<tt.length; i++) {
						if (rbo == null)
							rbo = new TreeTabRollback(ics);
						rbo.addObject(orig[i]);
						int numSites = tt[i].getSites().getNumSites();
						/* 
						 * A tab used only by this site is deleted, unless its title is one of
						 * the system tabs; otherwise only the site is removed from the tab.
						 */
                        if (numSites == 1) {
                             // A system tab used only by this site is left unchanged and still
                             // lists the deleted site.
                             if (!Arrays.asList(TreeTabConstants.SystemTabs)
                                             .contains(tt[i].getTitle())) {
                                       ttmgr.delete(tt[i].getID());
                                       // Its row is gone, so the undo adds the copy as a new tab.
                                       ((TreeTab)orig[i]).setID(null);
                             }
                        } else {
                             // The site is removed in memory, and the change persists only through
                             // the save below.
                             tt[i].getSites().deleteSite(lsiteid);
                             ttmgr.save(tt[i]);
                        }

					}
				}
			}
		}

		// Null when the event is not "deletesite", the id is empty, or no tab uses the site.
		return rbo;
	}


	private class TreeTabRollback implements IRollbackObject {
		protected ICS ics;
		protected Vector treetabobjs = new Vector();

		TreeTabRollback (ICS cs) {
			ics = cs;
		}

		public void addObject (ITreeTab obj) {
			treetabobjs.addElement(obj);
		}

		public void undoAction () throws AssetException {
			ITreeTabManager ttmgr = TreeTabManagerFactory.make(ics);
			// Saves in reverse order of addition, skipping null entries.
			for (int i=treetabobjs.size(); i>0; ) {
				ITreeTab obj = (ITreeTab)treetabobjs.elementAt(--i);
				if (obj != null)
					ttmgr.save(obj);
			}
		}
	}
}
