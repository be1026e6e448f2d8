package com.zalralix.xcelerate.asset;
import COM.FutureTense.Export.Reference;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IReference;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.AssetDefaultTemplateManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IPageRef;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ITemplateAssetInstance;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.util.RatableUtil;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * This class is the main class for the asset business logic.
 */
public class Asset extends AbstractObject
        implements IAsset, IAbstractNode, DimensionableAssetInstance,
                   DimensionableAssetParentInstance {

	/**
	 * Resolves a template id from TEMPLATE, or from the template of the asset in OBJECTID. It
	 * returns the default template whenever no Template row matches.
	 */
	public static Long getTemplate(ICS ics, AssetType type, FTValList factors) {
		if (factors == null || type == null) {
			return defaultTemplate(ics);
		}

		// check to see if it is provided by user.
		String template = factors.getValString("TEMPLATE");
		String templateId = null;

		// With no TEMPLATE given, the asset's own template column is used. A non-numeric OBJECTID
		// falls back to the default template.
		if (!Utilities.goodString(template)) {
			String assetIdText = factors.getValString("OBJECTID");
			Long assetId = TextTo.aLong(assetIdText);

			if (assetId == null) {
				return defaultTemplate(ics);
			}

			IAsset asset = Asset.callLoad(ics, assetId, null,
										  type.Get("assettype"),
										  false);
			template = asset.Get("template");
		}

		String query = null;

		// A leading "/" selects a template with no subtype by its name without the slash. For
		// example, "/Layout" matches name "Layout" with a NULL subtype, while "Summary" for type
		// Article matches name "Summary" with subtype "Article".
		if (template.startsWith("/")) {
			query = new String("SELECT id FROM Template" +
							   " WHERE Template.name=" +
							   quoteSQLString(ics, template.substring(1)) +
							   " AND Template.subtype IS NULL");
		} else {
			query = new String("SELECT id FROM Template" +
							   " WHERE Template.name=" +
							   quoteSQLString(ics, template) +
							   " AND Template.subtype=" +
							   quoteSQLString(ics, type.Get(
									   "assettype")));
		}

		// At most one row is fetched, and only its id is used.
		IList il = ics.SQL("Template", query, null, 1, true,
						   new StringBuffer());

		if ((il != null) && il.hasData()) {
			ErrorCode.Clear(ics);

			try {
				templateId = il.getValue("id");
			} catch (Exception e) {
				// The list is released before the default id is returned, just as on the success
				// path.
				ics.RegisterList(il.getName(), null);

				Long defaultTemplateId = defaultTemplate(ics);
				ErrorCode.Set(ics, -12001);
				getLog().error("ASSET.GETTEMPLATE: exception searching for template " +
							   template +
							   " pagename:" + ics.GetVar("pagename") , e);

				return defaultTemplateId;
			}

			ics.RegisterList(il.getName(), null);

			return TextTo.aLong(templateId);
		} else {
			if (il != null) {
				ics.RegisterList(il.getName(), null);
			}

			Long defaulttemplateId = defaultTemplate(ics);

			// A blank template name gets the default id silently, with no error code set.
			if (template.length() > 0) { // no error for blank template
				ErrorCode.Set(ics, -12004);
				getLog().error("ASSET.GETTEMPLATE: template not found for " +
							   "template = " +
							   template + " and assettype = " +
							   type.Get("assettype") +
							   " pagename:" +
							   ics.GetVar("pagename"));
			}

			return defaulttemplateId;
		}
	}

  /**
   * A default template stored for the target takes priority. If there is none, or its load throws,
   * the asset's own template is resolved to an id and then read back as a name.
   */
  @Override
    public String GetTemplateForTarget(ICS ics, Long targetid) {

		String template = null;

        if ( targetid != null ) {
            try {
                template = getAssetDefaultTemplate( ics, targetid );
            }
            catch (AssetException ex) {
                getLog().error("Asset.GetTemplateForTarget exception "+ex.getMessage()+ " pagename:"+ ics.GetVar("pagename"), ex);
            }
		}

    	if ( (template == null || template.length() == 0) ) {

            FTValList vals = new FTValList();
            String assettemplate = Get("template");

            // TEMPLATE is set only when the asset has a template, so getTemplate otherwise loads
            // the asset by OBJECTID.
            if ( assettemplate != null && assettemplate.length() > 0 )
                vals.setValString("TEMPLATE", assettemplate );

            vals.setValString("OBJECTID", GetObjectId().toString() );
            Long templateId = Asset.getTemplate(ics, getAssetType(ics), vals);	//get template id

            String query = new String("SELECT name FROM Template WHERE Template.id=" + templateId);
            IList il = ics.SQL("Template", query, null, 1, true, new StringBuffer());

            // When no row matches, template keeps whatever value it had before the lookup, which
            // may be null or empty.
            if ( il != null && il.hasData() ) {
                try {
                    template = il.getValue("name");
                }
                catch (Exception e) {
                    ErrorCode.Set(ics, -12001);
                    getLog().error("ASSET.GetTemplateForTarget: exception searching for template with id" + templateId +  " pagename:"+ ics.GetVar("pagename") , e);
                }
            }
            // The list is released whether or not it had data.
            if ( il != null ) {
                ics.RegisterList( il.getName(), null);
            }
		}
		return template;
	}

    private String getAssetDefaultTemplate( ICS ics, Long targetid ) throws AssetException {
        String assettype = getAssetType( ics ).getStorageName();
        String subtype = getSubtype( ics );
		IAssetDefaultTemplateManager adtmgr = AssetDefaultTemplateManagerFactory.make( ics );
		IAssetDefaultTemplate adt = adtmgr.load( targetid, assettype, subtype );
        return adt.getDefaultTemplate();
	}

    /**
     * Same lookup as the instance method, but for an asset given by type, subtype and id. TEMPLATE
     * is never set, so the fallback always starts from the asset id.
     */
    public static String GetTemplateForTarget(ICS ics, Long targetid, String assettype, String subtype, String assetid) {

		String template = null;

        if ( targetid != null ) {
            try {
		        IAssetDefaultTemplateManager adtmgr = AssetDefaultTemplateManagerFactory.make( ics );
		        IAssetDefaultTemplate adt = adtmgr.load( targetid, assettype, subtype );
            	template = adt.getDefaultTemplate();
            }
            catch (AssetException ex) {
                getLog().error("Asset.GetTemplateForTarget exception "+ex.getMessage()+ " pagename:"+ ics.GetVar("pagename"), ex);
            }
		}

    	if ( (template == null || template.length() == 0) ) {

            FTValList vals = new FTValList();
            vals.setValString("OBJECTID", assetid );
            AssetType at = Asset.LookupAssetType( ics, assettype );
            Long templateId = Asset.callgetTemplate(ics, at, vals);	//get template id

            String query = new String("SELECT name FROM Template WHERE Template.id=" + templateId);
            IList il = ics.SQL("Template", query, null, 1, true, new StringBuffer());

            if ( il != null && il.hasData() ) {
                try {
                    template = il.getValue("name");
                }
                catch (Exception e) {
                    ErrorCode.Set(ics, -12001);
                    getLog().error("ASSET.GetTemplateForTarget: exception searching for template with id" + templateId +  " pagename:"+ ics.GetVar("pagename") , e);
                }
            }
            if ( il != null ) {
                ics.RegisterList( il.getName(), null);
            }
		}

		return template;
	}

  /**
   * Returns null when the template has no site entries, when the reference is not an IPageRef,
   * when init fails for the target, or when anything throws. That last case also sets error -30.
   */
  @Override
    public String GetTemplatePageName(ICS ics, Long targetid, String pubname) {
    	String retval = null;

    	try{
        	String pagename = null;

            String assettype = getAssetType( ics ).getStorageName();
            String subtype = getSubtype( ics );

            //load the default template and wrapper page for the target
            IAssetDefaultTemplateManager adtmgr = AssetDefaultTemplateManagerFactory.make( ics );
            IAssetDefaultTemplate adt = adtmgr.load( targetid, assettype, subtype );
            String templatename = adt.getDefaultTemplate();
            String wrappername = adt.getWrapperPage();

            Long tid  = GetTemplateID(ics, getAssetType( ics ), templatename, GetObjectId().toString());
            ITemplateAssetInstance tai = (ITemplateAssetInstance)Asset.callLoad(ics, tid, null, "Template", false, 3);

            ISiteCatalogEntry[] siteentries = tai.getSiteEntries();
            if (siteentries.length != 0) {
                if(siteentries.length==1)
                    pagename = siteentries[0].getPagename();
                else{
                    // The loop does not stop at a match, so with several entries under the same
                    // publication the last one wins. For example, entries "A/x" and "B/x" with
                    // pubname "B" give "B/x".
                    if (pubname != null) {
                        for (int i = 0; i < siteentries.length; i++) {
                            if (siteentries[i].getPagename().startsWith(pubname + "/")) {
                                pagename = siteentries[i].getPagename();
							}
						}
					}
                    //no entry matched the publication: fall back to the first site entry
                    if(pagename == null && siteentries.length > 0){
                        pagename = siteentries[0].getPagename();
				    }
				}
            	FTValList args = new FTValList();
                args.setValString("pagename", pagename);
                args.setValString("C", assettype);
                args.setValString("CID", GetObjectId().toString());

                // A wrapper page from the target default is passed as WRAPPERPAGE with the
                // template page arguments.
                if(wrappername!=null && wrappername.length()>0){
                    args.setValString("WRAPPERPAGE", wrappername);
                    pagename = wrappername;
            	}
            	IReference ref = Reference.createReference(URLService.getPageRef(ics), ics, args);

                if (ref instanceof IPageRef) {

                    IPageRef pageRef = (IPageRef) ref;
                    if (pageRef.init(ics, targetid)) {
                    	retval = pageRef.getPagename(ics);
                	}
            	}
        	}
    	}catch(Exception e){
            getLog().error("Asset.GetTemplatePageName exception "+e.getMessage()+ " pagename:"+ ics.GetVar("pagename"), e);
			ErrorCode.Set(ics, -30);
    	}

    	return retval;
    }

    /*
     * Asset Install - adds the default asset columns and calls AbstractObject install
     * @param ics the current ICS context
     * @param schema Vector of column definitions specific to the given asset
     * @param uploadDir upload directory
     * @param aclList comma-delimited list of ACLs
     * @param bTrack table tracking flag
     * @param sAssetType name of the asset type
     * @return result of AbstractObject install
    */
    public static int Install( ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType ) {
        // Installs the dimension tables by default.
        return Install( ics, schema, uploadDir, aclList, bTrack, sAssetType, true);
    }
    /*
     * Asset Install - adds the default asset columns and calls AbstractObject install
     * @param ics the current ICS context
     * @param schema Vector of column definitions specific to the given asset
     * @param uploadDir upload directory
     * @param aclList comma-delimited list of ACLs
     * @param bTrack table tracking flag
     * @param sAssetType name of the asset type
     * @param installDimensions - install dimension tables if true
     * @return result of AbstractObject install
    */
    public static int Install( ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType, boolean installDimensions) {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance( ics );
        // A null schema is replaced by a new Vector. Otherwise the caller's Vector itself receives
        // the added columns.
        if ( schema == null ) {
            schema = new Vector<>();
        }

        // status column for all asset types
        AssetColDef status = new AssetColDef("status", 1, 2, true, true, "Status");
        schema.addElement(status.makeColDef(ics));

        // created/updated audit columns
        AssetColDef createdby = new AssetColDef("createdby", 12, 64, true, true, "Created By");
        schema.addElement(createdby.makeColDef(ics));

        AssetColDef createddate =new AssetColDef("createddate", 91, -1, true, true, "Created Date");
        schema.addElement(createddate.makeColDef(ics));

        AssetColDef updatedby = new AssetColDef("updatedby", 12, 64, true, true, "Updated By");
        schema.addElement(updatedby.makeColDef(ics));

        AssetColDef updateddate =new AssetColDef("updateddate", 91, -1, true, true, "Updated Date");
        schema.addElement(updateddate.makeColDef(ics));

        for (int i=0; i<assetDef.length; i++)
        {
            ColumnDefinition defined = findDefinition(assetDef[i].getName(), schema);
            if(defined==null) {
                ColumnDefinition coldef = assetDef[i].makeColDef(ics);
                schema.addElement(coldef);
            }

        }
  	// Dimension and rating table failures are only logged; the base install below still runs.
  	if (installDimensions) {
        try {
            AssetDimensionManager adm = dsmf.getAssetDimensionManager(sAssetType);
            adm.install("Browser,SiteGod,xceleditor,xceladmin");
            DimParentManager dtm  = dsmf.getDimGroupManager(sAssetType);
            dtm.install("Browser,SiteGod,xceleditor,xceladmin");
        } catch (AssetException e) {
            getLog().error("Failure creating dimension tables: " + e, e);
        }
        }
        try {
            // Rating tables are created only for ratable asset types.
            if (RatableUtil.getInstance().isRatableAssetType(ics, sAssetType)) {
                AssetRatingManager arm = new AssetRatingManager(ics,
                        sAssetType);
                arm.install("Browser,SiteGod,xceleditor,xceladmin");
            }
        } catch (AssetException e) {
            getLog().error("Failure creating rating tables: " + e, e);
        }

        return AbstractObject.Install( ics, schema, uploadDir, aclList, bTrack, sAssetType );
    }

    /*
     * deleteSite - removes the site's assets: assets shared with other sites
     * are unshared from this site, then the assets of the site are deleted.
     * @param ics - Javabeans context.
     * @param siteid  - site to be deleted
     */
    public static void deleteSite(ICS ics, String siteid) throws AssetException
  {
    int i = 0;
    try
    {
      // An empty or non-numeric siteid returns without deleting anything.
      if((siteid != null) && (siteid.length() > 0))
      {
        Long pubid = TextTo.aLong(siteid);
        if(pubid == null)
        {
          return;
        }
        String assetpublication = "AssetPublication";
        // These are the rows of this site whose asset is also listed for another site. Those
        // assets are reshared to the other sites instead of being deleted.
        String query = "Select * from " + assetpublication + " where pubid" + " =" + pubid + " and assetid in (Select assetid from " + assetpublication + " where pubid !=" + pubid + ")";
        IList unsharelist = ics.SQL(assetpublication, query, null, -1, true, new StringBuffer());
        if(unsharelist != null)
        {
          ics.RegisterList(unsharelist.getName(), null);
        }
        if(unsharelist != null && unsharelist.hasData())
        {
          // First pass: every tracked asset is checked out before any sharing changes, so a
          // checkout failure throws before any asset has been reshared.
          for( i = 0; unsharelist.moveToRow(3, i+1); i++)
          {
            Long assetid = new Long(unsharelist.getValue("assetid"));
            String assettype = unsharelist.getValue("assettype");
            boolean isTracked = ics.IsTracked(assettype);
            if(isTracked)
            {
              if(Asset.callCheckOut(ics, assettype, assetid, null) < 0)
              {
                String msg = XcelErrorCode.translate(ics, null, "dvin/UI/FailedToCheckoutAsset");
                throw new AssetException(msg + "(" + ics.GetErrno() + ")");
              }
            }
          }
          for( i = 0; unsharelist.moveToRow(3, i+1); i++)
          {
            Long assetid = new Long(unsharelist.getValue("assetid"));
            String assettype = unsharelist.getValue("assettype");
            boolean isTracked = ics.IsTracked(assettype);
            IAsset asset = Asset.callLoad(ics, assetid, null, assettype, false, 1);
            if(asset != null)
            {
              // share with the remaining sites only
              String sharequery = "Select distinct pubid from AssetPublication where assetid=" + unsharelist.getValue("assetid");
              IList pubList = ics.SQL("AssetPublication", sharequery, null, -1, true, new StringBuffer());
              String publist = "";
              if(pubList != null)
                ics.RegisterList(pubList.getName(), null);
              if( pubList != null && pubList.hasData()) {
                for( int j = 0; pubList.moveToRow(3, j+1); j++)
                if (!pubList.getValue("pubid").equals(siteid))
                    publist = publist + pubList.getValue("pubid") + ";";
                publist = publist.substring(0, publist.length() -1);
              }

              asset.Share(ics, publist);
              if(isTracked)
              {
                // Check-in happens only for tracked types, matching the checkout in the first
                // pass.
                asset.CheckIn(ics,"",false);
              }
            }
          }
        }

        // The assets still listed for the site are grouped by type and removed in a single
        // DeleteHeterogeneousAssets call.
        query = "Select distinct assettype from " + assetpublication + " where pubid=" + pubid;
        IList assettypelist = ics.SQL(assetpublication, query, null, -1, true, new StringBuffer());
        if(assettypelist != null)
        {
          ics.RegisterList(assettypelist.getName(), null);
        }
        if(assettypelist != null  && assettypelist.hasData())
        {
          // Entries are indexed by row position in assettypelist, and the loop below walks the
          // same list in the same order, so assetids[i] always pairs with the type in row i+1.
          Hashtable[] assetids = new Hashtable[assettypelist.numRows()];
          for(i = 0; assettypelist.moveToRow(3, i+1); i++)
          {
            assetids[i] = new Hashtable();
            query = "Select * from " + assetpublication + " where pubid" + " =" + pubid + " and assettype=" + quoteSQLString(ics, assettypelist.getValue("assettype"));
            IList deletelist = ics.SQL(assetpublication, query, null, -1, true, new StringBuffer());
            if(deletelist != null)
            {
              ics.RegisterList(deletelist.getName(), null);
            }
            if(deletelist != null && deletelist.hasData())
            {
              for( int j = 0; deletelist.moveToRow(3, j+1); j++)
              {
                 // Each map holds id to id because DeleteAssets takes lock names and load ids from
                 // the values and tests referrers against the keys.
                 assetids[i].put(deletelist.getValue("assetid"), deletelist.getValue("assetid"));
              }
            }
          }
          i = 0;
          Hashtable hetMap = new Hashtable();
          for( ; assettypelist.moveToRow(3, i+1); i++)
          {
            String assetTypeName = assettypelist.getValue("assettype");
            Map assets = assetids[i];
            hetMap.put(assetTypeName, assets);
          }
          int result = DeleteHeterogeneousAssets(ics, hetMap);
          // A negative result is raised as an AssetException carrying errdetail1.
          if(result < 0)
          {
            throw new AssetException(ics.GetVar("errdetail1"), false);
          }
        }
      }
    }
    catch(NoSuchFieldException ex)
    {
      getLog().error("Asset.deleteSite exception getting asset ids ", ex);
      throw new AssetException("Exception getting asset ids for site, " + siteid + " exception," + ex, ex);
    }
  }

  /**
   * Calls the static DeleteAssets(ICS, String, Map) on the class named in the type's "logic"
   * column. If the type is not found, nothing is invoked and the current errno is returned.
   */
  public static int callDeleteAssets(ICS ics, String assettype, Map assetids)
  {
    String sClass = null;

    try
    {
      AssetType at = LookupAssetType(ics, assettype);

      if(at != null)
      {
        sClass = at.Get("logic");
        Class c = Class.forName(sClass);
        Class[] api = new Class[]{ICS.class, String.class, Map.class};
        Method m = c.getMethod("DeleteAssets", api);
        int rval = ((Integer)m.invoke(null, ics, assettype, assetids)).intValue();
        return rval;
      }
    }
    catch(ClassNotFoundException exception)
    {
      String sMessage = "Error: could not find class "
                        + sClass + " in Asset.callDeleteAssets()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10001,
                    sMessage);
    }
    catch(NoSuchMethodException exception)
    {
      String sMessage = "Error: could not find method DeleteAssets"
                        +" in Asset.callDeleteAssets()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10002,
                    sMessage);
    }
    catch (InvocationTargetException ex)
    {
       // The exception thrown inside DeleteAssets is logged, not the reflection wrapper.
       Throwable x = ex.getTargetException();
       String sMessage = "Error: error invoking method DeleteAssets"
                        +" in Asset.callDeleteAssets()";
      getLog().error(sMessage, x);
      ErrorCode.Set(ics, -10003,
                    sMessage);
    }
    catch (Exception exception)
    {
      String sMessage = "Error: error invoking method DeleteAssets"
                        +" in Asset.callDeleteAssets()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10003,
                    sMessage);
    }
    // Reached only after a failure or an unknown type, so the result is whatever errno the catch
    // blocks or earlier calls left.
    return ics.GetErrno();
  }

  /* This method is used to delete assets without taking locks.
   * If you already acquired locks on all of the deleteable assets, call this method in order to prevent a deadlock.
   */
  public static int callDeleteAssetsNoLock(ICS ics, String assettype, Map assetids)
  {
    String sClass = null;

    try
    {
      AssetType at = LookupAssetType(ics, assettype);

      if(at != null)
      {
        sClass = at.Get("logic");
        Class c = Class.forName(sClass);
        Class[] api = new Class[]{ICS.class, String.class, Map.class};
        // Mirrors callDeleteAssets, but invokes DeleteAssetsNoLock on the logic class.
        Method m = c.getMethod("DeleteAssetsNoLock", api);
        int rval = ((Integer)m.invoke(null, ics, assettype, assetids)).intValue();
        return rval;
      }
    }
    catch(ClassNotFoundException exception)
    {
      String sMessage = "Error: could not find class "
                        + sClass + " in Asset.callDeleteAssetsNoLock()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10001,
                    sMessage);
    }
    catch(NoSuchMethodException exception)
    {
      String sMessage = "Error: could not find method DeleteAssetsNoLock"
                        +" in Asset.callDeleteAssetsNoLock()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10002,
                    sMessage);
    }
    catch (InvocationTargetException ex)
    {
       Throwable x = ex.getTargetException();
       String sMessage = "Error: error invoking method DeleteAssetsNoLock"
                        +" in Asset.callDeleteAssetsNoLock()";
      getLog().error(sMessage, x);
      ErrorCode.Set(ics, -10003,
                    sMessage);
    }
    catch (Exception exception)
    {
      String sMessage = "Error: error invoking method DeleteAssetsNoLock"
                        +" in Asset.callDeleteAssetsNoLock()";

      getLog().error(sMessage, exception);
      ErrorCode.Set(ics, -10003,
                    sMessage);
    }
    return ics.GetErrno();
  }

  /**
   * Check to see that the specified asset(s) can be deleted, then delete them by
   * invoking the DeleteAssetsNoLock method while holding the locks.
   * A read lock is taken on "Asset" and a lock on each asset being deleted.
   * Deletion fails if an asset is referenced by an asset of another type or
   * by an asset outside the delete set.
   *
   * @param ics  current runtime context
   * @param sAssetType name of the asset type
   * @param assetids map whose values are the object ids to delete
   * @return int indicating whether asset was successfully locked and
   * deleted
   */
