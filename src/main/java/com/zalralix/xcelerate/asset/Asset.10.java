package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPubSessionManager;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.PubSessionManagerFactory;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;
import com.zalralix.xcelerate.publish.DeliveryType;
import com.zalralix.xcelerate.util.TextTo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import org.apache.commons.logging.Log;

public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance
{
  private ICS ics;
  private AssetType theAssetType = null;
  private boolean m_bChildrenLoaded = true;
  protected AssetAssociations m_AssetAssociations = new AssetAssociations();
  private boolean m_bAssetPubLoaded = true;
  protected Hashtable pendingPubList = new Hashtable<>();
  public static boolean useDimension = true;
  protected AssetRatingValues m_RatingValues = null;
  protected AssetDimensionValues m_DimensionValues = null;
  protected List<WebReferencesBean> webReferences = new ArrayList<>();
  protected DimGroupValues m_DimParentValues = null;


  /**
   * Cache entries are refreshed only after a successful rollback (0) and only for types whose
   * logic is not the complex-asset class.
   */
  public static int RollBack(ICS ics, String sAssetType, Long sAssetId, Integer iObjectVersion, int iRevision)
  {
    int ret=AbstractObject.RollBack(ics, sAssetType, sAssetId, iObjectVersion, iRevision);

    if (ret == 0 && !isComplexAsset(ics, sAssetType)){
        handleCachePostSave(ics, new AssetIdImpl(sAssetType, sAssetId));
    }

    return ret;
  }


    /**
     * True when the type's "logic" class name equals the complex-asset class, ignoring case.
     */
    public static boolean isComplexAsset(final ICS ics, final String assettype) {
        final AssetType type = AssetType.Load(ics, assettype);
        final String logic = type.Get("logic");

        return "com.zalralix.assetframework.complexasset.Complexasset".equalsIgnoreCase(logic);
    }


  /**
   * Looks up the CheckOut method on the type's "logic" class and invokes it. An unknown type, or
   * any failure below, leaves the returned status at 0, so callers must read the ICS error code:
   * -10001 for a missing class, -10002 for a missing method, -10003 for an invocation failure.
   */
  public static int callCheckOut(ICS ics, String sAssetType, Long assetid, Integer version)
  {
    int status = 0;
    String classname = null;
    try
      {
         AssetType type = LookupAssetType(ics,sAssetType);
         if (type != null)
        {
          classname = type.Get("logic");
          Class c = Class.forName(classname);
          Method m = c.getMethod("CheckOut",IAbstractObject.m_aClassCheckOut1);
          status = ((Integer) m.invoke(null, new Object[]{ics, sAssetType, assetid, version})).intValue();
          
        }
      }
    catch (ClassNotFoundException ex)
      {
        ErrorCode.Set(ics,-10001,ex.getMessage());
        String sMessage = "Error: could not find class "+classname+" in Asset.callCheckOut()"+ex.getMessage();
      	getLog().error(sMessage, ex);
      }
    catch (NoSuchMethodException ex)
      {
        ErrorCode.Set(ics,-10002,ex.getMessage());
        String sMessage = "Error: could not find method CheckOut in Asset.callCheckOut())"+ex.getMessage();
      	getLog().error(sMessage, ex);
      }
    catch (InvocationTargetException ex)
      {
        // Logs the exception thrown inside CheckOut rather than the reflection wrapper.
        Throwable x = ex.getTargetException();
        ErrorCode.Set(ics,-10003,ex.getMessage());
        String sMessage = "Error: error invoking method CheckOut in Asset.callCheckOut()"+ex.getMessage();
      	getLog().error(sMessage, x);
      }
    catch (Exception ex)
      {
        ErrorCode.Set(ics,-10003,ex.getMessage());
        String sMessage = "Error: error invoking method CheckOut in Asset.callCheckOut()"+ex.getMessage();
        getLog().error(sMessage, ex);
      }

    return status;
}

  

  public static int CheckOut(ICS ics, String sObjectCatalog, Long lObjectId, Integer iObjectVersion)
  {
    return AbstractObject.CheckOut(ics, sObjectCatalog, lObjectId, iObjectVersion);
  }

  /**
   * The approval system is told about the commit only when the base check-in returned 0. A status
   * of "VO" marks the asset as voided.
   */
  public int CheckIn(ICS ics, String sAnnotation, boolean bLeave)
  {
    int version = GetRevision(ics)+1;
    int result = super.CheckIn(ics, sAnnotation, bLeave);
    try
      {
        if (result == 0)
          {
              String sStatus = Get("status");
              boolean bVoidedAsset = sStatus.equals("VO");

              IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
              approvalsystem.noteAssetCommitted(this.getAssetType(ics).getStorageName(),
                  GetObjectId(),
                  GetObjectVersion(),
                  Get("updateddate"),
                  bVoidedAsset);
              // Clears any error left by the approval call, so a successful check-in reports no
              // error.
              ErrorCode.Clear(ics);
          }
      }
    catch (AssetException e)
      {
        // only logged; the check-in result is returned unchanged
        getLog().error("Error in Asset:CheckIn checking in " + this.getAssetType(ics).getStorageName() + " with id "	+ this.GetObjectId() + " : " + e.getMessage(), e);
      }
    return result;
  }

  /**
   * Writes the auxiliary binary data to a temporary file and returns it as a BLOB value. "DOH!" is
   * only the key used to read that value back from the throwaway list.
   */
  private FTVAL serialize()
  	throws AssetException
  {
  	try {
  	    File file = Utilities.createTempFile(true);
  	    String outputFile = file.getAbsolutePath();
        FileOutputStream bytesOut = new FileOutputStream(file);
        try { 
	  	    ObjectOutputStream objectOut = new ObjectOutputStream( bytesOut ); 
	        writeAuxiliaryBinaryData( objectOut );
	        // Flushes the object stream's buffer into the file before the underlying stream is
	        // closed.
	        objectOut.flush();
        } finally {
            bytesOut.close();
        }
        FTValList list = new FTValList();
        list.setValBLOBFile( "DOH!", outputFile );
        return list.getVal( "DOH!" );
  	} catch ( IOException e ) { 
		// Any I/O failure sets errno -13050 before the exception is thrown.
		ics.SetErrno( -13050 );
  		throw new AssetException( "Error serializing object" ); 
  	}
  }


  /**
   * Same reflective dispatch as callCheckOut, but for DeleteRevision, with the same error codes.
   * The status is again 0 when the type is unknown.
   */
  public static int callDeleteRevision(ICS ics, String sAssetType, Long assetid, Integer revision)
  {
    int status = 0;
    String classname = null;
    try
      {
        AssetType type = LookupAssetType(ics, sAssetType);
        if (type != null)
        {
          classname = type.Get("logic");
          Class c = Class.forName(classname);
          Method m = c.getMethod("DeleteRevision",IAbstractObject.m_aClassDeleteRevision);
          status = ((Integer) m.invoke(null, new Object[]{ics, sAssetType, assetid, revision})).intValue();
          
        }
      }
    catch (ClassNotFoundException ex)
      {
        ErrorCode.Set(ics,-10001,ex.getMessage());
        String sMessage = "Error: could not find class "+classname+" in Asset.callDeleteRevision()"+ex.getMessage();
		getLog().error(sMessage, ex);
      }
    catch (NoSuchMethodException ex)
      {
        ErrorCode.Set(ics,-10002,ex.getMessage());
        String sMessage = "Error: could not find method DeleteRevision in Asset.callDeleteRevision())"+ex.getMessage();
		getLog().error(sMessage, ex);
      }
    catch (InvocationTargetException ex)
      {
        Throwable x = ex.getTargetException();
        ErrorCode.Set(ics,-10003,ex.getMessage());
        String sMessage = "Error: error invoking method DeleteRevision in Asset.callDeleteRevision()"+ex.getMessage();
		getLog().error(sMessage, x);
      }
    catch (Exception ex)
      {
        ErrorCode.Set(ics,-10003,ex.getMessage());
        String sMessage = "Error: error invoking method DeleteRevision in Asset.callDeleteRevision()"+ex.getMessage();
		getLog().error(sMessage, ex);
      }

    return status;
  }

  /**
   * Single-asset form of the array check.
   */
  public boolean CanEdit(ICS ics)
  {
      IAsset[] assets=new IAsset[1];
      assets[0]=this;
      return CanEdit(ics,assets);      
  }

  /**
   * Check whether an array of Assets can be edited in the context of the existing publish sessions.
   * 
   * 
   * @param ics ICS context
   * @param assets the array of assets to check
   * @return true if and only if none of the publish sessions currently in progress would mean these assets cannot be edited.
   */
  public static boolean CanEdit(ICS ics,IAsset[] assets)
  {
	  
	  
      // A null entry leaves its row all null. The string form skips rows whose id is null.
      String[][] assetsToCheck = new String[assets.length][3];
      for(int i=0; i < assets.length; i++) {
      	  if(assets[i] != null) {
	          assetsToCheck[i][0]=assets[i].GetObjectId()!=null?assets[i].GetObjectId().toString():null;
	          assetsToCheck[i][1]=assets[i].GetObjectType();
	          assetsToCheck[i][2]=assets[i].Get("updateddate");
      	  }
      }

      
      return CanEdit(ics,assetsToCheck);      

  }
  
  



    /**
     * Check whether the given assets can be edited in the context of the publish sessions
     * with status 1, using the <em>AssetCanEdit</em> element of each target's delivery type
     * where it exists, and the approval system otherwise.
     * 
     * @param ics the ics context
     * @param assetids String[][3], 1 row for each asset, each row contains 
     * [assetid(String), assettype(String), assetdate(String)]
     * @return boolean
     */
    public static boolean CanEdit(ICS ics, String[][] assetids) {
        // Starts as true, so with no sessions of status 1 every asset is editable.
        boolean retval = true;

        StringBuffer cannotEditAssets = new StringBuffer();
        StringBuffer warningAssets = new StringBuffer();
        try {
            IPubSessionManager we = PubSessionManagerFactory.make(ics);
            // Only publish sessions with status 1 are checked.
            IPubSession[] sessions = we.getSessions(new Integer[] { Integer.valueOf(1) }, null, null, null, null, null);

            Integer errno = null;
            IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);

            loop1: for (int i = 0; i < sessions.length; i++) {

                IPubTargetManager pbtmgr = PubTargetManagerFactory.make(ics);
                IPubTarget pbt = pbtmgr.loadID(sessions[i].getPubTarget());

                String deliverytypeid = pbt.getType();
                DeliveryType dt = DeliveryType.Load(ics, TextTo.aLong(deliverytypeid), null, false);
                String path = dt.Get("path");
                // Each delivery type may supply its own AssetCanEdit element under its path.
                // Without one, the approval system decides.
                String elementname = path + "/AssetCanEdit";

                for (int j = 0; j < assetids.length; j++) {
                    boolean bCanEdit = true;
                    boolean bWarning = false;
                    String assetid = assetids[j][0];
                    if (assetid == null) {
                        continue;
                    }
                    String assettype = assetids[j][1];
                    String assetdate = assetids[j][2];

                    if (ics.IsElement(elementname)) {
                        FTValList vallist = new FTValList();
                        vallist.setValString("assetid", assetid);
                        vallist.setValString("assettype", assettype);
                        vallist.setValString("assetdate", assetdate);
                        vallist.setValString("target", sessions[i].getPubTarget());
                        // Preset to "0", so an element that never sets _canEdit_ leaves the asset
                        // editable.
                        ics.SetVar("_canEdit_", "0");
                        ics.CallElement(elementname, vallist);
                        errno = TextTo.anInteger(ics.GetVar("_canEdit_"));
                        switch (errno.intValue()) {
                            // -12034 blocks editing. -12069 allows it but adds the asset to the
                            // warning list. Any other value allows it.
                            case -12034: //Can't Edit
                                bCanEdit = false;
                                break;
                            case -12069: //Can edit with warning
                                bWarning = true;
                                break;
                        }

                        if (!bCanEdit) {
                            cannotEditAssets.append(assettype).append(",").append(assetid);
                        } else if (bWarning) {
                            // Warning entries look like "type,id" and are joined with ';', e.g.
                            // "Page,1;Page,2".
                            if (warningAssets.length() > 0)
                                warningAssets.append(";").append(assettype + ",").append(assetid);
                            else {
                                warningAssets.append(assettype).append(",").append(assetid);
                            }
                        }

                    } else {
                        Long targetid = TextTo.aLong(sessions[i].getPubTarget());
                        // An asset approved for this target but not yet published there cannot be
                        // edited.
                        bCanEdit = !approvalsystem.checkAssetApprovedNotPublishedTarget(targetid, assettype, new Long(assetid), null, assetdate);
                        if (!bCanEdit) {
                            cannotEditAssets.append(assettype).append(",").append(assetid);
                            getLog().warn("CanEdit disallows editing " + assettype + ":" + assetid + " due to publish session " + sessions[i].getID() + " to target " + targetid);
                        }
                    }
                    // The first blocked asset ends both loops, so the -12034 message names only
                    // that asset, and later sessions are never checked.
                    if (cannotEditAssets.length() > 0) {
                        retval = false;
                        break loop1;
                    }

                }
            }

            // A block takes precedence over warnings. Otherwise -12069 is set with the warnings,
            // or the error is cleared when there are none.
            if (cannotEditAssets.length() > 0) {
                ErrorCode.Set(ics, -12034, cannotEditAssets.toString());
                return retval = false;
            } else if (warningAssets.length() > 0) {
                ErrorCode.Set(ics, -12069, warningAssets.toString());
            } else
                ErrorCode.Clear(ics);

        } catch (Exception e) {
            getLog().error("Error in Asset:CanEdit " + e.getMessage(), e);
        }
        return retval;
    }




  /**
   * Trims the revisions of every asset of the type. It stops at, and returns, the first nonzero
   * code from the per-asset trim.
   */
  public static int RemoveExcessRevisions(ICS ics, String sAssetType, int maxOutstandingRevisions)
  {
      try
      {
          IList allAssets = Asset.List(ics,new FTValList(), null, sAssetType, null, false);

          if (allAssets != null)
          {
              ics.RegisterList(allAssets.getName(), null);
              // List rows are numbered from 1.
              for (int i = 0; allAssets.moveToRow(3, i+1); i++)
              {
             	  int errcode = RemoveExcessRevisions(ics,sAssetType,new Long(allAssets.getValue("id")),maxOutstandingRevisions);
             	  if (errcode != 0)
             	      return errcode;
              }
              allAssets.flush();
              ics.ClearErrno();
          }
          // Errno -101 is not treated as a failure here.
          if (ics.GetErrno() == -101)
              ics.ClearErrno();
          
          return ics.GetErrno();
      }
      catch (NoSuchFieldException ex)
      {
          getLog().error("Can't find expected field: " + ex.getMessage(), ex);
          ErrorCode.Set(ics,-12001);
          return -12001;
      }
  }
  
  /**
   * Keeps only the newest maxOutstandingRevisions revisions of one asset. It returns -12083 when
   * the asset has no history.
   */
  public static int RemoveExcessRevisions(ICS ics, String sAssetType, Long lAssetId, int maxOutstandingRevisions)
  {

      try
      {
          IList history = ics.RTHistory(sAssetType, lAssetId.toString(),
                          null, null, null, null, "somename");
          if (history == null)
          {
              getLog().error("Asset "+sAssetType+":"+lAssetId+" doesn't appear to have a history");
              ErrorCode.Set(ics,-12083);
              return -12083;              
          }
          ics.RegisterList(history.getName(), null);

          // The row count decides whether to trim at all. The number of deletions depends on how
          // many distinct revision numbers there are.
          if (history.numRows()>maxOutstandingRevisions)
          {
              // The map removes duplicate revision numbers before sorting.
              HashMap historyRevisions = new HashMap();
              int i;
              for (i = 0; history.moveToRow(3, i+1); i++)
              {
                  Integer revisionNumber = new Integer(history.getValue("versionnum"));
                  historyRevisions.put(revisionNumber,revisionNumber);
              }
      
              Integer[] sortArray = new Integer[historyRevisions.size()];
      
              i = 0;
              Iterator iter = historyRevisions.keySet().iterator();
              while (iter.hasNext())
              {
                  sortArray[i] = (Integer)iter.next();
                  i++;
              }
              // Sorted ascending, so the oldest revisions come first.
              Arrays.sort(sortArray);
      
              // Example: revisions 1 to 7 with a maximum of 3 delete 1, 2, 3 and 4 and keep 5, 6
              // and 7. Deletion stops at the first nonzero code.
              for (i = 0; i<sortArray.length-maxOutstandingRevisions; i++)
              {
                  int errcode = callDeleteRevision(ics, sAssetType, lAssetId, sortArray[i]);
                  if (errcode != 0)
                      return errcode;
              }
          }
    
        ics.ClearErrno();
        return 0;
      }
      catch (NoSuchFieldException ex)
      {
          getLog().error("Can't find expected field: " + ex.getMessage(), ex);
          ErrorCode.Set(ics,-12001);
          return -12001;
      }

  }

  /**
   * Copies asset fields into ICS variables, each named with "prefix:" in front, or with no prefix
   * when prefix is null. With excludeFlag, attributes lists the names to leave out. Otherwise it
   * lists the names to include, and null means all local fields.
   */
  public void Scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes)
  {
    Log log = getLog();

    String assettype = this.getAssetType(ics).getStorageName();
    if (log.isTraceEnabled())
    	log.trace("Scattering asset of type "+assettype+" with prefix: "+prefix);
    if (attributes == null)
      {
        // With no list given, excluding nothing means everything. Including by default means local
        // fields only, without the special sections below.
        if (excludeFlag)
            attributes = new FTValList();
        else
            attributes = getLocalFieldList(ics,assettype);
      }

    if (excludeFlag)
      {
        // Starts from all local fields plus every special section, then drops the excluded names.
        FTValList excl = attributes;
        attributes = getLocalFieldList(ics,assettype);
        attributes.setValString("Association-unnamed","Association-unnamed");
        attributes.setValString("Association-named","Association-named");
        attributes.setValString("Publist","Publist");
        attributes.setValString("Dimension","Dimension");
        attributes.setValString("Dimension-parent","Dimension-parent");
        attributes.setValString("SegRating","SegRating");
        attributes.setValString("fwtags","fwtags");
        attributes.setValString("Webreference", "Webreference");
        
        for (Enumeration exceptFor = excl.keys(); exceptFor.hasMoreElements();)
            attributes.removeVal((String)exceptFor.nextElement());
      }

    String sPrefix = ( prefix != null) ? prefix+":" : "";

    if (attributes.getValString("Association-named") != null)
      {
          // References can be scattered only when the children were loaded. Otherwise -12070 is
          // set and the section is skipped.
          if (!m_bChildrenLoaded)
          {
              String msg = "Asset.scatter - Asset is not fully loaded, so asset references cannot be scattered. Use Asset.Load with editable flag to fully load asset.";
              log.error(msg);
              ErrorCode.Set(ics, -12070, msg);
          }
          else
          {
              AssetType at = this.getAssetType(ics);
              String ParentAssetType = at.Get("assettype");
              try
              {
                  IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
                  IAssocNamed[] AssocNamed = we.getItems(ParentAssetType,null,null,null,null,null);
                  if (AssocNamed.length > 0)
                  {
                      int k=0;
                      String association="";
                      for(k=0; k< AssocNamed.length; k++)
                      {
                         association = AssocNamed[k].getName();
                         m_AssetAssociations.scatter(ics,sPrefix,association,AssocNamed[k].isMultivalued());
                      }
                  }
              }
              catch (AssetException e)
              {
                  log.error("Asset.Scatter error "+ErrorCode.Get(ics), e);
              }
          }
          // Each special key is removed once handled, so the final field loop never treats it as a
          // field.
          attributes.remove("Association-named");
      }

    if (attributes.getValString("Association-unnamed") != null)
    {
        if (!m_bChildrenLoaded)
        {
            String msg = "Asset.scatter - Asset is not fully loaded, so asset references cannot be scattered. Use Asset.Load with editable flag to fully load asset.";
            log.error(msg);
            ErrorCode.Set(ics, -12070, msg);
        }
        else
            m_AssetAssociations.scatter(ics,sPrefix,"Association-unnamed",true);
        attributes.remove("Association-unnamed");
    }
    
    if (attributes.getValString("Publist") != null)
    {
      if (!m_bAssetPubLoaded)
      {
          String msg = "Asset:Scatter asset is not fully loaded, so PUBLIST cannot be scattered. Use Asset.Load with editable flag to fully load asset.";
          log.error(msg);
          ErrorCode.Set(ics, -12070, msg);
      }

      // Sets Publist:0 through Publist:n-1 and Publist:Total. The order follows the Hashtable's
      // key enumeration.
      setPubidIfNone(ics);
      Enumeration enoom = pendingPubList.keys();
      int count = 0;
      while (enoom.hasMoreElements() )
      {
          String varname = sPrefix+"Publist"+":"+count;
          String pubid = (String)enoom.nextElement();
          ics.SetVar( varname, pubid );
          count++;
      }
      ics.SetVar(sPrefix+"Publist"+":"+"Total",count);             
      attributes.remove("Publist");
    }

    // Dimension data is scattered only when dimensions are in use for this type. These keys stay
    // in the list, but the final loop ignores them because they are not local fields.
    if (useDimension(ics, theAssetType.getStorageName()))
    {
        if (attributes.getValString("Dimension") != null)
        {
            m_DimensionValues.scatter(ics,prefix,excludeFlag,attributes);
        }
        if (attributes.getValString("Dimension-parent") != null)
        {
            m_DimParentValues.scatter(ics,prefix,excludeFlag,attributes);
        }
    }


    if (attributes.getValString("SegRating") != null)
    {
        m_RatingValues.scatter(ics,prefix,excludeFlag,attributes);
    }

    if (attributes.getValString("fwtags") != null) {
        // tags are joined with ';' into a single variable
        StringBuilder tagsBS = new StringBuilder();
        List<String> tags = getTags();
        // Stored tags are fetched only when none are cached and the asset has an id. Each tag is
        // followed by ';', e.g. "a;b;". The variable is not prefixed.
        if (getId() != null) {
            if (tags == null || tags.isEmpty()) {
                tags = _getTagsHelper(ics, theAssetType.getStorageName(), this.getId().getId());
            }
            for (String tag : tags) {
                tagsBS.append(tag);
                tagsBS.append(';');
            }
        }
        ics.SetVar("fwtags", tagsBS.toString()); // set even when empty
    }



    // "LocalFields" expands to every local field of the type.
    if (attributes.getValString("LocalFields") != null)
      {
        // add every local field to the attributes to scatter
        FTValList localattrs = getLocalFieldList(ics ,assettype);
        Enumeration localkeys = localattrs.keys();
        while (localkeys.hasMoreElements())
          {
            String localattr = (String) localkeys.nextElement();
            attributes.setValString(localattr ,localattrs.getValString(localattr));
          }
        attributes.remove("LocalFields");
      }
    
    if( attributes.getValString( "Webreference" ) != null ) {

	    // Variables are named prefix:Webreferences:Total and prefix:Webreferences:0, :1 and so on.
	    // None are set when the asset has no references.
	    String assetUrlPrefix = prefix + ":" + "Webreferences";
	    int total = webReferences.size();

	    if( total > 0 ) {

            WebReferencesManager manager = new WebReferencesManager( ics );
	    	ics.SetVar( assetUrlPrefix + ":Total", total );
	    	int i = 0;
            for( WebReferencesBean bean : webReferences )
                manager.scatter( ics, bean, assetUrlPrefix + ":" + i++, excludeFlag, attributes );
	    }
    }




    FTVAL oValue = null;
    Enumeration scatterThese = attributes.keys();
    String sName = null;
    String sFullName = null;
    FTValList localattrs = getLocalFieldList(ics, assettype);
    while(scatterThese.hasMoreElements())
      {
        // only local fields are scattered; a missing value is set as empty
        sName = (String)scatterThese.nextElement();
        if (localattrs.getValString(sName)!=null)
        {
            sFullName = sPrefix + sName;
            if( (oValue = this.GetValue(sName)) != null)
            {
                ics.SetVar(sFullName, oValue);
            }
            else
            {
                ics.SetVar(sFullName, "");
            }
            // Fields whose names start with "url" also scatter their _file and _folder parts, each
            // set to empty when missing.
            if (sName.startsWith("url"))
              {
                // split into files and folders and set them
                if ((oValue = this.GetValue(sName+"_file"))!=null)
                {
                    ics.SetVar(sFullName+"_file", oValue);
                }
                else
                {
                    ics.SetVar(sFullName+"_file", "");
                }
                if ((oValue = this.GetValue(sName+"_folder"))!=null)
                {
                    ics.SetVar(sFullName+"_folder", oValue);
                }
                else
                {
                    ics.SetVar(sFullName+"_folder", "");
                }
              }
        }
      }
    ics.ClearErrno();
  }



    
}
