package com.zalralix.xcelerate.association;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISubtypeList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Class for creating, destroying, and modifying the NamedSubtypeList 
 * table.
 *
 */

public class AssocNamed_SubtypeTable extends BaseTable
{
    /**
     * Only the ownerid, subtype and required columns are declared by install; the rows carry no
     * per-row id column.
     */
    private static final String idField       = "id";
    private static final String owneridField = "ownerid";
    private static final String subtypeField = "subtype";
    private static final String requiredField = "required";

    
    /** Constructs a NamedSubtypeTable object and sets up its ICS and the
     *  parent table's name.
     *
     * @param ics ICS pointer.
     * @param parentName Type of asset for which the data is needed.
     *
     */

    public AssocNamed_SubtypeTable(ICS ics, String parentName)
    {
        super(ics, parentName);
    }

    /**
     * Creates the named subtype list table and an index for it.
     *
     * @param aclList comma delimited list of ACLs allowed to access this table.
     *
     */

    public void install(String aclList) throws AssetException
    {
        FTValList vlist = new FTValList();
        String nullString, notNullString;
        String varchar, _char;
        String idType, owneridType, subtypeType, requiredType;

        // Get all the platform specific strings and types.
        
        nullString = XcelProperties.getRequiredProperty(getICS(),
                                                        "cc.null");
        varchar = XcelProperties.getRequiredProperty(getICS(),
                                                     "cc.varchar");
        _char = XcelProperties.getRequiredProperty(getICS(),
                                                   "cc.char");
        XcelProperties.getRequiredProperty(getICS(),
                                           "cc.primary");

        // A space is prefixed so the value can be appended straight after a column type, the same
        // way notNullString is.
        nullString = " " + nullString;
        notNullString = " NOT NULL";
        idType = "BIGINT";
        owneridType = "BIGINT";
        subtypeType = varchar + "(32)";
        requiredType = _char;

        // create the table
        

        vlist.setValString("ftcmd", "createtable");
        vlist.setValString("aclList", aclList);
        vlist.setValString("systable", "obj");
        vlist.setValString("tablename", getTableName());
        vlist.setValString("uploadDir", "/");

        // Columns are passed as numbered colnameN/colvalueN pairs starting at 0. Only required may
        // hold null; ownerid and subtype may not.
        vlist.setValString("colname0", owneridField);
        vlist.setValString("colvalue0", owneridType + notNullString);
        vlist.setValString("colname1", subtypeField);
        vlist.setValString("colvalue1", subtypeType + notNullString);
        vlist.setValString("colname2", requiredField);
        vlist.setValString("colvalue2", requiredType + nullString);

        callCatalogManager(vlist);

        // Create the secondary index.

        long ID = Long.parseLong(getICS().genID(true));
        // The unique index on (ownerid, subtype) means an owner can hold each subtype only once. A
        // list that repeats a subtype fails on insert. Taking the index name from a generated id
        // gives each install its own index name.
        executeSQL("CREATE UNIQUE INDEX I" + ID + " ON " + getTableName() +
                   " (" + owneridField + "," +  subtypeField + ")");

    }

    /** Destroys the named subtype table.
      *
      */  

    public void deinstall() throws AssetException
    {
        FTValList vlist = new FTValList();

        vlist.setValString("ftcmd", "deletetable"); 
        vlist.setValString("tablename", getTableName());
        
        callCatalogManager(vlist);
    }


    /** Assigns a named list of subtypes to an asset. 
     * @param id id of the asset to modify.
     * @param subtypelist the list
     *  
     */

    public void setSubtype(String id, ISubtypeList subtypelist)
        throws AssetException
    {
        // Deleting first makes this call a replace. Without it, re-adding an existing subtype
        // would break the unique index.
        deleteOwner(id); 		// Delete existing references.

        FTValList vlist = new FTValList();
        vlist.setValString("ftcmd", "addrows");
        vlist.setValString("tablename", getTableName());

        int i = 0;
        // j counts rows, while i steps two at a time through the flat subtype/required array.
        int j = 0;	// needs to be separate
        String subtype[] = subtypelist.getAllSubtypes();
        
        // Add in all the subtypes (stored as subtype/required pairs).
        if( subtype.length > 0)
        {
        	// The array must have even length, for example {"A","T","B","F"}, which gives rows 0
        	// and 1. An odd length makes subtype[i+1] run past the end of the array.
        	while (i < subtype.length)
        	{
        		vlist.setValString(owneridField+j, id);
        		vlist.setValString(subtypeField+j, subtype[i]);
        		vlist.setValString(requiredField+j, subtype[i+1]);
        		
        		i=i+2;
        		j++;
        	}        	
        }else
        {
        		// An empty list still stores one row, with subtype "*" and required "F". After
        		// this method every owner has at least one row.
        		vlist.setValString(owneridField+j, id);
        		vlist.setValString(subtypeField+j, "*");
        		vlist.setValString(requiredField+j, "F");
        }
        
        callCatalogManager(vlist);
    }

    /** Retrieves subtypes for an asset given the asset's id.
     * All rows for the asset together form one ISubtypeList.
     * 
     * @param id id of the owning asset.
     * @return ISubtypeList List of subtypes.
     */

    public ISubtypeList getSubtype(String id) throws AssetException
    {
    	AssocNamedSubtypeList	wsl = new AssocNamedSubtypeList();
        // The owner id is parsed to a long first, so only a number is concatenated into the SQL
        // text.
        IList x = querySQL("SELECT " + subtypeField + "," +
                                                	  requiredField + " " +
                           "FROM " + getTableName() + 
                           " WHERE " + owneridField + "=" + toOwnerId(id));
        try
        {
            int i = 0;
            // Row numbers passed are 1-based. The loop stops at the first row moveToRow cannot
            // reach; with no rows the list stays empty.
            while (x.moveToRow(3, i+1)) {
            	wsl.addType(x.getValue(subtypeField));
                wsl.addRequired(x.getValue(requiredField));
                i++;
            }
        } catch (NoSuchFieldException e) {
            // Errno is set as well as throwing, for callers that check errno instead of catching.
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
        return wsl;
    }


    /** Delete an asset reference from this table. This method does not ensure
     *  that the asset still exists in the obj table.
     *
     * @param id id of the owning asset.
     *
     */

    public void deleteOwner(String id) throws AssetException
    {
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + owneridField + 
                   "=" + toOwnerId(id));
    }

    /**
     * Converts an owner id to the numeric value stored in the ownerid column.
     *
     * @param id id of the owning asset.
     * @return the numeric owner id
     *
     */
    private static long toOwnerId(String id) throws AssetException
    {
        // A null or non-numeric id becomes an AssetException, not a NullPointerException or
        // NumberFormatException. Surrounding whitespace is trimmed, so " 42 " gives 42.
        if (id == null)
        {
            throw new AssetException("Invalid asset id: null");
        }
        try
        {
            return Long.parseLong(id.trim());
        }
        catch (NumberFormatException e)
        {
            throw new AssetException("Invalid asset id: " + id);
        }
    }


    /**
     * Get the owner id column.
     *
     * @return Owner id column name
     *
     */
    public static String getOwnerColumn()
    {
        // This is static, so callers can name the owner column without building a table object.
        return owneridField;
    }

}
