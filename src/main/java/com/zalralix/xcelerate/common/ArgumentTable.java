package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Hashtable;

public class ArgumentTable extends BaseTable
{
   /**
    * Name of the IDFIELD field from the table
    */
   private static final String idField = "id";

   protected static final String ownerIDField = "ownerid";

   protected static final String argField = "argument";

   protected static final String valueField = "value";

   protected static final String SELECT_ = "SELECT ";
   protected static final String DOTSTAR_FROM_ = ".* FROM ";
   protected static final String COMMA = ",";
   protected static final String _WHERE_ = " WHERE ";
   protected static final String _AND_ = " AND ";
   protected static final String DOT = ".";
   protected static final String EQUALS = "=";

   /**
    * Constructor
    */
   public ArgumentTable(ICS x, String tableName)
   {
      super(x,tableName);
   }

   /**
    * Install the arguments table.
    */
   public void install(String aclList) throws AssetException
   {
      FTValList list = new FTValList();
      String nullvalue=XcelProperties.getRequiredProperty(getICS(),"cc.null");
      String vartype=XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
      XcelProperties.getRequiredProperty(getICS(),"cc.primary");
      String nulltype=" "+nullvalue;
      String notnulltype=" NOT NULL";

      list.setValString("ftcmd", "createtable");
      list.setValString("aclList", aclList);
      list.setValString("systable", "obj");
      list.setValString("tablename", getTableName());
      list.setValString("uploadDir", "/");

      String idType = "BIGINT";
      String argType = vartype + "(64)";
      String valueType = vartype + "(255)";
      list.setValString("colname0", ownerIDField);
      list.setValString("colvalue0", idType + notnulltype);
      list.setValString("colname1", argField);
      list.setValString("colvalue1", argType + notnulltype);
      list.setValString("colname2", valueField);
      list.setValString("colvalue2", valueType + nulltype);

      callCatalogManager(list);
      
      // Add an index to the table for efficiency
      executeSQL("CREATE UNIQUE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+ownerIDField+","+argField+","+valueField+")");
   }

   /**
    * Delete the arguments table
    *
    */
   public void deinstall() throws AssetException
   {
      FTValList list = new FTValList();
      list.setValString("ftcmd", "deletetable");
      list.setValString("tablename", getTableName());
      callCatalogManager(list);
   }

   public static String getArgColumn()
   {
      return(argField);
   }

   public static String getValueColumn()
   {
      return(valueField);
   }

   public static String getOwnerColumn()
   {
      return(ownerIDField);
   }


   /**
    * Get all the arguments associated with an ownerid
    * @param ownerID the ownerid to get arguments for 
    * @return IArgumentList for accessing arguments returned
    * @exception AssetException Thrown if there is an error getting the arguments
    */
   public IArgumentList getArgs(String ownerID) throws AssetException
   {
      ArgumentList ial = new ArgumentList();
      String sqlcmd = "SELECT * FROM "+getTableName()+" WHERE "+ownerIDField+"="+toOwnerID(ownerID);
      IList x = querySQL(sqlcmd);
      try
      {
         for (int i=0;x.moveToRow(3,i+1);i++)
         {
            String val = x.getValue(valueField);
            if(val.length() == 0)
            	val = null;
            ial.set(x.getValue(argField),val);
         }
      } catch (NoSuchFieldException e)
      {
         getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
         throw new AssetException(e.getMessage());
      }
      return(ial);
   }


   /**
    * Get all the arguments for all the items that match the matchExpression.
    * @return Hashtable of ArgumentLists with the arguments. The key is the ownerid that
    * each of the arguments pertains to.
    * @exception AssetException Thrown if there is an error getting the arguments
    */
   public Hashtable getAllArgs(String tablename,String joinColumn,String matchExpression) throws AssetException
   {
      Hashtable ht = new Hashtable();
      IList x = querySQL("SELECT "+getTableName()+".* FROM "+getTableName()+"," +
            tablename+" WHERE "+matchExpression+ " AND "+getTableName()+"."+
            ownerIDField+"="+joinColumn,tablename);
      try
      {
         for (int i=0;x.moveToRow(3,i+1);i++)
         {
            String ownerid = x.getValue(ownerIDField);
            
            String val = x.getValue(valueField);
            if(val.length() == 0)
            	val = null;
            
            ArgumentList ial = (ArgumentList)ht.get(ownerid);
            if (ial==null)
            {
               ial = new ArgumentList();
               ht.put(ownerid,ial);
            }
            ial.set(x.getValue(argField),val);
         }
      } catch (NoSuchFieldException e)
      {
         // Something horrible has gone wrong
         getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
         throw new AssetException(e.getMessage());
      }
      return(ht);
   }

   /**
    * Delete all the arguments associated with an ownerid.
    * @param ownerID The ownerid of the arguments to delete.
    * @exception AssetException Thrown if there is an error deleting the arguments
    */
   public void deleteOwner(String ownerID) throws AssetException
   {
      executeSQL("DELETE FROM "+getTableName()+" WHERE "+ownerIDField+"="+toOwnerID(ownerID));
   }
   
   /**
    * Delete the arguments belonging to the given ownerids.
    *
    * @param ownerids The array of ownerids of arguments to delete.
    * @exception AssetException Thrown if there is an error deleting the arguments.
    */
   public void deleteOwners(String[] ownerids) throws AssetException
   {
      StringBuffer ids = new StringBuffer();
      boolean needscomma=false;
      for (int i=0;i<ownerids.length;i++)
      {
         if (needscomma)
            ids.append(",");
         needscomma=true;
         ids.append(toOwnerID(ownerids[i]));
      }
      String query = "SELECT id FROM "+getTableName()+" WHERE "+ownerIDField+" IN ("+ids.toString()+")";
      deleteSQL(query,idField);
   }


   /**
    * Set the arguments associated with the ownerid. This first deletes all
    * the arguments associated with this ownerid, and then adds all the entries
    * in sitelist to the table.
    *
    * @param ownerID The ownerid of the arguments.
    * @param sitelist The arguments.
    * @exception AssetException Thrown if there is an error setting the arguments.
    */
   public void setArgs(String ownerID, IArgumentList sitelist) throws AssetException
   {
      deleteOwner(ownerID);
      // Add each entry to the table.

      FTValList list = new FTValList();
      list.setValString("ftcmd", "addrows");
      list.setValString("tablename", getTableName());
      int i = 0;
      IArgument[] args = sitelist.getAll();
      
      for (;i < args.length; i++)
      {
         list.setValString(ownerIDField+i, ownerID);
         list.setValString(argField+i, args[i].getName());
         String val = args[i].getValue();
         if(val != null)
         	list.setValString(valueField+i, val);
      }

      if(i > 0)
      	callCatalogManager(list);
   }
   
   public IList getMatchingArguments(String id) throws AssetException
	{
		return 
			querySQL("SELECT argument AS name,value AS value FROM "+getTableName()+ " WHERE "+ownerIDField+"="+toOwnerID(id));
	}

   /**
    * Returns the ownerid in the numeric form of the ownerid column.
    */
   private static String toOwnerID(String ownerid) throws AssetException
   {
      try
      {
         return Long.toString(Long.parseLong(ownerid.trim()));
      }
      catch (RuntimeException e)
      {
         throw new AssetException("Invalid ownerid: " + ownerid);
      }
   }
   

}
