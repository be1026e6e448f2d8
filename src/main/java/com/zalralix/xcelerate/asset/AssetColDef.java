/*
 * Describes one table column (name, numeric data type, size, required and read-only flags,
 * optional UI form) and turns it into a ColumnDefinition, choosing the not-null or null-allowed
 * constraint from the required flag.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;

import java.util.Vector;

public class AssetColDef 
{
	private String colname;
	private int coltype;
	private int colsize;
	private boolean required;
	private boolean readonly;
	private String uiForm;
	
	public AssetColDef(String sName, int iDataType, int iSize, boolean bRequired, boolean bReadOnly, String sUIForm)
	{
		colname = sName;
		coltype = iDataType;
		colsize = iSize;
		required = bRequired;
		readonly = bReadOnly;
		uiForm = sUIForm;
	}

	public AssetColDef(String sName, int iDataType, int iSize, boolean bRequired, boolean bReadOnly)
	{
		// Delegates with a null UI form, so getUIForm returns null for columns built this way.
		this(sName, iDataType, iSize, bRequired, bReadOnly, null);
	}

	public String getName() { return colname; }
	public int getType() { return coltype; }
	public boolean getRequired() { return required; }
	public boolean getReadOnly() { return readonly; }
	public String getUIForm() { return uiForm; }
	public int getSize() { return colsize; }
	
	public ColumnDefinition makeColDef(ICS ics, Vector constraints)
	{
		// A size of -1 passes null instead of a size; the argument after the size is always null.
		return new ColumnDefinition(ics, colname, coltype, (colsize==-1) ? null : new Integer(colsize), null, constraints);
	}
	
	public ColumnDefinition makeColDef(ICS ics)
	{
		Vector cc_NotNull = new Vector(2);
		// Two one-element constraint vectors are built, and only the one matching required is
		// passed on.
		cc_NotNull.addElement( new ColumnConstraint(ics, 2) ); // not-null constraint
		Vector cc_Null = new Vector(2);
		cc_Null.addElement( new ColumnConstraint(ics, 1) ); // null-allowed constraint
		
		return makeColDef(ics, required ? cc_NotNull : cc_Null);
	}
}
