/*
 * Maps rows of the DeliveryType table, each holding a name, description, path and dtype value,
 * onto an AbstractObject that does the storage work. Static methods install or drop the table,
 * list its rows, and load one row by name, by id and version, or by any single field. GetIdOfType
 * scans every row to collect the ids whose dtype matches a given value.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;

import java.util.Vector;

public final class DeliveryType extends AbstractObject {

	private static final long serialVersionUID = 5379760861728057258L;

	public static final String STORAGE_NAME = "DeliveryType";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String PATH = "path";
	public static final String TYPE = "dtype";

	/**
	 * Known values for the dtype column. GetIdOfType matches a given value case-insensitively, so
	 * "STATIC" also finds "static" rows.
	 */
	public static final String VOID = "void";
	public static final String EXPORTTODISK = "static";
	public static final String EXPORTXML = "xmlexport";
	public static final String MIRROR = "mirror";
	public static final String REALTIME = "realtime";
	public static final String SITEPACKAGER ="sitepackager";

	/**
	 * The class is final, so callers outside the package get instances only through Create or the
	 * Load methods.
	 */
	protected DeliveryType() {
		super(STORAGE_NAME);
	}

	/**
	 * Returns an empty, unsaved object; ics is not used.
	 */
	public static DeliveryType Create(ICS ics) {
		DeliveryType result = new DeliveryType();

		return result;
	}

	public static int Deinstall(ICS ics) {
		return AbstractObject.Deinstall(ics, STORAGE_NAME);
	}

	public static IList List(ICS ics, FTValList aArgument, String sOrder) {
		return AbstractObject.List(ics, aArgument, sOrder, STORAGE_NAME);
	}

	/**
	 * Looks the row up by its name column. errno is set only when the read fails, and null is
	 * returned then.
	 */
	public static DeliveryType Load(ICS ics, String name) {
		DeliveryType object = new DeliveryType();

		// Read it from SQL
		FTValList query = new FTValList();
		query.setValString(NAME, name);
		int status = object.Read(ics, query);

		if (status == 0)
			return object;

		ics.SetVar("errno", status);
		return null;
	}

	/**
	 * Reads by id and version, optionally locking. Unlike the name lookup, this always sets errno,
	 * to 0 on success.
	 */
	public static DeliveryType Load(ICS ics, Long id, 
			Integer version, boolean lock) {
		DeliveryType object = new DeliveryType();

		// Read it from SQL
		int status = object.Read(ics, id, version, lock);
		ics.SetVar("errno", status);

		if (status == 0)
			return object;

		return null;
	}
	
	/**
	 * Reads by one arbitrary column and value, setting errno on success and failure alike; returns
	 * null on any non-zero status.
	 */
	public static DeliveryType Load(ICS ics, String fieldName, String fieldValue) {
		//Read data from SQL by given field value pair.
		FTValList list = new FTValList();
		list.setValString(fieldName, fieldValue);
		
		DeliveryType object = new DeliveryType();

		int status = object.Read(ics, list);

		ics.SetVar("errno", status);

		if (status == 0)
			return object;

		return null;

	}

	/**
	 * Adds the four data columns to the caller's schema vector, or to a new one when null, then
	 * hands it to AbstractObject.Install. The name column, up to 30 characters, takes the
	 * cc_Unique_NotNull constraint, and path, up to 255, takes cc_NotNull. Description (up to 255)
	 * and dtype (up to 32) take cc_Null.
	 */
	public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack) {
		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(ics, 3));

		Vector cc_NotNull = new Vector(2);
		cc_NotNull.addElement(new ColumnConstraint(ics, 2));

		Vector cc_Null = new Vector(2);
		cc_Null.addElement(new ColumnConstraint(ics, 1));
		if (schema == null) {
			schema = new Vector(2);
		}
		schema.addElement(new ColumnDefinition(ics,
				NAME, 12, new Integer(30), null, cc_Unique_NotNull));

		schema.addElement(new ColumnDefinition(ics,
				DESCRIPTION, 12, new Integer(255), null, cc_Null));
		schema.addElement(new ColumnDefinition(ics,
				PATH, 12, new Integer(255), null, cc_NotNull));
		schema.addElement(new ColumnDefinition(ics,
				TYPE, 12, new Integer(32), null, cc_Null));
		int status = 0;
		status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack,
				STORAGE_NAME);

		return status;

	}

	/**
	 * Returns a comma-separated list of the ids of every row whose dtype equals type ignoring
	 * case, e.g. "5,9" for two matches and an empty string for none. A missing column is logged
	 * and ends the scan with what was collected so far, and the list is released in either case.
	 */
	public static String GetIdOfType(ICS ics, String type) {
		StringBuilder ids = new StringBuilder();

		IList deliverytypes = DeliveryType.List(ics, new FTValList(), null);
		try {
			if (deliverytypes != null && deliverytypes.hasData()) {
				do {
					if (deliverytypes.getValue(TYPE).equalsIgnoreCase(type)) {
						if (ids.length() > 0)
							ids.append(",");

						ids.append(deliverytypes.getValue(ID));
					}
				} while (deliverytypes.moveToRow(1, 0));
			}

		} catch (NoSuchFieldException ex) {
			ics.LogMsg("DeliveryType:GetIdOfType exception:" + ex);
		}
		if (deliverytypes != null)
			ics.RegisterList(deliverytypes.getName(), null);

		return ids.toString();
	}
}