public static int DeleteAssets( ICS ics, String sAssetType, Map assetids )
    {
    int result=0;

    try {

      ILockManager lockManager = LockManagerFactory.make(ics);
      String [] readLock = new String[1];
      readLock[0] = "Asset";
      // One lock name is built per map value, so the values must be numeric id strings or new Long
      // throws.
      String [] locknames = new String[assetids.size()];
      Iterator enoom = assetids.values().iterator();
      int i=0;
      while(enoom.hasNext()) {
        String id = (String) enoom.next();
        locknames[i] = GetLockName(sAssetType,  new Long(id));
      	i++;
      }
      // The "Asset" read lock and one lock per asset are held across canEdit, the referrer check
      // and the delete, so all three see the same state.
      lockManager.enterLocks(readLock, locknames);

      try {
        result = canEdit(ics, sAssetType, assetids);
          if(result >= 0) {

            //Get assets that refer to assets in the delete set.
            Iterator enum1 = assetids.values().iterator();
            Hashtable assets = new Hashtable();
            while (enum1.hasNext()) {
                String assetid = (String) enum1.next();
                assets.put(assetid, sAssetType);
            }
            FTValList emptyList = new FTValList();
            // All asset types are passed so referrers of any type are found, not only those of
            // sAssetType.
            IList allAssetTypes = AssetType.List(ics, emptyList, null);
            FTValList assetList = new FTValList();
            result = NotifyGetReferringToAssets(ics, allAssetTypes, assets, assetList);

            if ((result >= 0) && (!assetList.isEmpty())) {
                //each referring asset must be of the same type and in the delete set

                for (Enumeration referers = assetList.keys() ; referers.hasMoreElements(); ) {
                    String assetid = (String)referers.nextElement();
                    String assettype = assetList.getValString(assetid);
                    // One referrer of another type fails the whole delete set.
                    if(! assettype.equals(sAssetType)) {
                        result = -12074;
                        ErrorCode.Set(ics, result);
                        throw new AssetException("Asset is referenced by "+assettype+" with id, "+assetid);                        
                    }else {
                        // check to see if referring id is in the delete set
                        if (!assetids.containsKey(assetid)) {
                            result = -12074;
                            ErrorCode.Set(ics, result);
                            throw new AssetException("Asset is referenced by " + assettype + " with id, " + assetid);                        
                        }
                    }
                }
            }
            if (allAssetTypes != null) {
                ics.RegisterList(null, allAssetTypes);
            }
          }
          // The delete runs only when canEdit and the referrer check both leave result
          // non-negative.
          if(result >= 0) {
            result = callDeleteAssetsNoLock(ics, sAssetType, assetids);
          }

      } finally {
        // Locks are released even when an AssetException or any other exception leaves the block.
        lockManager.leaveLocks(readLock, locknames);
      }
    } catch (AssetException e) {

        // Only AssetException is caught here, and the referrer checks set result to -12074 before
        // throwing, so the caller sees that code. Other exceptions propagate after the locks are
        // released.
        ErrorCode.Set( ics, result,e.getMessage() );
        getLog().error("Error in Asset:DeleteAssets ", e);
    }
    return result;
    }

    /**
     * Check to see if the assets can be edited.
     *
     * @param ics  current runtime context
     * @param assetType name of the asset type
     * @param assetids map whose values are the object ids to check
     * @return  0 if the assets can be edited, otherwise an error code
     */

    protected static int canEdit(ICS ics, String assetType, Map assetids) {

            //Get assetids used in load

            StringBuffer ids = new StringBuffer();
            Iterator enoom = assetids.values().iterator();
            int i=0;
            while(enoom.hasNext()) {
                String id = (String) enoom.next();
                if(i>0)
                    ids.append(",");
                // Values are joined with commas for the load. For example, "5" and "7" give "5,7".
                ids.append(id);
                i++;
            }
            IAsset []assets = callLoadAll(ics,assetType,ids.toString(),',',new Integer(-1),2);
            // A failed load returns the errno it left.
            if(assets== null){
                 return  ics.GetErrno();
            }
            // If the loaded assets cannot be edited, -12034 is returned with a "Publish in
            // progress" message.
            if (!CanEdit(ics, assets)) {
                int result= -12034;
                ErrorCode.Set(ics, result, "Error: Publish in progress");
                return result;
            }

        return 0;
 }

}
