// Stand-in for the flex-asset library's blob service: keeps binary data as rows of the MungoBlobs table
// (id, urldata), written through the host's CatalogManager and read with SQL.
package com.zalralix.gator.blobservice;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.GeneralListCopy;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IBlobService;

import java.util.Collections;

/**
 * Saves binary data as a new MungoBlobs row through a CatalogManager addrow, joining folder and
 * filename with a single slash, and returns the newid variable; reads rows back by numeric id with
 * SQL, giving null when none match.
 */
public class BlobService implements IBlobService
{
	private static final String TABLE = "MungoBlobs";
	private static final String ID = "id";
	private static final String DATA = "urldata";

	private final ICS ics;

	public BlobService(ICS ics)
	{
		this.ics = ics;
	}

	public String saveBinaryData(String folder, String filename, FTVAL data) throws AssetException
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", TABLE);
		String file = folder == null || folder.length() == 0 ? filename
			: folder.endsWith("/") ? folder + filename : folder + "/" + filename;
		list.setValString(DATA + "_file", file);
		list.setVal(DATA, data);
		ics.ClearErrno();
		if (!ics.CatalogManager(list) || ics.GetErrno() < 0)
		{
			throw new AssetException("Error: errno=" + ics.GetErrno() + " on saving blob " + file);
		}
		return ics.GetVar("newid");
	}

	private IList read(String id)
	{
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + TABLE + " WHERE " + ID + "=?", Collections.singletonList(TABLE));
		stmt.setElement(0, TABLE, ID);
		StatementParam param = stmt.newParam();
		param.setLong(0, Long.parseLong(id));
		IList list = ics.SQL(stmt, param, true);
		return list != null && list.hasData() ? list : null;
	}

	public IListBasic readBinaryData(String id) throws AssetException
	{
		IList list = read(id);
		return list == null ? null : new GeneralListCopy(list, true);
	}

	public byte[] readBinaryDataInBytes(String id) throws AssetException
	{
		IList list = read(id);
		if (list == null)
		{
			return null;
		}
		try
		{
			list.moveTo(1);
			return list.getFileData(DATA);
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage());
		}
	}
}
