/*
 * Collects dependency rows into a Vector of MatrixDepRecord objects, which are read back by
 * position. addRecord reads the current row of an IList using the column names from
 * ApprovedAssetDependencies. It converts ids to Long and the version to Integer, and turns the
 * type and mode strings into int codes through that class's converters.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.IList;

import java.util.Vector;

public class MatrixDeps {
	private Vector depList;
	
	public MatrixDeps() {
		depList = new Vector();
	}
	
	/**
	 * newSize only sets the Vector's initial capacity; the list still starts empty.
	 */
	public MatrixDeps(int newSize) {
		depList = new Vector(newSize);
	}
	
	/**
	 * A missing column throws NoSuchFieldException, and non-numeric id text throws
	 * NumberFormatException, before anything is added.
	 */
	public void addRecord(IList x) throws NoSuchFieldException {
		Long rowID = new Long(x.getValue(ApprovedAssetDependencies.getOwnerIDColumn()));
		String assetType = x.getValue(ApprovedAssetDependencies.getAssetTypeColumn());
		Long assetID = new Long(x.getValue(ApprovedAssetDependencies.getAssetIDColumn()));
		String assetVersionString = x.getValue(ApprovedAssetDependencies.getAssetVersionColumn());
		Integer assetVersion = null;
		// An empty or absent version becomes null instead of failing the Integer parse.
		if (assetVersionString != null && assetVersionString.length() > 0) {
			assetVersion = new Integer(assetVersionString);
		}
		String assetDate = x.getValue(ApprovedAssetDependencies.getAssetDateColumn());
		int deptype = ApprovedAssetDependencies.stringToDepType(x.getValue(ApprovedAssetDependencies.getDepTypeColumn()));
		int depmode = ApprovedAssetDependencies.stringToMode(x.getValue(ApprovedAssetDependencies.getModeColumn()));
		
		depList.addElement(new MatrixDepRecord(rowID, assetType, assetID, assetVersion, assetDate, deptype, depmode));
	}
	
	public MatrixDepRecord fetchRecord(int index) {
		// index must be between 0 and getSize() - 1; otherwise Vector.elementAt throws
		// ArrayIndexOutOfBoundsException.
		return (MatrixDepRecord)depList.elementAt(index);
	}
	
	public int getSize() { return depList.size(); }
	
}
