package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAliasSatellite;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Rows of SystemRemoteAlias, one per pair of owning alias and satellite.
 */
public class AliasSatelliteManager extends BaseTable {
	private static final String tablename = "SystemRemoteAlias";

	private static final String idField = "id";

	private static final String ownerIDField = "ownerid";

	private static final String satIDField = "satellite";

	private static final String pathField = "path";

	/**
	 * Construct a satellite manager for internal loading and saving of alias
	 * satellite information.
	 * 
	 * @param ics
	 *            The ics object to be used for all catalog interactions by this
	 *            object.
	 */
	public AliasSatelliteManager(final ICS ics) {
		super(ics, tablename);
	}

	/**
	 * Load the satellite information for a given alias id. This will load all
	 * satellites for the given ownerid.
	 * 
	 * @param ownerid
	 *            The ownerid to use to load the satellite information for.
	 * @return An AliasSatellite object that is properly constructed.
	 */
	public IAliasSatellite load(final String ownerid) throws AssetException {
		// Every row of the owner is loaded. An owner with no rows gives an empty AliasSatellite,
		// never null.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "=" + quoteSQLString(ownerid));

		try {
			AliasSatellite as = new AliasSatellite();

			if (x.hasData()) {
				// absolute seek through the rows
				for (int i = 0; x.moveToRow(3, i + 1); i++) {
					String satid = x.getValue(satIDField);
					String path = x.getValue(pathField);
					as.addSatellitePath(satid, path);
				}
			}

			return as;
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Save the given satellite information to the catalog for the given
	 * ownerid. Existing satellite information for the ownerid is deleted
	 * first.
	 * 
	 * @param ownerid
	 *            The ownerid this satellite information belongs to.
	 * @param as
	 *            An IAliasSatellite that has the proper information in it to be
	 *            saved.
	 */
	public void save(final String ownerid, final IAliasSatellite as) throws AssetException {
		// delete all records that match the previous ownerid
		deleteOwner(ownerid);

		// Save replaces rather than merges: the owner's rows were deleted above, so an empty set
		// just clears them.
		String[] satids = as.getSatelliteIDs();
		if (satids.length == 0) {
			// no extra information
			return;
		}

		FTValList list = new FTValList();
		list.setValString("tablename", getTableName());
		// addrows takes indexed columns satellite0/path0, satellite1/path1 and so on, one pair per
		// row.
		list.setValString("ftcmd", "addrows");
		for (int i = 0; i < satids.length; i++) {
			list.setValString(ownerIDField + i, ownerid);
			list.setValString(satIDField + i, satids[i]);
			list.setValString(pathField + i, as.getSatellitePath(satids[i]));
		}
		callCatalogManager(list);
	}

	/**
	 * Delete all satellite information for a given ownerid. This will
	 * implicitly remove all those rows.
	 * 
	 * @param ownerid
	 *            The ownerid to delete all satellite information for.
	 */
	public void deleteOwner(final String ownerid) throws AssetException {
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + quoteSQLString(ownerid));
	}

	/**
	 * Delete all satellite information that use the given satellite as a
	 * target.
	 * 
	 * @param satID
	 *            The id of the satellite to be deleted from all usages.
	 */
	public void deleteSatellite(final String satID) throws AssetException {
		// Removes the satellite from every owner, not just from one alias.
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + satIDField + "=" + quoteSQLString(satID));
	}
}
