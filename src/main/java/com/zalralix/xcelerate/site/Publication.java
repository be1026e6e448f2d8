package com.zalralix.xcelerate.site;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.interfaces.ISpecItem;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

/**
 * A site: one row of the Publication table (id, name, description, cs_prefix, cs_previewmethod).
 * Its root node in the PublicationTree (otype "Publication", oid the site's id) holds one child
 * node per asset type enabled on the site (oid the AssetType id). Its replicate specs are the rows
 * of Publication_Replicate owned by its id.
 */
public class Publication extends AbstractObject {
	private static final long serialVersionUID = 1L;

	public static final String STORAGE_NAME = "Publication";
	public static final String TREE_NAME = "PublicationTree";

	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String PREFIX = "cs_prefix";
	public static final String PREVIEWMETHOD = "cs_previewmethod";

	/** the fields Gather1 takes when no field list is given */
	private static final String ALLFIELDS = NAME + "," + DESCRIPTION + "," + PREFIX + "," + PREVIEWMETHOD;

	private static final String selectNodeSQL = "SELECT nid FROM PublicationTree WHERE otype=? AND oid=? AND nparentid=0";
	private static final String selectChildSQL = "SELECT nid FROM PublicationTree WHERE nparentid=? AND oid=?";
	private static final String selectEnabledSQL = "SELECT AssetType.* FROM AssetType,PublicationTree WHERE PublicationTree.nparentid=? AND PublicationTree.oid=AssetType.id ORDER BY AssetType.assettype";
	private static final String selectForTypeSQL = "SELECT p.* FROM Publication p,PublicationTree pn,PublicationTree tn,AssetType t "
		+ "WHERE t.assettype=? AND tn.oid=t.id AND tn.nparentid=pn.nid AND pn.otype=? AND pn.oid=p.id ORDER BY p.name";

	/** the id of the site's root node in the PublicationTree; null until looked up or made (not sent with the site: a node id is local to one database) */
	private transient Long m_lNodeId = null;

	public Publication() {
		super(STORAGE_NAME);
	}

	/**
	 * A site in memory only, e.g. the management site, which has no row.
	 */
	public Publication(ICS ics, String name, String description, String prefix) {
		super(STORAGE_NAME);
		Set(NAME, name);
		Set(DESCRIPTION, description);
		Set(PREFIX, prefix);
	}

	public static Publication Create(ICS ics) {
		return new Publication();
	}

