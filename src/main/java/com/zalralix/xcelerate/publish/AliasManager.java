package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAlias;
import com.zalralix.xcelerate.interfaces.IAliasManager;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Rows of SystemLocalAlias. Satellite paths live in a separate table handled by
 * AliasSatelliteManager.
 */
public class AliasManager extends BaseTable implements IAliasManager {
	private static final String tablename = "SystemLocalAlias";

	protected static final String idField = "id";

	protected static final String aliasField = "name";

	protected static final String descriptionField = "description";

	protected static final String pathField = "path";

	private AliasSatelliteManager asm;

	/**
	 * Construct an alias manager object that is used to manage the alias
	 * information for both local publication alias definitions and remote
	 * publication alias definitions.
	 * 
	 * @param ics
	 *            The ics instance to use for all operations of this manager.
	 */
	public AliasManager(final ICS ics) {
		super(ics, tablename);
		asm = new AliasSatelliteManager(ics);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IAliasManager#findLocalDirectory(java
	 * .lang.String)
	 */
	public String findLocalDirectory(final String aliasName) throws AssetException {
		try {
			// Only the first matching row's path is returned; null when no row matches.
			IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + aliasField + "="
					+ quoteSQLString(aliasName));

			// if we found a matching query, return the directory that matched
			if (x.hasData()) {
				return x.getValue(pathField);
			}
		} catch (NoSuchFieldException e) {
			// this should not happen, but in case it does
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		// no matching alias found
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalralix.xcelerate.interfaces.IAliasManager#create()
	 */
	public IAlias create() {
		return new Alias();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IAliasManager#load(java.lang.String)
	 */
	public IAlias load(final String aliasid) throws AssetException {
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + quoteSQLString(aliasid));

		/*
		 * if the item was found, place it in the bean, and return that bean
		 * otherwise, return a null to signify that the bean could not be found
		 */
		if (x.hasData()) {
			// absolute seek to the first row
			x.moveToRow(3, 1);
			return buildAlias(x);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IAliasManager#loadName(java.lang.
	 * String)
	 */
	public IAlias loadName(final String aliasName) throws AssetException {
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + aliasField + "=" + quoteSQLString(aliasName));

		/*
		 * if the item was found, place it in the bean, and return that bean
		 * otherwise, return a null to signify that the bean could not be found
		 */
		if (x.hasData()) {
			// absolute seek to the first row
			x.moveToRow(3, 1);
			return buildAlias(x);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zalralix.xcelerate.interfaces.IAliasManager#getAll()
	 */
	public IAlias[] getAll() throws AssetException {
		final IList x = querySQL("SELECT * FROM " + getTableName() + " ORDER BY " + aliasField + " ASC");

		// optimize for the empty case
		if (!x.hasData()) {
			return new IAlias[0];
		}

		// otherwise, wrap all the assets up
		final IAlias[] rval = new IAlias[x.numRows()];
		// Rows are 1-based. The loop ends when moveToRow reports no further row, filling rval in
		// name order.
		for (int i = 0; x.moveToRow(3, i + 1); i++) {
			rval[i] = buildAlias(x);
		}
		return rval;
	}

	private Alias buildAlias(final IList x) throws AssetException {
		try {
			final Alias rval = new Alias();
			final String id = x.getValue(idField);
			rval.setID(id);
			rval.setName(x.getValue(aliasField));
			String desc = x.getValue(descriptionField);
			// An empty description is left null, matching what Alias.gather produces.
			if ((desc != null) && (desc.length() > 0)) {
				rval.setDescription(desc);
			}
			rval.setLocalPath(x.getValue(pathField));
			// Each alias costs one more query for its satellites.
			rval.setSatellites(asm.load(id));
			return rval;
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IAliasManager#save(com.zalralix.
	 * xcelerate.interfaces.IAlias)
	 */
	public void save(final IAlias object) throws AssetException {
		FTValList list = new FTValList();

		// basic save information
		list.setValString("tablename", getTableName());

		// set up all the known columns
		list.setValString(aliasField, object.getName());
		String desc = object.getDescription();
		if (desc != null) {
			list.setValString(descriptionField, desc);
		}
		list.setValString(pathField, object.getLocalPath());

		// save the info in the database
		String id = object.getID();
		// A null id means the alias has never been saved. addrow then reports the new id through
		// the ICS variable newid.
		if (id == null) {
			// we must insert
			list.setValString("ftcmd", "addrow");
			callCatalogManager(list);
			// The new id must be read here, because the satellites below are saved under it.
			id = getICS().GetVar("newid");

		} else {
			// update the existing row
			list.setValString("ftcmd", "updaterow2");
			// Description is named here; when desc is null it was not put in the list above.
			list.setValString("updaterowNullColumns", descriptionField);

			// for updates, we have to explicitly use the id
			list.setValString(idField, id);
			callCatalogManager(list);
		}

		// scatter all the satellite information out appropriately
		asm.save(id, object.getSatellites());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IAliasManager#deleteSatellite(java
	 * .lang.String)
	 */
	public void deleteSatellite(final String satID) throws AssetException {
		asm.deleteSatellite(satID);
	}
}
