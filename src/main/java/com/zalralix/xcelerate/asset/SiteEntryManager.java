/*
 * Manages the site entry asset type, where each asset row is paired with a SiteCatalog page entry
 * keyed by the asset's pagename column. Reads, saves and deletes go through the base AssetManager
 * for the asset table and then add, remove or load the matching SiteCatalog entry. A write lock
 * wraps delete and a read lock wraps reads, keyed per asset id, so setupReferences must run before
 * them to create the lock manager. The class also records references to CSElement assets through
 * the cselement_id column, so that dependency, referrer and bulk-delete queries can find or clear
 * them. Field descriptions for forms and attribute definitions combine the type's own columns with
 * those supplied by SiteCatalogEntry.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.framework.objects.SiteCatalog;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.ISiteEntryAssetManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SiteEntryManager extends AssetManager implements ISiteEntryAssetManager  {
   public static final String NAME            = "name";
   private static final String ROOTELEMENT     = "rootelement";
   private static final String PAGENAME        = "pagename";
   private static final String CSELEMENT_ID    = "cselement_id";
   private static final String CSELEMENT_ASSETTYPE = "CSElement";
   private static final String CATEGORY = "category";
   private static final String WRAPPER = "cs_wrapper";
   public static final String PUBLICATIONNAME    = "PublicationName";

   /**
    * Column table for the asset's own columns; install relies on its order, giving index 0 and
    * index 1 their own constraint lists and every entry from index 2 on the same one, so inserting
    * a column before index 2 changes which constraints it receives.
    */
   private static final AssetColDef[] SiteEntryDef = 
   {  new AssetColDef(NAME       ,Types.VARCHAR,255, true ,false),
      new AssetColDef(PAGENAME ,Types.VARCHAR,255, true ,false),
      new AssetColDef(CSELEMENT_ID ,Types.BIGINT ,-1 , false ,false),
      new AssetColDef(CATEGORY    , Types.VARCHAR, 4,false, false,"Category"),
      new AssetColDef(WRAPPER     ,Types.VARCHAR,1,false ,false, "Wrapper Page")
   };

   /**
    * Null until setupReferences runs; delete and both read methods dereference it.
    */
   private ILockManager lockManager =  null;

   public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName) throws AssetException 
   {
     super.setupReferences(cs, assetTypeManager, assetInstanceName);
     // The lock manager is built only after the base references (including csHandle) are set up.
     lockManager =  LockManagerFactory.make(cs);

   }

    public ComplexAsset create()
    {
      // A null id is passed straight to SiteEntryInstance.
      return create(null);
    }

    public ComplexAsset create(Long id)
    {
      return new SiteEntryInstance( csHandle,assetPrimaryTableName,id);
    }

    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
    {
      Vector cc_Unique_NotNull = new Vector(2);
      // The name column gets the constraint list held in cc_Unique_NotNull, the pagename column
      // the one in cc_NotNull, and all later columns the one in cc_Null.
      cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3) );
      ColumnDefinition coldef = null;
      Vector cc_NotNull = new Vector(2);
      cc_NotNull.addElement(new ColumnConstraint(csHandle, 2));
      coldef = SiteEntryDef[0].makeColDef(  csHandle,  cc_Unique_NotNull);
      schema.addElement(coldef);
      coldef = SiteEntryDef[1].makeColDef(  csHandle,  cc_NotNull);
      schema.addElement(coldef);
      Vector cc_Null = new Vector(2);
      cc_Null.addElement(new ColumnConstraint(csHandle, 1) );

      for (int i = 2; i < SiteEntryDef.length; i++)
      {
        coldef = SiteEntryDef[i].makeColDef(csHandle,  cc_Null);
        schema.addElement(coldef);
      }

      // The base install runs last, after all site entry columns have been appended to the schema
      // vector.
      super.install(schema, uploadDir,aclList, bTrack);
   }

   public void deinstall() throws AssetException
   {
      super.deinstall();
   }

    public void delete(ComplexAsset ai) throws AssetException
    {
      String assetID = ai.getAssetID();        
      // An asset with no id is skipped without taking a lock or touching the SiteCatalog.
      if ( assetID!=null )
      {
        String lockKey = makeLockKey(assetID);
        lockManager.enterWriteLock(lockKey);
        try
        {
          String [] pagename = new String[1];
          pagename[0] = ((SiteEntryInstance)ai).get(PAGENAME);
          // The SiteCatalog entry is removed before the asset row, both inside the write lock, so
          // readers holding the read lock for this key see neither step half done.
          SiteCatalog.remove(csHandle,pagename );
          super.delete(ai);
         }
        finally
        {
          // Released in finally so a failed catalog or row delete does not leave the key locked.
          lockManager.leaveWriteLock(lockKey);
        }
      }
    }

    public void read(ComplexAsset ai, String assetID, int deptype, int loadoption) throws AssetException
    {
        // make the key
      String lockKey = makeLockKey(assetID);
      // Unlike the FTValList overload, this variant holds the read lock across both the base read
      // and the SiteCatalog read.
      lockManager.enterReadLock(lockKey);
      try
      {
          super.read( ai, assetID,deptype, loadoption);
          readlocaldata((SiteEntryInstance)ai,deptype,loadoption);
      }
      finally
      {
          lockManager.leaveReadLock(lockKey);
      }
    }

    public void read(ComplexAsset ai,FTValList list,int deptype, int loadoption) throws AssetException
    {
        // The base read runs without a lock because the asset id is known only once the list has
        // been read into the instance.
        super.read(ai,list,deptype,loadoption);
        String assetID =  ai.getAssetID();
        // Without an id there is no key to lock and no SiteCatalog lookup, so the instance keeps
        // only the values from the list.
        if ( assetID!=null )
        {
          String lockKey = makeLockKey(assetID);
          lockManager.enterReadLock(lockKey);
          try
          {
            readlocaldata( (SiteEntryInstance)ai,deptype,loadoption);
          }
          finally
          {
            lockManager.leaveReadLock(lockKey);
          }
        }
    }

    /**
     * Loads the SiteCatalog entry named by the instance's pagename into the instance; callers hold
     * the read lock for the asset.
     */
    private void readlocaldata(SiteEntryInstance ai, int deptype, int loadoption) throws AssetException
    {
      String [] pagename = new String[1];
      pagename[0] = ai.get(PAGENAME);

      PageData [] pd = SiteCatalog.get(csHandle,pagename);

      // For example, if the pagename is not in the catalog and csHandle reports errno -101,
      // nothing is set and no exception is thrown; any nonzero errno other than -101 causes an
      // AssetException instead.
      if ( pd.length > 0 && pd[0]!=null )
      {
        ai.setPageData(pd[0]);
      }
      else if (csHandle.GetErrno()  != 0 && csHandle.GetErrno()  != -101)
        throw new AssetException("Can not read SiteCatalog info for SiteEntry "+pagename[0]+". Error returned is "+csHandle.GetErrno() );
      
    }


    /**
     * Returns null when the read fails, because the AssetException is swallowed; otherwise it
     * returns the rootelement value of the freshly read instance.
     */
    public String getElementName(String assetId)
    {
      String name = null ;
      try
      {
          ComplexAsset ca = create();
          read(ca,assetId,3);
          name =  ca.Get(ROOTELEMENT);
      }
      catch ( AssetException e)
      {
      }
      return name;
    }

    /**
     * Save the information in this AssetInstance.
     *
     * @param   ai  This is the AssetInstance that holds the data we want to save.
     * @throws  AssetException
     * @see com.zalralix.assetframework.complexasset.ComplexAsset
     * @see com.zalralix.xcelerate.asset.SiteEntryInstance
     */
    public void saveNoLocks(ComplexAsset ai,boolean updateFlag,IAssetDataAccumulator ada) throws AssetException
    {
       boolean result = true;
       int ret = 0;


       String assetid = ai.getAssetID();
       SiteEntryInstance oldInst=null;
       // The first branch handles assets that already exist and whose stored version can still be
       // loaded; oldInst is kept as the copy to restore if the update fails.
       if ( !ai.newObject() && (oldInst =(SiteEntryInstance)load(assetid,1)) != null )
       {
         if ( !ai.isVoided() )
         {
           try
           {
              super.saveNoLocks(ai, updateFlag,ada);
              String [] pagename = new String[1];
              pagename[0] = ((SiteEntryInstance)ai).get(PAGENAME);
              SiteCatalog.remove(csHandle, pagename);
              PageData [] pgdata = new PageData[1];
              pgdata[0] = ((SiteEntryInstance)ai).getPageData();
              // The cache rule demands that the CS cache expiry is not earlier than the SS cache
              // expiry; for example a CS copy expiring one hour before the SS copy sets
              // INVALID_CACHE_RULE and aborts the save.
              Date sstime = (Date) pgdata[0].getSSCacheInfo().expireDate();
              Date cstime = (Date) pgdata[0].getCSCacheInfo().expireDate();
              if ( cstime.before(sstime))
              {
                csHandle.SetErrno(XcelErrorCode.INVALID_CACHE_RULE);
                throw new AssetException(XcelErrorCode.translate(csHandle,null,"dvin/Common/AT/CacheRuleConflict"));
              } 

              // SiteCatalog.add reports failure with a negative code rather than an exception, so
              // it is converted to an AssetException here.
              int errorcode = SiteCatalog.add(csHandle,pgdata);
              if ( errorcode< 0 )
              {
                throw new AssetException("SiteEntryManager:save failed to update SiteCatalog for"+
                                         ai.Get(NAME)+ " error: "+errorcode);
              }
           }
           catch (AssetException e)
           {
             TransactionBlock block = TransactionBlockFct.getCurrentBlock();
             // Inside an open transaction block the caller's transaction handles the failure, so
             // the manual restore runs only when there is no current block.
             if ( null == block )
             {
                 // The errno is captured before the restore save and set back afterwards, so the
                 // caller sees the error from the failed update rather than one produced by the
                 // restore.
                 int errno = csHandle.GetErrno();
                 try
                 {
                     // restore the previously stored version
                     super.saveNoLocks(oldInst, updateFlag, ada);
                 }
                 catch (AssetException e1)
                 {
                 }
                 csHandle.SetErrno(errno);
             }
             throw e;
           }
         }
         else
         {
           // For a voided asset the row is saved, its SiteCatalog entry is removed, and its
           // cselement_id is cleared so the voided entry no longer refers to a CSElement.
           super.saveNoLocks(ai, updateFlag,ada);
           String [] pagename = new String[1];
           pagename[0] = ((SiteEntryInstance)ai).get(PAGENAME);
           int errorcode = SiteCatalog.remove(csHandle, pagename);
           if ( errorcode< 0 )
           {
             throw new AssetException("SiteEntryManager:save failed to update SiteCatalog for "+
                                      ai.Get(NAME)+ " error: "+errorcode);
           }
           ClearRows("SELECT id FROM " + assetPrimaryTableName + " WHERE " + "id=" + toIdLiteral(ai.getAssetID()),
                     CSELEMENT_ID);
         }
       }
       else
       {
         try
         {
            // New assets, and existing ones whose stored version cannot be loaded, are saved first
            // so the row exists before the catalog is touched.
            super.saveNoLocks(ai, updateFlag,ada);
            PageData [] pagedata = new PageData[1];
            pagedata[0] = ((SiteEntryInstance)ai).getPageData();
            // When the instance is marked to use the existing SiteCatalog entry, the cache check
            // and the catalog write are both skipped and only the asset row is saved.
            if ( !((SiteEntryInstance)ai).useExistingSiteCatalog() )
            {
              Date sstime = (Date) pagedata[0].getSSCacheInfo().expireDate();
              Date cstime = (Date) pagedata[0].getCSCacheInfo().expireDate();
              if ( cstime.before(sstime))
              {
                csHandle.SetErrno(XcelErrorCode.INVALID_CACHE_RULE);
                throw new AssetException(XcelErrorCode.translate(csHandle,null,"dvin/Common/AT/CacheRuleConflict"));
              } 

              String [] page = new String[1];
              page[0] = ((SiteEntryInstance)ai).get(PAGENAME);
              PageData[] pgData = SiteCatalog.get(csHandle, page);
              // Any entry already registered under the same pagename is removed first so the add
              // below does not collide with it.
              if((pgData != null) && (pgData.length > 0))
              {
                int errorcode = SiteCatalog.remove(csHandle, page);
                if ( errorcode< 0 )
                {
                  throw new AssetException("SiteEntryManager:save failed to update SiteCatalog entry for"+
                                           ai.Get(NAME)+ " error: "+errorcode);
                }
              }

              int errorcode = SiteCatalog.add(csHandle,pagedata);
              if ( errorcode< 0 )
              {
                throw new AssetException("SiteEntryManager:save failed to update SiteCatalog for"+
                                         ai.Get(NAME)+ " error: "+errorcode);
              }
            }
          }
          catch (AssetException e)
          {
            TransactionBlock block = TransactionBlockFct.getCurrentBlock();
            // Outside a transaction block, a failed save is undone by deleting the asset just
            // written, again keeping the original errno.
            if ( null == block )
            {
                int errno = csHandle.GetErrno();
                try
                {
                    super.delete(ai);
                }
                catch (AssetException e1)
                {
                }
                csHandle.SetErrno(errno);
            }
            throw e;
          }
       }
    }


   public FTValList inspect( String subtype, FTValList inputfields, String pubid) throws AssetException
   {
       FTValList fieldList;

       if (inputfields == null)
          fieldList = new FTValList();
       else
          fieldList = inputfields;

       try
       {
         // The category field descriptor is the type's UI form prefix followed by an enum of the
         // category codes for this asset type, e.g. two rows A/Alpha and B/Beta give the prefix
         // plus editable optional string enum["A"="Alpha","B"="Beta"] with a trailing space.
         String value = Asset.getUIForm(csHandle, getAssetTypeName(),
                                 CATEGORY,"Category") ;
         value += "editable optional string enum[";
         FTValList where = new FTValList();
         where.setValString("assettype",getAssetTypeName());
         IList categoryCodes = ContentCatalog.Lookup(csHandle, "Category", where, null);

         // With no category rows the category field is left unset, so only the base and
         // SiteCatalogEntry definitions can supply it.
         if ((null != categoryCodes) && (categoryCodes.hasData()))
         {
            value+= "\"" + categoryCodes.getValue("category") + "\"";
            value+= "=\"" + categoryCodes.getValue("description") + "\"";
            // The first row is written before the loop so that only the following rows get a
            // leading comma; the loop runs while moveToRow reports another row.
            while ( categoryCodes.moveToRow(1, 0) )
            {
              value+= ",\"" + categoryCodes.getValue("category") + "\"";
              value+= "=\"" + categoryCodes.getValue("description") + "\"";
            }
            value+= "] " ;
            fieldList.setValString(CATEGORY, value);
         }
         if ( categoryCodes != null)
           csHandle.RegisterList(categoryCodes.getName(), null);
       }
       catch (NoSuchFieldException e)
       {
           // ignore field if we can't get the data for it.
       }
       fieldList.setValString(PAGENAME,"editable required string 255");
       fieldList.setValString(CSELEMENT_ID," editable optional assetreference types ["+CSELEMENT_ASSETTYPE+"]");
       fieldList.setValString(WRAPPER," editable optional string enum [\"y\"=\"yes\",\"n\"=\"no\"]");
       // SiteCatalogEntry adds its own catalog fields after the site entry fields, and
       // super.inspect runs last on the combined list.
       SiteCatalogEntry.inspect(fieldList);
       fieldList = super.inspect(subtype, fieldList, pubid);
       return fieldList;
   }


   public IAssetTypeProperties getAssetTypeProperties() throws AssetException
   {
     // Site entries cannot get subtypes, are a core type, are not rendered through a template and
     // must have unique names.
     IAssetTypeProperties props = new AssetTypeProperties();
     props.setCanAddSubtypes(false);
     props.setIsCoreAssetType(true);
     props.setRenderUsingTemplate(false);
     props.setNameMustBeUnique(true);
     return props;
   }


    public void getAssetDependencies(AssetList al,ComplexAsset asset) throws AssetException
    {
        SiteEntryInstance se = (SiteEntryInstance)asset;
        String csElementId = se.Get(CSELEMENT_ID);
        // An empty or null cselement_id adds no dependency; otherwise the referenced CSElement is
        // added with dependency type E.
        if (csElementId != null  &&  csElementId.length() != 0)
        {
          ComplexAsset.addToDepList(csHandle, al, CSELEMENT_ASSETTYPE, csElementId, "E");
        }
    }

     public void listAssetReferers( String assetType, String assetID,
                                   FTValList referringAssets) throws AssetException
     {
        try
        {
          // Only CSElement assets can be referred to through this type's columns, so any other
          // type yields no referrers.
          if (assetType.equals(CSELEMENT_ASSETTYPE))
          {
            IList list = QuerySQL(" SELECT id AS assetid FROM "+
                                  assetPrimaryTableName+
                                  " WHERE "+CSELEMENT_ID+"="+toIdLiteral(assetID));
            // The do-while body runs only when the list has data, and each referring row is
            // recorded with its id as the key and this type's table name as the value.
            if (list != null && list.hasData())
            do
            {
              String assetid = list.getValue("assetid");
              referringAssets.setValString(assetid, assetPrimaryTableName);
            } while (list.moveToRow(1,0));
            if (list != null)
                csHandle.RegisterList(list.getName(),null);

          }
        }
        catch (NoSuchFieldException e)
        {
          // Shouldn't happen
        }
     }



    /**
     * Upper bound on ids per IN clause used by getAssetsReferringToAssets.
     */
    private static int max_in_query = 200; // maximum number of ids in one SQL "in" clause

    public void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets) throws AssetException {
        int count = 0;
        StringBuffer sb = new StringBuffer();
        for (Enumeration enumeration = assets.keys(); enumeration.hasMoreElements();) {
            String assetID = (String)enumeration.nextElement();
            String assetType = (String)assets.get(assetID);

             // Only CSElement ids are batched; for example 450 CSElement ids produce IN clauses of
             // 200, 200 and 50 ids, the last flushed after the loop.
             if (assetType.equals(CSELEMENT_ASSETTYPE)) {
                // A full batch is flushed before the next id is appended, so no batch ever exceeds
                // max_in_query entries.
                if (count == max_in_query) {
                    addReferrers(referringAssets, sb.toString());
                    count = 0;
                    sb = new StringBuffer();
                }  
                if (count > 0)
                    sb.append(",");
                sb.append(toIdLiteral(assetID));
                count++;
            }  
        }
         if (count > 0) {
                addReferrers(referringAssets, sb.toString());
        }
        // The base class then adds referrers found through its own columns to the same list.
        super.getAssetsReferringToAssets(assets, referringAssets);
    }  
    
    protected void addReferrers(FTValList referringAssets, String whereClause) throws AssetException {
        // The whereClause is a comma-separated list of numeric literals built by toIdLiteral, and
        // AddRows adds the ids of matching rows to referringAssets.
        AddRows(referringAssets, "SELECT id FROM " + assetPrimaryTableName  + " WHERE "  +
                CSELEMENT_ID + " IN (" + whereClause + ")");  
    }  

    public void removeAssetDependency( String assetType, String assetID)
                                         throws AssetException
     {
          // Clearing cselement_id on every row that points at the CSElement removes the reference
          // without deleting the site entries themselves.
          if (assetType.equals(CSELEMENT_ASSETTYPE))
          {             
             ClearRows("SELECT id FROM " +
                                  assetPrimaryTableName +
                                  " WHERE " + CSELEMENT_ID + "="+toIdLiteral(assetID),
                                  CSELEMENT_ID);
          }
     }

    private static String toIdLiteral(String assetID) throws AssetException
    {
        try
        {
            // Parsing and re-printing the id means only a decimal long ever reaches the SQL text;
            // for example 0042 becomes 42 and a value such as 12;x raises an AssetException.
            return String.valueOf(Long.parseLong(assetID));
        }
        catch (NumberFormatException e)
        {
            throw new AssetException("Invalid asset id " + assetID);
        }
    }


    public void deleteassetsNoLocks(Map assetids) throws AssetException
    {
        StringBuffer assets = new StringBuffer();
        // An empty map does nothing at all, including not calling the base bulk delete.
        int num = assetids.size();
        if (num > 0)
        {
            boolean needscomma =false;
            Set keys = assetids.keySet();
            for (Iterator it = keys.iterator(); it.hasNext();)
            {
                if(needscomma)
                   assets.append(",");
                needscomma =true;
                String key = (String)it.next();
                // The ids come from the map's values, not its keys.
                String assetid = (String)assetids.get(key);
                assets.append(toIdLiteral(assetid));
            }

            String ids = assets.toString();

            // The pagenames are read before the rows are deleted, since afterwards there would be
            // nothing left to look up the SiteCatalog entries by.
            String query = "Select " + PAGENAME +  " from " +
                            assetPrimaryTableName + " where "+
                            "id" + " in ("+ids+")";
            IList pagenames = QuerySQL(query);
            try
            {
                if ( pagenames != null && pagenames.hasData() )
                {
                    String pnames[] = new String[pagenames.numRows()];
                    // The array is sized by numRows and filled while moveToRow succeeds, taking
                    // one pagename per row.
                    for (int i=0; pagenames.moveToRow(3, i+1); i++)
                    {
                        pnames[i] = pagenames.getValue(PAGENAME);
                    }


                    // All matching SiteCatalog entries are removed in one call before the base
                    // class deletes the asset rows.
                    SiteCatalog.remove(csHandle, pnames);
                }
                super.deleteassetsNoLocks(assetids);
            }
            catch(NoSuchFieldException ex)
            {
                throw new AssetException("SiteEntryManager.deleteassetsNoLocks exception "+ex);
            }
        }
    }

   public String [] getAssetTypesOnWhichIDepend() throws AssetException
   {
     String [] initialValue =  super.getAssetTypesOnWhichIDepend();
     // The Hashtable removes duplicates, so CSElement appears once even if the base list already
     // holds it; for example a base result of Template and CSElement yields two entries, in
     // Hashtable enumeration order rather than the original order.
     Hashtable ht = new Hashtable();
     int i=0;
     for (i=0; i < initialValue.length; i++)
         ht.put(initialValue[i],initialValue[i]);
     ht.put( CSELEMENT_ASSETTYPE,CSELEMENT_ASSETTYPE);
     String [] rval = new String[ht.size()];
     i=0;
     for(Enumeration enumeration = ht.keys();enumeration.hasMoreElements();)
       rval[i++] = (String)enumeration.nextElement();
     return rval;
   }

  /**
   * Returns the page name
   * @param siteEntryName
   * @return java.lang.String
   */
  public java.lang.String getPageName(java.lang.String siteEntryName) {
	// Page names and site entry names are treated as the same string, and the reverse mapping
	// below is the same identity.
	return siteEntryName;
  }
  /**
   * Returns the site entry name for the given page name
   * @param pageName
   * @return java.lang.String
   */
  public java.lang.String getSiteEntryNameFromPageName(java.lang.String pageName) {
	return pageName;
  }

  protected List<AttributeDef> getAttributesDefinitions(String subType)
  {
    // The logger is used only when reading a definition throws.
    Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
    List<AttributeDef> attributeList = new ArrayList<AttributeDef>();

    try
    {
      // Four definitions come from this type's columns and eight from SiteCatalogEntry; if one
      // throws NoSuchFieldException, the definitions added before it are still returned.
      attributeList.add(_getCategory(csHandle));
      attributeList.add(_getPageName(csHandle));
      attributeList.add(_getWrapper(csHandle));
      attributeList.add(_getCSElementId(csHandle));
      attributeList.add(SiteCatalogEntry.getAcl(csHandle));
      attributeList.add(SiteCatalogEntry.getCSCacheInfo(csHandle));
      attributeList.add(SiteCatalogEntry.getCSStatus(csHandle));
      attributeList.add(SiteCatalogEntry.getDefaultArgs(csHandle));
      attributeList.add(SiteCatalogEntry.getPageCriteria(csHandle));
      attributeList.add(SiteCatalogEntry.getRootElement(csHandle));
      attributeList.add(SiteCatalogEntry.getSSCacheInfo(csHandle));
      attributeList.add(SiteCatalogEntry.getPageletOnly(csHandle));
    }
    catch(NoSuchFieldException e)
    {
      log.error("Unexpected failure reading attribute definitions ", e);
    }
    // The list is passed through cloneAttributeDefList before it is returned.
    return cloneAttributeDefList(attributeList);
  }


  private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException
  {
    FTValList where = new FTValList();
    where.setValString("assettype", getAssetTypeName());
    IList categoryCodes = ContentCatalog.Lookup(ics, "Category", where, null);
    Map<String, String> categoryenumValues = new HashMap<String, String>();
    if (null != categoryCodes && categoryCodes.hasData())
    {
      int x = 0;
      // The loop reads numRows rows, advancing with moveToRow after each read; category codes are
      // map keys, so a repeated code keeps the last description read.
      while (x < categoryCodes.numRows())
      { //get each retrieved category
        String category = categoryCodes.getValue("category");
        String disp = categoryCodes.getValue("description");
        categoryenumValues.put(category, disp);
        x++;
        categoryCodes.moveToRow(1, 0);
      }  //end of looping through retrieved categories
    }
    if (null != categoryCodes)
    {
      // The list is registered whether or not it had data, as in inspect.
      ics.RegisterList(categoryCodes.getName(), null);
    }
    AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
    // The display name comes from the type's UI name for category, with Category as the fallback
    // argument, matching the label used in inspect.
    String displayName = Asset.getUIName(ics, getAssetTypeName(), CATEGORY, "Category");
    AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName, AttributeTypeEnum.STRING, false);
    attdef.setIsMetadataAttribute(true); 
    AttributeDefProperties categoryProperties = new AttributeDefProperties();
    categoryProperties.setEnumData(enumData);
    attdef.setProperties(categoryProperties);
    return attdef;

  }

  private AttributeDef _getPageName(ICS ics)
  {
    AttributeDefProperties props = new AttributeDefProperties();
    // Size 255 matches the pagename column defined in SiteEntryDef.
    props.setSize(255);
    // Pagename is the only attribute built here with true as the last flag, in line with inspect
    // marking it required; category, wrapper and element id pass false.
    AttributeDef attdef = new AttributeDefImpl(PAGENAME, "", AttributeTypeEnum.STRING, true);
    attdef.setIsMetadataAttribute(true); 
    attdef.setProperties(props);

    return attdef;
  }

  private AttributeDef _getWrapper(ICS ics)
  {
    Map<String, String> wrapperValues = new HashMap<String, String>();
    // The y and n codes match the one-character wrapper column and the enum given to the wrapper
    // field in inspect.
    wrapperValues.put("y", "yes");
    wrapperValues.put("n", "no");

    AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, wrapperValues);
    AttributeDefProperties props = new AttributeDefProperties();
    props.setEnumData(enumData);
    props.setEditable(true);

    AttributeDef attdef = new AttributeDefImpl(WRAPPER, "", AttributeTypeEnum.STRING, false);
    attdef.setIsMetadataAttribute(true); 
    attdef.setProperties(props);

    return attdef;
  }

  private AttributeDef _getCSElementId(ICS ics)
  {
    Map assetRefMap = new HashMap();
    // The asset reference map restricts the element id attribute to the CSElement type, mirroring
    // the assetreference types list in inspect.
    assetRefMap.put(CSELEMENT_ASSETTYPE, ""); 
    AttributeDefProperties props = new AttributeDefProperties();
    props.setAssetRef(assetRefMap);
    props.setEditable(true); 
    AttributeDef attdef = new AttributeDefImpl(CSELEMENT_ID, "", AttributeTypeEnum.ASSET, false);
    attdef.setIsMetadataAttribute(true); 
    attdef.setProperties(props);

    return attdef;
  }
   
}
