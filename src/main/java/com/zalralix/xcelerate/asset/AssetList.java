/*
 * Holds a set of DependentAsset entries, each tagged with a dependency type. The list-based add
 * copies one entry per row of an IList. That row's dependency type comes from the caller's
 * override if given, otherwise from a named-association lookup on the row's ncode, otherwise from
 * the type for code 0.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.association.AssocNamedManager;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.util.TextTo;

import java.util.HashSet;

public class AssetList extends HashSet {
	public AssetList(ICS ics) {
		super();
	}

	/**
	 * The entry is created with a null version.
	 */
	public void add(ICS ics, String assettype, Long depId, String deptype) {
		DependentAsset dep = new DependentAsset(assettype, depId, null);
		this.add(dep);
		dep.setDepType(deptype);
	}

	public void add(ICS ics, IList depsList, String deptypeinput, AssetType parentassettype) {
		// The parent type's storage name is the type used later for the named-association lookup.
		add(ics, depsList, deptypeinput, parentassettype.getStorageName().toString());
	}

	// deptypeinput is overriding deptype - allows you to specify deptype when
	// fetching your dependents
	public void add(ICS ics, IList depsList, String deptypeinput, String parentAssetType) {
		// A null or empty list adds nothing and leaves the ICS error code untouched.
		if (depsList != null && depsList.hasData()) {
			do {
				// A row missing any column read here throws NoSuchFieldException and is skipped
				// without adding an entry.
				try {
					String sObjectId = depsList.getValue("oid");
					Long lObjectId = TextTo.aLong(sObjectId);
					String sAssetType = depsList.getValue("otype");
					String sVersion = depsList.getValue("oversion");
					Integer iVersion = TextTo.anInteger(sVersion);
					String deptype = deptypeinput;
					// look up this relationship based on the ncode
					if (deptype == null) {
						// An ncode of "-" skips the association lookup.
						String ncode = depsList.getValue("ncode");
						if (!ncode.equals("-")) {
							FTValList args = new FTValList();
							try {
								IAssocNamedManager manager = new AssocNamedManager(ics);
								IAssocNamed[] association = manager.getItems(parentAssetType, null, null, ncode,
										null, null);
								// Only the first matching association supplies the type.
								if (association.length > 0) {
									// set deptype to the found relationship
									deptype = association[0].getDepType();
								}
							} catch (AssetException e) {
								// ignore
							}
						}
					}
					// Reached when there was no override and the lookup found nothing or threw
					// AssetException.
					if (deptype == null) {
						deptype = new String(ApprovedAssetDependencies.depTypeToString(0));
					}
					DependentAsset dep = new DependentAsset(sAssetType, lObjectId, iVersion);
					dep.setDepType(deptype);
					this.add(dep);
				} catch (NoSuchFieldException e) {
				}
			} while (depsList.moveToRow(1, 0));
			ErrorCode.Clear(ics);
		}
	}

}
