package com.zalralix.xcelerate.site;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This table keeps track of user preferences that map to specific sites
 * and exist for a given user.
 *
*/

public class UserPreferencesTable extends BaseTable 
{
    private static final String TABLENAME = "SystemUserPreferences";

    private static final String owneridField 	= "userid";
    private static final String siteField     	= "siteid";
    private static final String nameField     	= "name";
    private static final String valueField     	= "value";
    
    /**
     * These statements are built in the constructor from constants only, so every construction
     * writes the same text. The update and remove methods that use them depend on at least one
     * instance having been constructed.
     */
    protected static String removeSQL;
    protected static String updateSQL;
    protected static String updateSQLNULL;
    protected static String removeUserPreferenceSQL;
    

   // -------------------------------------------------
    public UserPreferencesTable(ICS ics)
    {
        super(ics, TABLENAME);
        updateSQL   = "update " + TABLENAME + " set "  + valueField + " = ? where "; 
        		updateSQL += owneridField + " = ? and " + siteField + " = ? and " + nameField + " = ?" ;
       
        // Rows without a site need their own statement, because in SQL "siteid = ?" bound to null
        // matches no row, while "is null" does.
        updateSQLNULL   = "update " + TABLENAME + " set "  + valueField + " = ? where "; 
        		updateSQLNULL += owneridField + " = ? and " + siteField + " is null and " + nameField + " = ?" ;
        		  		
        removeUserPreferenceSQL   = "delete from " + TABLENAME + " where "; 
        		removeUserPreferenceSQL += owneridField + " = ? and " + siteField + " = ? and " + nameField + " = ?" ;

        // Used only when both siteid and name are null, to drop every preference the user has.
        removeSQL   = "delete from " + TABLENAME + " where "; 
        		removeSQL += owneridField + " = ?" ;
    }

   // -------------------------------------------------
    /**
     * Creates the user preferences table.
     */
    public void install() throws AssetException
    {
        FTValList list;
        list = new FTValList();
        
        list.setValString("ftcmd",      "createtable");
        list.setValString("systable",   "obj");
        list.setValString("tablename", getTableName());
        // userid and name are required. siteid may be null, meaning the preference applies without
        // a site. value holds up to 2000 characters.
        String varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
                        
        list.setValString("colname0", owneridField);
        list.setValString("colvalue0", varchar + "(240) NOT NULL");
                        
        list.setValString("colname1", siteField );
        list.setValString("colvalue1", varchar + "(40)" );
                
        list.setValString("colname2", nameField  );
        list.setValString("colvalue2", varchar + "(240) NOT NULL"  );

        list.setValString("colname3", valueField );
        list.setValString("colvalue3", varchar + "(2000)" );

        callCatalogManager(list);
       
    }
    
