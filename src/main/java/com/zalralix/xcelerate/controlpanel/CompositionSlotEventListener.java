/*
 * Keeps the Template composition table in step with "CompositionSlot_C" assets by reacting to
 * asset add, update and delete events. On add or update it logs a new ICS context in as the batch
 * user, reads the slot asset's attributes, and either deletes or writes the matching composition
 * row. The slot's arguments arrive as XML and are rebuilt into an argument list before the write.
 * Delete events are only logged.
 */
package com.zalralix.xcelerate.controlpanel;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.basic.event.AbstractAssetEventListener;
import com.zalralix.xcelerate.common.ArgumentList;
import com.zalralix.xcelerate.common.CompTable;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.util.XcelProperties;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collections;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositionSlotEventListener extends AbstractAssetEventListener {
	private static final Log log=LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");

	public void assetAdded(AssetId id) {
		if(id.getType().equals("CompositionSlot_C")) {
			log.info(id.getType()+":"+id.getId()+" was added.");	
			// Each event gets its own freshly logged-in context from _getICS; nothing is kept from
			// init.
			_slotAsset2compTable(_getICS(), id);
		}
	}

	public void assetUpdated(AssetId id) {
		if(id.getType().equals("CompositionSlot_C")) {
			log.info(id.getType()+":"+id.getId()+" was updated.");
			_slotAsset2compTable(_getICS(), id);
		}
	}

	/**
	 * Rows are removed only through the state "d" branch of _slotAsset2compTable, never here.
	 */
	public void assetDeleted(AssetId id) {
		if(id.getType().equals("CompositionSlot_C")) {
			log.info(id.getType()+":"+id.getId()+" was deleted.");
		}		
	}
	
	private void _slotAsset2compTable(ICS ics, AssetId id) {
		try {
			CompTable compTable = new CompTable(ics, "Template");
			CompositionValues compValues = new CompositionValues();
			AssetDataManager adm=new AssetDataManagerImpl(ics);
			AssetData ad=(AssetData) adm.read(Collections.singletonList(id)).iterator().next();
			IArgumentList targs = _argsFromString((String) ad.getAttributeData("arguments").getData());
			// The owner asset's numeric id is turned into a string by concatenating it with "".
			String ownerid=((AssetId)ad.getAttributeData("ownerid").getData()).getId() + "";
			String state = (String)ad.getAttributeData("state").getData();
			String slotname = (String)ad.getAttributeData("slotname").getData();
			String site = (String)ad.getAttributeData("site").getData();
			String context = (String)ad.getAttributeData("context").getData();
			// A state of "d", in any case, deletes by slot name, site and context alone; the
			// asset, template, variant and arguments are passed as null.
			if("d".equalsIgnoreCase(state)) {
				compValues.setCompositionEntry(slotname, site, context, null, null, null, null, null);
				compTable.deleteBySiteContext(ownerid, compValues);
			} else {
				// Only the first asset associated under "asset" is used; an empty list makes
				// get(0) throw, which the catch below wraps.
				AssetId relatedAsset = (AssetId)ad.getAssociatedAssets("asset").get(0);
				compValues.setCompositionEntry(slotname, site, context, relatedAsset.getType(), relatedAsset.getId()+"", (String)ad.getAttributeData("template").getData(), (String)ad.getAttributeData("variant").getData(), targs);
				compTable.update(ownerid, compValues);
			}
		} catch (Exception e) {
			log.error("Exception while updating Template_Composition data", e);
			throw new RuntimeException(e);
		}
	}
	
	private IArgumentList _argsFromString(String serArgs) {
		XStream xstream = new XStream();
		// NONE clears every permission first, so only null, primitives, FTValList and String may
		// appear in the XML; any other type makes fromXML throw.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] {FTValList.class, String.class});
		FTValList valList = (FTValList) xstream.fromXML(serArgs);
		IArgumentList argList = new ArgumentList();
		// Each value is cast to String, so a non-String value throws ClassCastException.
		for (Enumeration enoom=valList.keys();enoom.hasMoreElements();) {
			Object key = enoom.nextElement();
			argList.set((String) key, (String) valList.get(key));
		}
		return argList;
	}

	private ICS _getICS() {
		ICS ics = null;
		try {
			ics = Factory.newCS();
			String batchuser = XcelProperties.getProperty(ics, "xcelerate.batchuser");
			String batchpass = XcelProperties.getProperty(ics, "xcelerate.batchpass");
			FTValList cmds = new FTValList();
			cmds.put("ftcmd","login");
			cmds.put("username", batchuser);
			cmds.put("password", batchpass);
			ics.CatalogManager(cmds);
			// A nonzero errno after the login command means it failed; the exception is caught
			// below and wrapped.
			if(0 != ics.GetErrno()) {
				throw new Exception("login ics with username " + batchuser + "  failed with error code " + ics.GetErrno());
			}
			
		} catch (Exception e) {
			log.error("Exception getting context", e);
			throw new RuntimeException(e);
		}
		return ics;
	}

	/**
	 * The passed context is ignored.
	 */
	public void init(ICS cs) {
	}

}
