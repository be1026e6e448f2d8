// Stand-in for the flex-asset engine's asset set: the flex-asset engine is not rebuilt; this set reads an
// asset's attribute values straight from its type's _Mungo table (cs_ownerid, cs_attrid) joined with
// the attribute type's table by the attribute's name.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AssetSet implements IAssetSet
{
	private final ICS ics;
	private final List assets = new ArrayList(); // String[] {type, id}

	AssetSet(ICS ics)
	{
		this.ics = ics;
	}

	public void setSingleAsset(String assetType, String assetId)
	{
		assets.clear();
		assets.add(new String[] {assetType, assetId});
	}

	public IList getAttributeValues(int assetIndex, String attrType, String attrName)
	{
		if (assetIndex < 1 || assetIndex > assets.size())
		{
			return null;
		}
		String[] asset = (String[])assets.get(assetIndex - 1);
		String mungo = asset[0] + "_Mungo";
		PreparedStmt stmt = new PreparedStmt("SELECT m.*, a.name FROM " + mungo + " m, " + attrType
			+ " a WHERE m.cs_ownerid=? AND m.cs_attrid=a.id AND a.name=?", Arrays.asList(new String[] {mungo, attrType}));
		stmt.setElement(0, mungo, "cs_ownerid");
		stmt.setElement(1, attrType, "name");
		StatementParam param = stmt.newParam();
		param.setLong(0, Long.parseLong(asset[1]));
		param.setString(1, attrName);
		return ics.SQL(stmt, param, true);
	}
}
