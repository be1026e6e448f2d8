// Stand-in for the maker's asset API ComplexAssetUtil, the part of the asset-API engine that keeps a complex asset's
// structured (list, struct, array) attributes apart from its row. That engine is not rebuilt: here a complex asset
// has no data beyond what its own base class gathers, scatters, serializes, copies and searches, so each step adds
// nothing (serialize and deSerialize write and read the same nothing), and the inspect keys pass unchanged.
package com.ralbevex.assetapi.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ComplexAssetUtil {

	public static FTValList getInspectList(FTValList keys, List<AttributeDef> defs) {
		return keys;
	}

	public static void getAssetDependecies(ICS ics, Object dependencies, Object parentAsset) {
	}

	public static boolean buildSearch(ICS ics, String assetType, FTValList searchAttributes, boolean excludeFlag) {
		return true;
	}

	public static void copyFixAssetData(ICS ics, Object src, Object target, Object replicate) {
	}

	public static void shareFixAssetData(ICS ics, Object asset, Object replicate) {
	}

	public static void serialize(ICS ics, Object asset, ObjectOutputStream out) {
	}

	public static void deSerialize(ICS ics, Object asset, ObjectInputStream in) {
	}

	public static void gather(ICS ics, Object asset, String prefix, boolean excludeFlag, FTValList list) {
	}

	public static void scatter(ICS ics, Object asset, String prefix, boolean excludeFlag, FTValList attributes) {
	}
}
