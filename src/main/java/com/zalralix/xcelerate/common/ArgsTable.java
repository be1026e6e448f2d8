package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This class is used to support the utilities for storing and retrieving assets that use the ArgStruct
 * class to organize the arguments of the asset.
 * See documentation for ArgStruct for more details.
 *
 */

public class ArgsTable extends BaseTable
{
   /**
    * Name of the ID field of the table
    */
   private static final String idField = "id";

   /**
    * Name of the OWNERID field of the table
    */
   private static final String ownerIDField = "ownerid";


   /**
    * Name of the ARGUMENT field of the table
    */
   private static final String argumentField = "argument";


   /**
    * Name of the DESCRIPTION field of the table
    */
   private static final String descriptionField = "description";

   /**
    * ValuesTable is used to store the values of the legal values of the arguments of the asset.
    * Each argument of the asset can only take certain values.
    * ValuesTable is used to make up that list.
    */
   private ValuesTable valueTable;

   /**
    * Creates the ArgsTable associated with the asset with the name of the asset being
    * assetname.
    *
    * @param x The ICS
    * @param assetname The asset name corresponding to the table.
    */
   public ArgsTable(ICS x,String assetname)
   {
      super(x,assetname+"_Arg");
      valueTable= new ValuesTable(x,assetname);
   }

   /**
    * Install the table.
    *
    * @param aclList The ACL list to associate this table with.
    * @exception AssetException Thrown if there is an error installing the table.
    */
   public void install(String aclList)
      throws AssetException
   {
      FTValList list = new FTValList();
      String nullvalue=XcelProperties.getRequiredProperty(getICS(),"cc.null");
      String nulltype=" "+nullvalue;
      String notnulltype=" NOT NULL";
      String vartype=XcelProperties.getRequiredProperty(getICS(),"cc.varchar");
      XcelProperties.getRequiredProperty(getICS(),"cc.primary");

      list.setValString("ftcmd","createtable");
      list.setValString("aclList",aclList);
      list.setValString("systable","obj");
      list.setValString("tablename",getTableName());
      list.setValString("uploadDir","/");

      list.setValString("colname0",descriptionField);
      list.setValString("colvalue0",vartype+"(255)"+nulltype);

      list.setValString("colname1",ownerIDField);
      list.setValString("colvalue1","BIGINT"+notnulltype);

      list.setValString("colname2",argumentField);
      list.setValString("colvalue2",vartype+"(64)"+notnulltype);

      callCatalogManager(list);

      // Add an index to the table for efficiency
      executeSQL("CREATE UNIQUE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+ownerIDField+","+argumentField+")");
      // Create the values sub-table
      valueTable.install(aclList);
   }

   /**
    * Delete the table.
    */
   public void deinstall()
      throws AssetException
   {

      // Delete values sub-table
      AssetException pe=null;
      int error=0;
      try
      {
         valueTable.deinstall();
      }
      catch(AssetException x)
      {
         error = getICS().GetErrno();
         pe=x;
      }

      // drop table
      FTValList list = new FTValList();
      list.setValString("ftcmd", "deletetable");
      list.setValString("tablename", getTableName());
      callCatalogManager(list);
      if (pe!=null)
      {
         getICS().SetErrno(error);
         throw pe;
      }
   }

   /**
    * Delete record from table with ownerid == ownerid.
    *
    * @param ownerid The asset for which to delete arguments.
    * @exception AssetException Thrown if there is an error deleting the arguments.
    */
   public void delete(String ownerid)
      throws AssetException
   {
      // Get all records with ownerid== ownerid
      ownerid = toOwnerID(ownerid);
      IList x = querySQL("SELECT * FROM "+getTableName()+" WHERE "+ownerIDField+"="+ownerid);
      try
      {
         for (int i=0;x.moveToRow(3,i+1);i++)
         {
            // Delete all the values associated with the argument
            String id = x.getValue(idField);
            valueTable.delete(id);
         }
      } catch (NoSuchFieldException e)
      {
         // Something horrible has gone wrong
         getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
         throw new AssetException(e.getMessage());
      }
      executeSQL("DELETE FROM "+getTableName()+" WHERE "+ownerIDField+"="+ownerid);
   }

