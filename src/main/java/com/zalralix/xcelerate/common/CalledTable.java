/*
 * Maintains a companion table, named after a primary table, that links an owner id to the names in
 * its cs_tname column, at most one row per owner and name. Owner ids are always parsed to a long
 * before they are written into SQL, and an id that does not parse becomes an AssetException.
 * CalledValues is the in-memory form: getCalledValues builds one from the rows of an owner, and
 * setCalledValues deletes those rows before writing the values back in a single addrows call.
 * getTypelessChildren selects names starting with "/" for many owners, querying in batches and
 * merging the results into a single two-column list.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Vector;

public class CalledTable extends BaseTable
{
   private static final String idField = "id";

   private static final String ownerIDField = "cs_ownerid";
   private static final String tnameField = "cs_tname";

   protected static final String SELECT_STAR_FROM_ = "SELECT * FROM ";
   protected static final String _WHERE_ = " WHERE ";
   protected static final String EQUALS = "=";

   public CalledTable(ICS ics, String primaryTableName)
   {
      // The physical table name is the primary table name plus "_TName", so "Page" gives
      // "Page_TName".
      super(ics, primaryTableName+"_TName");
   }

   public static String getOwnerIDColumn()
   {
      return ownerIDField;
   }
   public static String getTNameColumn()
   {
      return tnameField;
   }

   /**
    * Creates the CalledTable, creating it as a CC SystemTable
    * @param aclList the SystemTable aclList
    * @throws AssetException if the table could not be created
    */
   public void install(String aclList) throws AssetException
   {
      FTValList list = new FTValList();
      final String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
      final String nullDescriptor = " " + nullValue;
      final String notNullDescriptor = " NOT NULL";
      final String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
      XcelProperties.getRequiredProperty(getICS(), "cc.primary");
      list.setValString("ftcmd", "createtable");
      list.setValString("aclList", aclList);
      list.setValString("systable", "obj");
      list.setValString("tablename", getTableName());
      list.setValString("uploadDir", "/");
      list.setValString("colname0", ownerIDField);
      list.setValString("colvalue0", "BIGINT" + notNullDescriptor);
      list.setValString("colname1", tnameField);
      list.setValString("colvalue1", varcharValue + "(64)" + nullDescriptor);
      callCatalogManager(list);
      // The unique index on (cs_ownerid, cs_tname) forbids duplicate names per owner, so
      // setCalledValues must clear an owner's rows before adding them again.
      executeSQL(
                  "CREATE UNIQUE INDEX I" +
                  getICS().genID(true) +
                  " ON " +
                  getTableName() +
                  " (" +
                  ownerIDField +
                  "," +
                  tnameField +
                  ")"
                  );
   }

   /**
    * Deletes the table through the CC Manager catalog interface.
    * @throws AssetException if the table cannot be deleted.
    */
   public void deinstall() throws AssetException
   {
      AssetException ae = null;
      int errcode = 0;
      FTValList list = new FTValList();
      list.setValString("ftcmd","deletetable");
      list.setValString("tablename", getTableName());
      callCatalogManager(list);
      if (ae != null)
      {
         getICS().SetErrno(errcode);
         throw ae;
      }
   }

    /**
     * Converts an id string to the canonical text of a long, so "007" becomes "7"; non-numeric or
     * null input raises an AssetException carrying the parse message.
     */
    private static String idLiteral(String id) throws AssetException
    {
        try
        {
            return Long.toString(Long.parseLong(id));
        }
        catch (NumberFormatException e)
        {
            throw new AssetException(e.getMessage());
        }
    }

    public void delete(String ownerid) throws AssetException
    {
        // Removes every name row of this owner.
        executeSQL("DELETE FROM " + getTableName() + _WHERE_ + ownerIDField + EQUALS + idLiteral(ownerid));
    }

    /**
     * Deletes rows for all given owners in one statement; every id goes through idLiteral, so a
     * single bad id aborts the whole call before any SQL runs.
     */
    public void deleteOwners(String[] ownerids) throws AssetException
    {
       StringBuffer ids = new StringBuffer();
       boolean needscomma = false;

       for (int i=0;i<ownerids.length;i++) {
          if (needscomma) {
             ids.append(",");
          }
          needscomma = true;
          ids.append(idLiteral(ownerids[i]));
       }

       String query = "SELECT id FROM " + getTableName() + _WHERE_ + ownerIDField + " IN (" + ids.toString() + ")";
       // deleteSQL receives a query selecting the id column plus that column's name, rather than a
       // DELETE statement.
       deleteSQL(query,idField);
    }

   public CalledValues createCalledValues()
   {
      return new CalledValues();
   }

   /**
    * Collects the cs_tname of every row of the owner in result order; an owner with no rows yields
    * an empty CalledValues.
    */
   public CalledValues getCalledValues(String ownerid) throws AssetException
   {
      IList x = querySQL(SELECT_STAR_FROM_ + getTableName() + _WHERE_ + ownerIDField + EQUALS + idLiteral(ownerid));
      CalledValues values = new CalledValues();

      try
      {
         int i = 0;

         // moveToRow takes 1-based row numbers, and the loop stops at the first row it cannot move
         // to.
         while (x.moveToRow(3, i + 1))
         {
            String tname = x.getValue(tnameField);
            values.addCalled(tname);
            i++;
         }
      }
      catch (NoSuchFieldException e)
      {
         // A missing column sets the MISSING_FIELD error number on ICS before rethrowing as
         // AssetException.
         getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
         throw new AssetException( e.getMessage() );
      }
      return values;
   }

   /**
    * Replaces the owner's set of names: the old rows are deleted even when the new set is empty.
    */
   public void setCalledValues(String ownerid, CalledValues values) throws AssetException
   {
      delete(ownerid);
      FTValList list = new FTValList();
      list.setValString("ftcmd", "addrows");
      list.setValString("tablename", getTableName());
      String[] valueArray = values.getCalled();

      int i;
      for (i = 0; i < valueArray.length; i++)
      {
         // addrows takes numbered column keys, so the first value goes in cs_ownerid0 and
         // cs_tname0, the second in cs_ownerid1 and cs_tname1, and so on.
         list.setValString(ownerIDField + i, ownerid);
         list.setValString(tnameField + i, valueArray[i]);
      }
      // The catalog call is skipped when there are no values, leaving the owner with no rows after
      // the delete.
      if (i > 0)
      {
         callCatalogManager(list);
      }
   }

   /**
    * Takes a preformatted, comma-separated id list and returns owner and name, aliased ownerid and
    * tname, for rows whose name starts with "/".
    */
   private IList getTypelessChildren(String list) throws AssetException
   {
      return querySQL(
                     "SELECT " +
                     ownerIDField +
                     " AS ownerid," +
                     tnameField +
                     " AS tname FROM " +
                     getTableName() +
                     _WHERE_ +
                     tnameField +
                     " LIKE '/%' AND " +
                     ownerIDField +
                     " IN (" +
                     list +
                     ")");
   }

   /**
    * Used only as an emptiness probe: it reads the owner column of every row in the table.
    */
   private IList getTypelessChildrenData() throws AssetException
   {
      return querySQL("SELECT " + ownerIDField + " FROM " + getTableName());
   }

   /**
    * When the table has any rows, returns a DoubleStringList of (ownerid, tname) pairs for all
    * given owners; an empty owners array then gives a list with zero rows.
    */
   public IList getTypelessChildren(String[] owners) throws AssetException
   {
      IList childrenData = getTypelessChildrenData();

      // Return empty list if there are no child rows.
      if( !childrenData.hasData() )
         return childrenData;

      Vector v = new Vector();
      int count = 0;
      StringBuffer sb = new StringBuffer();
      int i = 0;
      int numRows = 0;
      while (i < owners.length)
      {
         // The batch is flushed when the 201st id is about to be added, so 450 owners produce
         // queries of 200, 200 and 50 ids.
         if (count == 200)
         {
            IList x = getTypelessChildren(sb.toString());
            numRows += x.numRows();
            v.addElement(x);
            count = 0;
            sb = new StringBuffer();
         }
         if (count > 0)
         {
            sb.append(",");
         }
         sb.append(idLiteral(owners[i++]));
         count++;
      }
      // Sends the final partial batch, or the only batch when there are 200 or fewer owners.
      if (count > 0)
      {
         IList x = getTypelessChildren(sb.toString());
         numRows += x.numRows();
         v.addElement(x);
      }
      // Row counts summed during querying size the result exactly, and numRows is then reused as
      // the write position into it.
      DoubleStringList dsl = new DoubleStringList(numRows, "ownerid", "tname");
      numRows = 0;
      i = 0;
      while(i < v.size())
      {
         IList x = (IList)v.elementAt(i++);
         try
         {
            if( x.hasData() )
            {
               // Rows of every batch are appended in batch order, giving one flat list.
               for (int j = 0; x.moveToRow(3, j + 1); j++)
               {
                  String assetID = x.getValue("ownerid");
                  String parentID = x.getValue("tname");
                  dsl.setRow(numRows++, assetID, parentID);
               }
            }
         }
         catch (NoSuchFieldException e)
         {
            e.printStackTrace();
            throw new AssetException(e.getMessage());
         }
      }
      return dsl;
   }

   /**
    * Returns the cs_tname of every row of the owner, aliased tname, with no filter on how the name
    * starts.
    */
   public IList getAllChildren(String owner)throws AssetException
   {
      return querySQL(
                     "SELECT " +
                     tnameField +
                     " AS tname FROM " +
                     getTableName() +
                     _WHERE_ +
                     ownerIDField +
                     EQUALS + idLiteral(owner));
   }

}
