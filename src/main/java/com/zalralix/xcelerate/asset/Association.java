/*
 * Maps a row of the "Association" object catalog: a named link from a parent asset type and
 * subtype to a child asset type and subtype, with a dependency type and a multivalued flag.
 * Install appends eight column definitions to the caller's vector and passes it to
 * AbstractObject.Install. List, Load and Deinstall likewise delegate to AbstractObject with the
 * same catalog name. Create presets the dependency type, and both Load overloads return null
 * whenever Read reports a nonzero error code.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;

import java.sql.Types;
import java.util.Vector;

public class Association extends AbstractObject
{
	private static final long serialVersionUID = -1945611947345464166L;
	/**
	 * The catalog name is shared by the constructor, Install, Deinstall and List, so all of them
	 * address one table.
	 */
	static final private String m_sObjectCatalog = "Association";
	
	/**
	 * Column names, also used as the field keys for Get and Set on an instance.
	 */
	public static final String m_sName = "name";
	public static final String m_sDescription = "description";
	public static final String m_sParentAssetTypeId = "parentid";
	public static final String m_sParentSubType = "parentsubtype";
	public static final String m_sChildAssetTypeId = "childid";
	public static final String m_sChildSubType = "childsubtype";
	public static final String m_sDependencyType = "deptype";
	public static final String m_sMultivalued = "multivalued";
	
	public Association(ICS ics)
	{
		super(m_sObjectCatalog);
	}

	public static Association Create(ICS ics)
	{
        Association result  = new Association(ics);
        // Unlike the bare constructor, Create fills deptype at once, using the string form of code
        // 0.
        result.Set(m_sDependencyType,ApprovedAssetDependencies.depTypeToString(0));
		return result;
	}

	public static int Deinstall(ICS ics)
	{
		return AbstractObject.Deinstall(ics,m_sObjectCatalog);
	}
	
	public static int Install(ICS ics, Vector vTable, String seUploadDir, String seAcl, boolean bExport)
	{
		Vector vNotNull = new Vector(), vNull = new Vector();
		// Only the name column gets the constraint built with 2; the other seven columns share the
		// one built with 1.
		vNotNull.addElement(new ColumnConstraint(ics, 2));
		vNull.addElement(new ColumnConstraint(ics, 1));
		// name is a 16-character VARCHAR, so longer association names will not fit the column.
		vTable.addElement(new ColumnDefinition(ics,m_sName
												,Types.VARCHAR
												,new Integer(16)
												,null
												,vNotNull));

		vTable.addElement(new ColumnDefinition(ics,m_sDescription
												,Types.VARCHAR
												,new Integer(32)
												,null
												,vNull));

		vTable.addElement(new ColumnDefinition(ics,m_sParentAssetTypeId
												,Types.BIGINT
												,null
												,null
												,vNull));

		vTable.addElement(new ColumnDefinition(ics,m_sParentSubType
												,Types.VARCHAR
												,new Integer(24)
												,null
												,vNull));

		vTable.addElement(new ColumnDefinition(ics,m_sChildAssetTypeId
												,Types.BIGINT
												,null
												,null
												,vNull));

		vTable.addElement(new ColumnDefinition(ics,m_sChildSubType
												,Types.VARCHAR
												,new Integer(24)
												,null
												,vNull));

		// deptype and multivalued are single-character CHAR columns, which matches the one-letter
		// "T" that MakeMultivalued stores.
		vTable.addElement(new ColumnDefinition(ics,m_sDependencyType
												,Types.CHAR
												,new Integer(1)
												,null
												,vNull));

		vTable.addElement(new ColumnDefinition(ics,m_sMultivalued
												,Types.CHAR
												,new Integer(1)
												,null
												,vNull));

		// vTable belongs to the caller and is appended to, so any entries already in it come
		// before these eight definitions.
		return AbstractObject.Install(ics, vTable, seUploadDir, seAcl, bExport, m_sObjectCatalog);
	}
	
	public String GetDescription()
	{
		return(Get(Association.m_sDescription));		
	}
	
	public String GetName()
	{
		return(Get(Association.m_sName));		
	}

	public boolean IsMultivalued()
	{
        String sMultivalued = Get(Association.m_sMultivalued);
        // A missing or empty value counts as false. Only the exact string "T" returns true, so "t"
        // or "F" also read as false.
        if (sMultivalued == null || sMultivalued.length() == 0)
            {
                return (false);
            }
        return (sMultivalued.equals("T") ? true : false);
	}
	
	public void MakeMultivalued(boolean bMakeMultivalued)
	{
		if (bMakeMultivalued)
			{
                Set(Association.m_sMultivalued, "T");
			}
		else
			{
                // False is stored as an empty string rather than a letter; IsMultivalued reads it
                // back as false through the empty check.
                Set(Association.m_sMultivalued, "");
			}
		return;
	}
	
	public static IList List(ICS ics, FTValList aArgument, String sOrderBy)
	{
		return(AbstractObject.List(ics, aArgument, sOrderBy, m_sObjectCatalog));
	}
		
	public static Association Load(ICS ics, Long lObjectID, Integer iObjectVersion, boolean bCheckOut)
	{
        Association result = new Association(ics);
		// Read fills this instance. Any nonzero code discards it, so callers must check for null.
		int iErrorCode = result.Read(ics, lObjectID, iObjectVersion, bCheckOut);
		if (0 != iErrorCode)
		{
			result = null;
		}
		return result;
	}

	public static Association Load(ICS ics, String sFieldName, String sFieldValue)
	{
        Association result = new Association(ics);
		FTValList aArgument = new FTValList();
		// The lookup uses a single field-equals-value argument, for example ("name", "myAssoc").
		aArgument.setValString(sFieldName, sFieldValue);
		int iErrorCode = result.Read(ics, aArgument);
		if (0 != iErrorCode)
		{
			result = null;
		}
		return result;
	}

}