   /**
    * Delete record from table with ownerid in ownerids.
    *
    * @param ownerids The assets for which to delete arguments.
    * @exception AssetException Thrown if there is an error deleting the arguments.
    */
   public void deleteOwners(String[] ownerids)
      throws AssetException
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
      String query= "SELECT id FROM "+getTableName()+" WHERE "+ownerIDField+" IN ("+ids.toString()+")";
      IList x = querySQL(query);
      try
      {
         String[] myids = new String[x.numRows()];
         int i=0;
         for (i=0;x.moveToRow(3,i+1);i++)
         {
            // Collect the ids of the arguments whose values are to be deleted
            myids[i] = x.getValue(idField);

         }
         if (i>0)
            valueTable.deleteOwners(myids);
      } catch (NoSuchFieldException e)
      {
         // Something horrible has gone wrong
         getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
         throw new AssetException(e.getMessage());
      }
      deleteSQL(query,idField);
   }

   /**
    * Get arguments associated with the ownerid.
    *
    * @param ownerid The asset for which to get the arguments.
    * @returns The ArgStruct that contains the arguments, their descriptions, legal values and the descriptions of the legal values.
    * @exception AssetException Thrown if there is an error getting the arguments.
    */
   public ArgStruct getArgs(String ownerid)
      throws AssetException
   {
      IList x = querySQL("SELECT * FROM "+getTableName()+" WHERE "+ownerIDField+"="+toOwnerID(ownerid));
      ArgStruct rval = new ArgStruct();
      try
      {
         for (int i=0;x.moveToRow(3,i+1);i++)
         {
            String argname = x.getValue(argumentField);
            String description=x.getValue(descriptionField);
            String id = x.getValue(idField);
            IList vals = valueTable.getValues(id);
            if (!vals.hasData())
               rval.setArgument(argname,description,null,null);
            else
            {
               String[] valnames = new String[vals.numRows()];
               String[] valdescs = new String[vals.numRows()];
               for (int j=0;vals.moveToRow(3,j+1);j++)
               {
                  valnames[j] = vals.getValue(ValuesTable.getValueColumn());
                  valdescs[j] = vals.getValue(ValuesTable.getDescriptionColumn());
               }
               rval.setArgument(argname,description,valnames,valdescs);
            }
         }
      } catch (NoSuchFieldException e)
      {
         // Something horrible has gone wrong
         getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
         throw new AssetException(e.getMessage());
      }
      return rval;
   }

   /**
    * Set a set of arguments for an ownerid. This automatically deletes any previous values for
    *  the arguments for this ownerid.
    *
    * @param ownerid The asset for which to set the arguments
    * @param args The ArgStruct containing the arguments.
    * @exception AssetException Thrown if there is an error setting the arguments.
    */
   public void setArgs(String ownerid,ArgStruct args)
      throws AssetException
   {
      // Delete all the previous entries from the table
      delete(ownerid);

      // Add each entry to the table.
      String[] argnames = args.getLegalArguments();
      FTValList list = new FTValList();
      list.setValString("ftcmd","addrow");
      list.setValString("tablename",getTableName());
      for (int i=0;i<argnames.length;i++)
      {
         list.setValString(argumentField,argnames[i]);
         list.setValString(descriptionField,args.getArgumentDescription(argnames[i]));
         list.setValString(ownerIDField,ownerid);
         callCatalogManager(list);
         String id = getICS().GetVar("newid");
         String[] vals = args.getLegalValues(argnames[i]);
         if (vals!=null)
         {
            String[] descs = new String[vals.length];
            for (int j=0;j<vals.length;j++)
            {
               descs[j]=args.getValueDescription(argnames[i],vals[j]);
            }
            valueTable.setValues(id,vals,descs);
         }
      }
   }

   /**
    * Returns the ownerid in the numeric form of the ownerid column.
    */
   private static String toOwnerID(String ownerid)
      throws AssetException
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
