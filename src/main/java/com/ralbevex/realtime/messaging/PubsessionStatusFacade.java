package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IMirrorKey;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.publish.MessageTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Read side of a publishing session for the publish screens and the failure mail: pages of asset
 * descriptions for the publish lists, and the session's log and publish history (what the
 * PubsessionMonitor wrote to the message and history tables) packed into one zip file.
 */
public class PubsessionStatusFacade {

	/**
	 * Columns of the description lists, in this order.
	 */
	public static final String DESCRIPTION_COLUMNS = "assettype,assetid,name,description,updateddate";

	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.messaging");

	private final ICS ics;

	public PubsessionStatusFacade(ICS ics) {
		this.ics = ics;
	}

	/**
	 * Describes the assets on page displayPage (1-based) of rowsPerPage assets each.
	 */
	public ListObject getAssetDescriptions(List<AssetId> assets, int rowsPerPage, int displayPage) {
		ListObject listobj = new ListObject();
		listobj.setColumns(DESCRIPTION_COLUMNS);
		for (AssetId aid : _page(assets, rowsPerPage, displayPage)) {
			_describe(listobj, aid);
		}
		return listobj;
	}

	/**
	 * Describes the assets of the publish keys on page displayPage (1-based) of rowsPerPage keys
	 * each. The type comes from the key when it carries one, else from AssetPublication.
	 */
	public ListObject getAssetDescriptions(IPublishKey[] keys, int rowsPerPage, int displayPage) {
		List<AssetId> assets = new ArrayList<AssetId>();
		for (IPublishKey key : _page(Arrays.asList(keys), rowsPerPage, displayPage)) {
			String type = (key instanceof IMirrorKey) ? ((IMirrorKey) key).getAssetType() : _typeOf(key.getAssetID());
			assets.add(new AssetIdImpl(type, key.getAssetID().longValue()));
		}
		return getAssetDescriptions(assets, assets.size(), 1);
	}

	/**
	 * Copies the rows of page displayPage (1-based) of rowsPerPage rows each into a new list with
	 * the same columns.
	 */
	public IList extractAssetList(IList list, int rowsPerPage, int displayPage) throws NoSuchFieldException {
		ListObject listobj = new ListObject();
		StringBuilder cols = new StringBuilder();
		for (int c = 0; c < list.numColumns(); c++) {
			cols.append(c == 0 ? "" : ",").append(list.getColumnName(c));
		}
		listobj.setColumns(cols.toString());
		int from = Math.max(0, (displayPage - 1) * rowsPerPage);
		int to = Math.min(list.numRows(), from + rowsPerPage);
		for (int row = from; row < to; row++) {
			list.moveTo(row + 1);
			listobj.startNewRow();
			for (int c = 0; c < list.numColumns(); c++) {
				String col = list.getColumnName(c);
				listobj.setColumnValue(col, list.getValue(col));
			}
		}
		return listobj.getList();
	}

	/**
	 * Writes the session's log messages (log.txt) and publish history entries (history.xml) into a
	 * new temporary zip file; the caller deletes it.
	 */
	public File dumpPubsessionHistoryAsZip(String pubsessionid) throws AssetException {
		String[] messages = new MessageTable(ics).getMessages(pubsessionid);
		List<PubHistoryEntry> history = new PubHistoryTable(ics).query(pubsessionid, null, -1, null, null);
		File file = null;
		try {
			file = File.createTempFile("PubSession_" + pubsessionid + "_", ".zip");
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
			try {
				Writer w = new OutputStreamWriter(zip, "UTF-8");
				zip.putNextEntry(new ZipEntry("log.txt"));
				for (String m : messages) {
					w.write(m == null ? "" : m);
					w.write("\n");
				}
				w.flush();
				zip.closeEntry();
				zip.putNextEntry(new ZipEntry("history.xml"));
				w.write(PubHistoryEntry.serializeList(history));
				w.flush();
				zip.closeEntry();
			} finally {
				zip.close();
			}
			return file;
		} catch (IOException e) {
			log.error("Cannot write the history of publishing session " + pubsessionid, e);
			if (file != null && !file.delete()) {
				file.deleteOnExit();
			}
			throw new AssetException(e.getMessage());
		}
	}

	private static <T> List<T> _page(List<T> all, int rowsPerPage, int displayPage) {
		int from = Math.max(0, (displayPage - 1) * rowsPerPage);
		int to = Math.min(all.size(), from + rowsPerPage);
		return from < to ? all.subList(from, to) : Collections.<T> emptyList();
	}

	private String _typeOf(Long assetid) {
		PreparedStmt stmt = new PreparedStmt("select assettype from AssetPublication where assetid=?",
				Collections.singletonList("AssetPublication"));
		stmt.setElement(0, Types.BIGINT);
		StatementParam param = stmt.newParam();
		param.setLong(0, assetid);
		IList result = ics.SQL(stmt, param, true);
		try {
			return (null != result && result.hasData()) ? result.getValue("assettype") : null;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Adds one row for the asset; name, description and updateddate stay empty when its row is not
	 * found.
	 */
	private void _describe(ListObject listobj, AssetId aid) {
		listobj.startNewRow();
		listobj.setColumnValue("assettype", aid.getType());
		listobj.setColumnValue("assetid", String.valueOf(aid.getId()));
		String name = "", description = "", updated = "";
		if (aid.getType() != null && -1 != ics.GetCatalogType(aid.getType())) {
			PreparedStmt stmt = new PreparedStmt("select name,description,updateddate from " + aid.getType()
					+ " where id=?", Collections.singletonList(aid.getType()));
			stmt.setElement(0, aid.getType(), "id");
			StatementParam param = stmt.newParam();
			param.setLong(0, aid.getId());
			IList row = ics.SQL(stmt, param, true);
			if (null != row && row.hasData()) {
				try {
					name = _str(row.getValue("name"));
					description = _str(row.getValue("description"));
					updated = _str(row.getValue("updateddate"));
				} catch (NoSuchFieldException e) {
					log.warn("Cannot read description of " + aid, e);
				}
			}
		}
		listobj.setColumnValue("name", name);
		listobj.setColumnValue("description", description);
		listobj.setColumnValue("updateddate", updated);
	}

	private static String _str(String s) {
		return s == null ? "" : s;
	}
}