   // -------------------------------------------------
    /**
     * Deletes the user preferences table.
     */
    public void deinstall() throws AssetException
    {
        FTValList list;

        list = new FTValList();

        list.setValString("ftcmd",    "deletetable");
        list.setValString("tablename", getTableName());

        callCatalogManager(list);
    }
  // -------------------------------------------------
    /**
     * Adds one user preference.
     * @param userid   The user ID of the actual user.
     * @param siteid  The site id this preference applies to -- can be null.
     * @param  name   The key name of the preference being set.
     * @param  value  The value  of the preference being set.
     */
    private void _addUserPrefrence(String userid,
    						   String siteid,
                               String name,
                               String value
                               ) throws AssetException
    {
        // Inserts without checking for an existing row. addUserPreference calls this only after
        // its lookup finds no match.
        FTValList lst  = new FTValList();
        
        lst.setValString("ftcmd", "addrow");
        lst.setValString("tablename", getTableName());
       
        lst.setValString(owneridField,  userid);
        lst.setValString(siteField,     siteid);
        lst.setValString(nameField,     name);
        lst.setValString(valueField,    value);
       
        callCatalogManager(lst);
    }
   // -------------------------------------------------
    /**
     * Updates one User Preference.
     * @param userid   The user ID of the actual user.
     * @param siteid  The site id this preference applies to -- can be null.
     * @param  name   The key name of the preference being set.
     * @param  value  The value  of the preference being set.
     */
    public void updateUserPrefence(String userid,
    							   String siteid,
	    		                   String name,
                                   String value
    		                       ) throws AssetException
    {
         if (siteid != null)
            _updateUserPrefenceSQ(userid, siteid, name, value);
         else
            _updateUserPrefenceSQNULL(userid, name, value);
    }
    // -------------------------------------------------
    /**
     * Updates one User Preference using a prepared statement.
     * @param userid   The user ID of the actual user.
     * @param siteid  The site id this preference applies to.
     * @param  name   The key name of the preference being set.
     * @param  value  The value  of the preference being set.
     */
    public void _updateUserPrefenceSQ(String userid,
    							   String siteid,
            					   String name,
                                   String value
            					   ) throws AssetException
    {
        // Element indices follow the order of the ? placeholders in updateSQL: value from the set
        // clause first, then userid, siteid and name. The param indices below must keep that same
        // order.
        PreparedStmt stmt = new PreparedStmt(updateSQL, 
                Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), valueField);
        stmt.setElement(1, getTableName(), owneridField);
        stmt.setElement(2, getTableName(), siteField);
        stmt.setElement(3, getTableName(), nameField);
        
        StatementParam param = stmt.newParam();
        
        param.setString(0, value);
        param.setString(1, userid);
        param.setString(2, siteid);
        param.setString(3, name);