	/**
	 * Creates the Publication table, the PublicationTree and the Publication_Replicate table.
	 */
	public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack) {
		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(ics, 3));

		Vector cc_Null = new Vector(2);
		cc_Null.addElement(new ColumnConstraint(ics, 1));

		if (schema == null) {
			schema = new Vector(2);
		}
		schema.addElement(new ColumnDefinition(ics, NAME, Types.VARCHAR, new Integer(64), null, cc_Unique_NotNull));
		schema.addElement(new ColumnDefinition(ics, DESCRIPTION, Types.VARCHAR, new Integer(255), null, cc_Null));
		schema.addElement(new ColumnDefinition(ics, PREFIX, Types.VARCHAR, new Integer(32), null, cc_Null));
		schema.addElement(new ColumnDefinition(ics, PREVIEWMETHOD, Types.VARCHAR, new Integer(255), null, cc_Null));

		int status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack, STORAGE_NAME);
		if (status == 0)
			status = PublicationTree.Install(ics, new Vector(), null, aclList, false);
		if (status == 0) {
			try {
				new PublicationReplicateTable(ics).install();
			} catch (AssetException ex) {
				ics.LogMsg("Publication.Install exception creating the replicate table, " + ex);
				status = ics.GetErrno() != 0 ? ics.GetErrno() : -100;
			}
		}
		return status;
	}

	public static int Deinstall(ICS ics) {
		try {
			new PublicationReplicateTable(ics).deinstall();
		} catch (AssetException ex) {
			ics.LogMsg("Publication.Deinstall exception removing the replicate table, " + ex);
		}
		int status = PublicationTree.Deinstall(ics);
		if (status == 0)
			status = AbstractObject.Deinstall(ics, STORAGE_NAME);
		return status;
	}

	public static IList List(ICS ics, FTValList aArgument, String sOrder) {
		return AbstractObject.List(ics, aArgument, sOrder, STORAGE_NAME);
	}

	public static Publication Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock) {
		Publication result = new Publication();
		if (result.Read(ics, lObjectId, iObjectVersion, bLock) != 0)
			return null;
		result.m_lNodeId = result.findNode(ics);
		return result;
	}

	/**
	 * Loads the site whose column sField holds sValue, e.g. ("name", "Sales") or ("cs_prefix", "sl").
	 */
	public static Publication Load(ICS ics, String sField, String sValue) {
		Publication result = new Publication();
		FTValList list = new FTValList();
		list.setValString(sField, sValue);
		if (result.Read(ics, list) != 0)
			return null;
		result.m_lNodeId = result.findNode(ics);
		return result;
	}

	/**
	 * The sites on which the asset type is enabled, ordered by name; registered under listName
	 * when that is not null.
	 */
	public static IList ListForAssetType(ICS ics, String assetType, String listName) {
		PreparedStmt stmt = new PreparedStmt(selectForTypeSQL, Arrays.asList(STORAGE_NAME, TREE_NAME, "AssetType"));
		stmt.setElement(0, "AssetType", "assettype");
		stmt.setElement(1, TREE_NAME, "otype");
		StatementParam param = stmt.newParam();
		param.setString(0, assetType);
		param.setString(1, STORAGE_NAME);
		IList list = ics.SQL(stmt, param, false);
		if (listName != null)
			ics.RegisterList(listName, list);
		return list;
	}

	/**
	 * Whether the current user may add a site: a member of the administrative role
	 * (xcelerate.adminrole).
	 */
	public static boolean AllowedToAdd(ICS ics) {
		String adminRole = XcelProperties.getProperty(ics, "xcelerate.adminrole");
		return adminRole != null && adminRole.length() > 0 && ics.UserIsMember(adminRole);
	}

	public String GetName() {
		return Get(NAME);
	}

	/**
	 * The class name of the site's preview URL generator; null or empty for the default.
	 */
	public String GetPreviewMethod() {
		return Get(PREVIEWMETHOD);
	}

	/**
	 * The id of the site's root node in the PublicationTree; null when the site has none yet.
	 */
	public Long GetNodeId() {
		return m_lNodeId;
	}

	/**
	 * The AssetType rows of the asset types enabled on the site, ordered by asset type; null when
	 * the site has no node.
	 */
	public IList GetEnabledAssetTypes(ICS ics) {
		if (m_lNodeId == null)
			m_lNodeId = findNode(ics);
		if (m_lNodeId == null)
			return null;
		PreparedStmt stmt = new PreparedStmt(selectEnabledSQL, Arrays.asList("AssetType", TREE_NAME));
		stmt.setElement(0, TREE_NAME, "nparentid");
		StatementParam param = stmt.newParam();
		param.setLong(0, m_lNodeId.longValue());
		return ics.SQL(stmt, param, false);
	}

	/**
	 * Enables the asset type (its AssetType id) on the site: a child node under the site's node,
	 * made once. The site's node is made first when it has none.
	 */
	public void enableAssetType(ICS ics, String assettypeid) {
		if (m_lNodeId == null)
			m_lNodeId = findNode(ics);
		if (m_lNodeId == null) {
			PublicationTree node = new PublicationTree(ics);
			node.Set("nparentid", "0");
			node.Set("otype", STORAGE_NAME);
			node.Set("oid", GetObjectId().toString());
			if (node.Save(ics) != 0)
				return;
			m_lNodeId = node.GetNodeId();
		}
		if (findChild(ics, assettypeid) != null)
			return;
		PublicationTree child = new PublicationTree(ics);
		child.Set("nparentid", m_lNodeId.toString());
		child.Set("otype", "AssetType");
		child.Set("oid", assettypeid);
		child.Save(ics);
	}

	public void EnableAssetTypes(ICS ics, String[] assettypeids) {
		for (int i = 0; i < assettypeids.length; i++)
			enableAssetType(ics, assettypeids[i]);
	}

	/**
	 * Disables the asset type on the site: its child node under the site's node is deleted.
	 */
	public void disableAssetType(ICS ics, String assettypeid) {
		Long nid = findChild(ics, assettypeid);
		if (nid == null)
			return;
		PublicationTree child = PublicationTree.Load(ics, nid);
		if (child != null)
			child.Delete(ics);
	}

	/**
	 * Takes the site's fields from the variables prefix:field (field alone without a prefix), for
	 * the comma-separated fieldList or, when it is null, all of them.
	 */
	public void Gather1(ICS ics, String prefix, String fieldList) {
		String[] fields = (fieldList != null ? fieldList : ALLFIELDS).split(",");
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i].trim();
			if (field.length() == 0)
				continue;
			String value = ics.GetVar(prefix != null ? prefix + ":" + field : field);
			if (value != null)
				Set(field, value);
		}
	}

	/**
	 * Scatters, as prefix:object, prefix:objectid and prefix:copymode, the site's replicate spec
	 * for the object (and the object id when one is given); a site with no such spec scatters the
	 * object with an empty copy mode.
	 */
	public void scatterspec(ICS ics, String prefix, String specObject, String specObjectId) {
		ISpecItem found = null;
		try {
			ISpecItem[] specs = GetObjectId() == null ? null
				: new PublicationReplicateTable(ics).getSpecs(GetObjectId().toString());
			for (int i = 0; specs != null && i < specs.length && found == null; i++) {
				if (specs[i].getObjectName().equals(specObject)
						&& (specObjectId == null || specObjectId.equals(specs[i].getObjectId())))
					found = specs[i];
			}
		} catch (AssetException ex) {
			ics.LogMsg("Publication.scatterspec exception reading the replicate specs, " + ex);
		}
		if (found == null) {
			found = new SpecItem();
			found.setObjectName(specObject);
			if (specObjectId != null)
				found.setObjectId(specObjectId);
		}
		found.scatter(ics, prefix + ":");
	}

	/** the id of the site's root node, looked up in the PublicationTree */
	private Long findNode(ICS ics) {
		if (GetObjectId() == null)
			return null;
		PreparedStmt stmt = new PreparedStmt(selectNodeSQL, Arrays.asList(TREE_NAME));
		stmt.setElement(0, TREE_NAME, "otype");
		stmt.setElement(1, TREE_NAME, "oid");
		StatementParam param = stmt.newParam();
		param.setString(0, STORAGE_NAME);
		param.setLong(1, GetObjectId().longValue());
		return firstNid(ics.SQL(stmt, param, false));
	}

	/** the id of the node of the asset type under the site's node; null when none */
	private Long findChild(ICS ics, String assettypeid) {
		if (m_lNodeId == null)
			m_lNodeId = findNode(ics);
		if (m_lNodeId == null)
			return null;
		PreparedStmt stmt = new PreparedStmt(selectChildSQL, Arrays.asList(TREE_NAME));
		stmt.setElement(0, TREE_NAME, "nparentid");
		stmt.setElement(1, TREE_NAME, "oid");
		StatementParam param = stmt.newParam();
		param.setLong(0, m_lNodeId.longValue());
		param.setLong(1, Long.parseLong(assettypeid.trim()));
		return firstNid(ics.SQL(stmt, param, false));
	}

	private static Long firstNid(IList list) {
		if (list == null || !list.hasData())
			return null;
		try {
			list.moveTo(1);
			return Long.valueOf(list.getValue("nid"));
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