        getICS().SQL(stmt, param, true);
        // The statement goes straight to the database, so the table's catalog cache is flushed so
        // that later reads see the change.
        getICS().FlushCatalog(getTableName());
    }
    // -------------------------------------------------
    /**
     * Updates one User Preference that has no site, using a prepared statement.
     * @param userid   The user ID of the actual user.
     * @param  name   The key name of the preference being set.
     * @param  value  The value  of the preference being set.
     */
    public void _updateUserPrefenceSQNULL(String userid,
            					   String name,
                                   String value
            					   ) throws AssetException
    {
        // This statement has only three placeholders, so name is index 2 here rather than 3.
        PreparedStmt stmt = new PreparedStmt(updateSQLNULL, 
                Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), valueField);
        stmt.setElement(1, getTableName(), owneridField);
        stmt.setElement(2, getTableName(), nameField);
        
        StatementParam param = stmt.newParam();
        
        param.setString(0, value);
        param.setString(1, userid);
        param.setString(2, name);

        getICS().SQL(stmt, param, true);
        getICS().FlushCatalog(getTableName());
    }
    
    // -------------------------------------------------
    /**
     * Removes one user preference using a prepared statement.
     * removes all if siteid and name are not specified
     * @param userid   The user ID of the actual user.
     * @param siteid  The site id this preference applies to can be null.
     * @param  name   The key name of the preference being removed.
     */
    public void _removeUserPrefenceSQ(String userid,
    							   String siteid,
            					   String name) throws AssetException
    {          
    		// Every row of the user is deleted only when both siteid and name are null. If either
    		// one is given, userid, siteid and name must all match; a null siteid matches through
    		// "is null".
    		boolean removeAll = siteid == null && name == null;
    		boolean noSite = !removeAll && siteid == null;
    		String sql = removeAll ? removeSQL : (noSite
    				? "delete from " + TABLENAME + " where " + owneridField + " = ? and " + siteField + " is null and " + nameField + " = ?"
    				: removeUserPreferenceSQL);
            PreparedStmt stmt = new PreparedStmt(sql, 
                    Collections.singletonList(getTableName()));
            stmt.setElement(0, getTableName(), owneridField);
            if (noSite)
            {
            	stmt.setElement(1, getTableName(), nameField);
            }
            else if (!removeAll)
            {
            	stmt.setElement(1, getTableName(), siteField);
            	stmt.setElement(2, getTableName(), nameField);
            }
            
            StatementParam param = stmt.newParam();
            
            param.setString(0, userid);
            if (noSite)
            {
            	param.setString(1, name);
            }
            else if (!removeAll)
            {
            	param.setString(1, siteid);
            	param.setString(2, name);
            }
            
            getICS().SQL(stmt, param, true);
            getICS().FlushCatalog(getTableName());
     }
    
    // -------------------------------------------------
    /**
     * Gets a specific user Preference for a user from the UserPreferencesTable 
     *
     * @param userid User ID -- returned from getUserID().
     * @param siteid -- site id relavant to the prefrence being used.
     * @param name -- name of the preference being fetched 
     * @return The value of the preference, or null if none exists.
     */
    public String getUserPreference(String userid, String siteid, String name) throws AssetException
    {

    		
        String sql = null;  
        String value = " ";
        
        // A null siteid selects the row without a site through "is null", since "= ?" bound to
        // null matches nothing.
        if (siteid != null)
        {
        		sql = "select " + valueField + " from " + getTableName() + " where " + owneridField + " = ?";
        		sql += " and " + siteField + " = ? and " + nameField + " = ? ";
        }
        else
        {
         	sql = "select " + valueField + " from " + getTableName() + " where " + owneridField + " = ?";
            sql += " and " + siteField + " is null and " + nameField + " = ?";        	
        }
               
        
        PreparedStmt ps = new PreparedStmt(sql, Collections.singletonList(getTableName()));

        ps.setElement(0, getTableName(), owneridField);
        
        StatementParam param = ps.newParam();
        param.setString(0, userid);
        
        // The two statements have different placeholder counts, so name is index 2 when a site is
        // given and index 1 when it is not.
        if (siteid != null)
        {
	        ps.setElement(1, getTableName(), siteField);
	        ps.setElement(2, getTableName(), nameField);
	        
	        param.setString(1, siteid);
	        param.setString(2, name);    
        }
        else
        {
            ps.setElement(1, getTableName(), nameField);
            param.setString(1, name);    
        }
        IList x = querySQL(ps,param, true);
        
        // When no row matches, the result is null.
        if (!x.hasData()) return null;

            try 
            {
            
            	// If more than one row matches, the value of the last row read is the one
            	// returned.
            	for (int i=0; i < x.numRows(); i++) 
                {
            		x.moveToRow(3, i + 1); // rows start at 1

                	value = x.getValue(valueField);
            
                }
                return value;
            }
            catch (NoSuchFieldException ex)
            {
                getICS().SetErrno(-13000);
                throw new AssetException("Failed to read User Data Preference userid  " +
                                          userid, ex);
            }
    }
    // -------------------------------------------------
    /**
     * Gets the user preferences for a user in the UserPreferencesTable 
     *
     * @param userid User ID -- returned from getUserID().
     * @param siteid -- site id relavant to the prefrences being fetched; preferences
     *                  without a site are included as well.
     * @return The preferences as a map of name to value.
     */
    private Map<String,String> _getAllUserPreferences(String userid, String siteid) throws AssetException
    {

    		Map<String,String> prefs = new HashMap<String,String>();
           
        String sql = null;  
        
        
        // When a siteid is given, preferences without a site are included as well. Two rows with
        // the same name end up as one map entry, and because the query has no ordering, which of
        // them is kept is not fixed.
        if (siteid != null)
        {
        		sql = "select " + nameField + ", " + valueField + " from " + getTableName() + " where " + owneridField + " = ?";
        		sql += " and ( " + siteField + " = ?" + " or " + siteField + " is null" + " ) ";
        }
        else
        {
         	sql = "select " + nameField + "," + valueField + " from " + getTableName() + " where " + owneridField + " = ?";
            sql += " and " + siteField + " is null " ;      	
        }
               
        PreparedStmt ps = new PreparedStmt(sql, Collections.singletonList(getTableName()));

        ps.setElement(0, getTableName(), owneridField);
        
        StatementParam param = ps.newParam();
        param.setString(0, userid);
        
        if (siteid != null)
        {
	        ps.setElement(1, getTableName(), siteField);
	        param.setString(1, siteid);
        }
      
        IList x = querySQL(ps,param, true);
        
        // With no rows the result is an empty, modifiable map, never null.
        if (!x.hasData()) return prefs;

            try 
            {
            
            	for (int i=0; i < x.numRows(); i++) 
                {
            		x.moveToRow(3, i + 1); // rows start at 1

                	prefs.put(x.getValue(nameField),x.getValue(valueField));
            
                }
                return prefs;
            }
            catch (NoSuchFieldException ex)
            {
                getICS().SetErrno(-13000);
                throw new AssetException("Failed to read User Data Preferences userid  " +
                                          userid, ex);
            }
    }
    //-------------------------------------------------------
    public Map<String,String> getAllUserPreferences(String userid, String siteid) throws AssetException
    {
    	return _getAllUserPreferences(userid, siteid);
    }
    // -------------------------------------------------
    /**
     * Adds a new user preference into the UserPreferencesTable, or updates
     * it if it already exists.
     *
     * @param userid User ID -- returned from getUserID().
     * @param siteid -- site id relavant to the prefrence being used.
     * @param name -- name of the preference being set. 
     * @param value -- value of the preference being set. 
     */
    public void addUserPreference(String userid,
    							  String siteid,
    	                          String name,
                                  String value
    	                          ) throws AssetException
    {
        // The row is looked up first. It is inserted only when no match is found; otherwise its
        // value is overwritten.
        String sql = null;  
        
        if (siteid != null)
        {
        		sql = "select " + valueField + " from " + getTableName() + " where " + owneridField + " = ?";
        		sql += " and " + siteField + " = ? and " + nameField + " = ? ";
        }
        else
        {
         	sql = "select " + valueField + " from " + getTableName() + " where " + owneridField + " = ?";
            sql += " and " + siteField + " is null and " + nameField + " = ?";        	
        }
               
        
        PreparedStmt ps = new PreparedStmt(sql, Collections.singletonList(getTableName()));

        ps.setElement(0, getTableName(), owneridField);
        
        StatementParam param = ps.newParam();
        param.setString(0, userid);
        
        if (siteid != null)
        {
	        ps.setElement(1, getTableName(), siteField);
	        ps.setElement(2, getTableName(), nameField);
	        
	        param.setString(1, siteid);
	        param.setString(2, name);    
        }
        else
        {
	        ps.setElement(1, getTableName(), nameField);
	        param.setString(1, name);    
        }
        
        IList x = querySQL(ps,param, true);
        
        // The update statement is chosen by siteid, because a null site must be matched with "is
        // null" rather than "= ?".
        if (!x.hasData()) 
        {
        	  _addUserPrefrence(userid, siteid, name, value);
        }
        else
        {
        	   // one exists then we should update
           if (siteid != null)
              _updateUserPrefenceSQ(userid, siteid, name, value);
           else
        	   _updateUserPrefenceSQNULL(userid, name, value);
        }
    }
    // -------------------------------------------------
    /**
     * Removes a user preferences for a given site from a user preferences table
     *
     * @param userid User ID -- returned from getUserID().
     * @param siteid -- site id relavant to the prefrence being used.
     * @param name -- name of the preference being removed --
     * 				 if name and siteid are not supplied then all preferences for given userid is removed. 
     */
    public void removeUserPreference(String userid,
	    							 String siteid,
	    	                         String name
	    	                         ) throws AssetException
    {    
    	_removeUserPrefenceSQ(userid, siteid, name);
    }
   
    // -------------------------------------------------

}
