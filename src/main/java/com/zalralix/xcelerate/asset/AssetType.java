/*
 * Stores asset type definitions as rows of the AssetType storage table through the AbstractObject
 * base class. Install and Deinstall create or remove that table together with the
 * AssetRelationTree node storage and two delete-notification registrations. Set only lets the
 * logic column hold a concrete class that implements IAsset. Save and Delete remove matching
 * entries from the shared AssetTypeDefManager synchronized hash so cached type definitions are
 * rebuilt. For publishing, mirrorAssetTypes serializes the named types into a mirror session and
 * runs AssetTypeRemoteElement remotely, and saveMirroredAssetTypes reads such a session back,
 * saves and installs each type, and enables them in a publication.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.search.util.AssetIndexSourceConfigHandler;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.framework.objects.AbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IObjectPublishManager;
import com.zalralix.xcelerate.interfaces.ObjectPublishManagerFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AssetType extends AbstractObject {
    private static final long serialVersionUID = -1612297755179066218L;
    public static final String RELATIONTREE_NAME = "AssetRelationTree";
	public static final String STORAGE_NAME = "AssetType";
	public static final String NAME = "assettype";
	public static final String LOGIC = "logic";
	public static final String DESCRIPTION = "description";
	/**
	 * Column names that Install adds to the schema and that saveFromAtd fills from a descriptor.
	 */
	public static String SEARCHMODE = "usesearchindex";
	public static String SEARCHARG = "indexfile";
	public static String PLURAL = "plural";
	public static String URLDESCRIPTOR = "urldescriptor";
	public static String CANBECHILD = "canbechild";
	public static String CANBECHILDTRUE = "T";
	public static String USEDIMENSION = "usedimension";
	public static final Class IASSET_CLASS = IAsset.class;
	public static final Class LOGIC_DEFAULT = Asset.class;

	public static final String TEMPLATE_TYPE_NAME = "Template";

	/**
	 * Compared case-insensitively with the logic column in Save to decide whether the AMAsset
	 * cache for this type must be flushed.
	 */
	private static String AMASSETLOGIC = "com.zalralix.assetmaker.asset.AMAsset";
	/**
	 * Markers searched for in the remote response text; the text after FAILURE is added to the
	 * error message.
	 */
	private static final String SUCCESS = "##SUCCESS##";
	private static final String FAILURE = "##FAILURE##";

	/**
	 * Binds the object to the AssetType table with no column values; Create and every Load start
	 * from this.
	 */
	public AssetType() {
		super(STORAGE_NAME);
	}

	/**
	 * Fills the columns from the current row of the given list.
	 */
	public AssetType(ICS ics, IList list) {
		super(STORAGE_NAME);
		Gather(ics, list);
	}

	/**
	 * Returns a new, unsaved row whose logic defaults to the Asset class and whose search mode is
	 * "0"; the caller sets the other columns before Save.
	 */
	public static AssetType Create(ICS ics) {
		AssetType result = new AssetType();
		result.Set("logic", LOGIC_DEFAULT);
		result.Set(SEARCHMODE, "0");
		return result;
	}

	/**
	 * Drops the relation tree first, and drops the AssetType storage only when that returned 0.
	 * Event deregistration is attempted in either case, and if it fails the status is replaced
	 * with the ICS errno.
	 */
	public static int Deinstall(ICS ics) {
		int status = AbstractNode.Deinstall(ics, RELATIONTREE_NAME);
		if (status == 0)
			status = AbstractObject.Deinstall(ics, STORAGE_NAME);
		try {			
			AssetNotifySiteDelete ansd = new AssetNotifySiteDelete(ics);
			ansd.deregister();
			
			AssetNotifyAssetTypeDelete atd = new AssetNotifyAssetTypeDelete(ics);
			atd.deregister();
		} catch(AssetException ex) {
			ics.LogMsg("AssetType.Deinstall exception de-registering events. exception, " + ex);
			status = ics.GetErrno();
		}
		return status;
	}

	/**
	 * Resolves the logic column with Class.forName; if the class cannot be found it prints a
	 * message and returns null, which callers must handle.
	 */
	public Class getAssetClass() {
		String assetClassName = Get(LOGIC);
		Class assetClass = null;
		try {
			assetClass = Class.forName(assetClassName);
		} catch (ClassNotFoundException ex) {
			System.out.println(
				"AssetType \"" + Get(NAME) + "\": cannot find class \"" + assetClassName + "\".");
			return null;
		}
		return assetClass;
	}

	/**
	 * The storage name is the type's own assettype value, for example "Page", not the shared
	 * AssetType table name.
	 */
	public String getStorageName() {
		return Get(NAME);
	}

	/**
	 * Appends the column definitions to the caller's schema vector, or to a new vector when it is
	 * null, then installs the table. The relation tree is installed only if the table install
	 * returned 0.
	 */
	public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack) {
		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(ics, 3));

		Vector cc_NotNull = new Vector(2);
		cc_NotNull.addElement(new ColumnConstraint(ics, 2));

		Vector cc_Null = new Vector(2);
		cc_Null.addElement(new ColumnConstraint(ics, 1));

		if (schema == null) {
			schema = new Vector(2);
		}

		//Need to define the columns:
		schema.addElement(
			new ColumnDefinition(ics, NAME, Types.VARCHAR, new Integer(32), null, cc_Unique_NotNull));
		schema.addElement(
			new ColumnDefinition(ics, PLURAL, Types.VARCHAR, new Integer(255), null, cc_NotNull));
		schema.addElement(
			new ColumnDefinition(ics, LOGIC, Types.VARCHAR, new Integer(255), null, cc_NotNull));
		schema.addElement(
			new ColumnDefinition(ics, DESCRIPTION, Types.VARCHAR, new Integer(255), null, cc_NotNull));
		schema.addElement(new ColumnDefinition(ics, SEARCHMODE, Types.INTEGER, null, null, cc_NotNull));
		schema.addElement(
			new ColumnDefinition(ics, SEARCHARG, Types.VARCHAR, new Integer(255), null, cc_Null));
		schema.addElement(
			new ColumnDefinition(ics, URLDESCRIPTOR, Types.VARCHAR, new Integer(255), null, cc_Null));
		schema.addElement(
			new ColumnDefinition(ics, CANBECHILD, Types.CHAR, new Integer(1), null, cc_Null));
		schema.addElement(
			new ColumnDefinition(ics, USEDIMENSION, Types.CHAR, new Integer(1), null, cc_Null));
		schema.addElement(
			new ColumnDefinition(ics, "fw_uid", Types.VARCHAR, new Integer(255), null, cc_Null));

		int status = 0;
		status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack, STORAGE_NAME);
		if (status == 0)
			status =
				AbstractNode.Install(
					ics,
					new Vector(),
					null,
					aclList,
					false,
					RELATIONTREE_NAME);
		// Event registration runs whatever the install status was; an AssetException replaces the
		// status with the ICS errno.
		try {
			AssetNotifySiteDelete ansd = new AssetNotifySiteDelete(ics);
			ansd.register();
			
			AssetNotifyAssetTypeDelete atd = new AssetNotifyAssetTypeDelete(ics);
			atd.register();
		} catch(AssetException ex) {
			ics.LogMsg("AssetType.Install exception registering events. exception, " + ex);
			status = ics.GetErrno();
		}
		return status;

	}

	@Override
	public int Delete(ICS ics) {
		String name = Get(NAME);
		_clearTypeCache(ics, name);
		AssetIndexSourceConfigHandler indexSourceConfigHandler =
			new AssetIndexSourceConfigHandler(ics);
		indexSourceConfigHandler.manageAssetTypeIndex(name, "Delete");

		return super.Delete(ics);
	}

	public static IList List(ICS ics, FTValList aArgument, String sOrder) {
		return AbstractObject.List(ics, aArgument, sOrder, STORAGE_NAME);
	}

	/**
	 * Returns null whenever Read reports a non-zero status, so callers cannot tell a missing row
	 * from a read error.
	 */
	public static AssetType Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock) {
		AssetType result = new AssetType();
		if (result.Read(ics, lObjectId, iObjectVersion, bLock) != 0)
			result = null;
		return result;
	}

	/**
	 * Only the field name "assettype" is supported; any other field name yields null without a
	 * query.
	 */
	public static AssetType  Load(ICS ics, String sField, String sValue) {
		AssetType result;

		if (sField.equals("assettype")) {
			result = Load(ics, sValue);
		} else
			result = null;

		return result;
	}
	
	public static AssetType Load(ICS ics, String sAssetType) {
		AssetType result;
		
		result = new AssetType();
		FTValList list = new FTValList();
		list.setValString("assettype", sAssetType);
		if (result.Read(ics, list) != 0)
			result = null;

		return result;
	}

	@Override
	public void Set(String name, String value) {
		if (name.equals(LOGIC)) {
			Class c = null;
			try {
				c = Class.forName(value);
			} catch (ClassNotFoundException ex) {
				System.out.println("AssetType: cannot find class \"" + value + "\".");
				return;
			}
			if (IASSET_CLASS.isAssignableFrom(c) == false) {
				System.out.println(
					"AssetType: Cannot set "
						+ name
						+ " to \""
						+ value
						+ "\", it does not implement IAsset.");
				return;
			}
			if (c.isInterface() == true) {
				System.out.println(
					"AssetType: Cannot set "
						+ name
						+ " to \""
						+ value
						+ "\", it must be a class, not an interface.");
				return;
			}
		}
		super.Set(name, value);
	}

	/**
	 * @param name A string specifying the column/field's name.
	 * @param c The value to be set.
	 */
	public void Set(String name, Class c) {
		if (name.equals(LOGIC)) {
			if (IASSET_CLASS.isAssignableFrom(c) == false) {
				System.out.println(
					"AssetType: Cannot set "
						+ name
						+ " to \""
						+ c
						+ "\", it does not implement IAsset.");
				return;
			}
			if (c.isInterface() == true) {
				System.out.println(
					"AssetType: Cannot set "
						+ name
						+ " to \""
						+ c
						+ "\", it must be a class, not an interface.");
				return;
			}
			super.Set(name, c.getName());
		} else {
			System.out.println("AssetType: Cannot set " + name + " to a Class object.");
		}
	}
	
	/**
	 * "Page" always qualifies. Otherwise the result is true only when the logic class itself lists
	 * ISitePlan among the interfaces it declares directly, because getInterfaces does not include
	 * interfaces inherited from superclasses. Any exception, including a null from getAssetClass,
	 * gives false.
	 */
	public boolean CanHaveSitePlanNode()
	{
		boolean bCanHaveSitePlanNode = false;
		try {
			if("Page".equals(getStorageName()))
				return true;
			Class c = Class.forName(getAssetClass().getName());
			Class[] interfaces = c.getInterfaces();
		    for (int i = 0; i < interfaces.length; i++) {
		    	if (interfaces[i].getName().equals("com.zalralix.xcelerate.interfaces.ISitePlan")) {
		    		bCanHaveSitePlanNode = true;
		    		break;
		    	}
		    }
		} catch(Exception e) {
		}
		return bCanHaveSitePlanNode;
	}
	
	/**
	 * Builds an IN clause from the assettype column of the list named by TYPELIST, runs it, and
	 * registers the result under the name given in LIST. It throws when the query returns null.
	 */
	public static void ListAll(ICS ics, FTValList vIn)
			throws Exception {
		FTValList list = vIn.copy();	 
	    
		// build the filter clause from whats passed in
		
	    StringBuffer whereClause = new StringBuffer();
		String listName;
		int i=0;
	    
	    // use the special struct passed in as TYPELIST which is here used to store
		// the typelist
		whereClause.append("SELECT * FROM AssetType WHERE assettype IN (");

		// get the list.
		listName = vIn.getValString("TYPELIST");
		if (listName != null) {
			IList existing = ics.GetList(listName);
			if (existing != null) {
				// Trace for rows A and B: A is read and appended as 'A', the cursor is set to row
				// 1 and i becomes 1. The loop then moves to row 2 and appends ,'B', and the move
				// to row 3 fails, giving IN ('A','B'). A missing or empty list leaves IN ().
				if (existing.hasData()) {
					String x = existing.getValue("assettype");
					existing.moveToRow( 3 /*LIST_MOVETO_ABS*/, i+1);
					whereClause.append("'" + escapeSql(x) + "'");
					i++;
				}

				while (existing.moveToRow( 3 /*LIST_MOVETO_ABS*/, i+1)) {
					String x = existing.getValue("assettype");
					whereClause.append(",'" + escapeSql(x) + "'");
					i++;
				}
			}
		}

		// if given an order then add it.
		if (list.getValString("ORDER") != null) {
			whereClause.append(") ORDER BY " + list.getValString("ORDER"));
		} else {
			whereClause.append(")");
		}

		// setup the list.
		StringBuffer sqlError = new StringBuffer();
		// Errno is cleared first so that the value read after a null result belongs to this query.
		ics.ClearErrno();
		IList resultSet = ics.SQL("AssetType", whereClause.toString(), null, -1, true, sqlError);

		// on bad then throw
		if (resultSet == null) {
			int sqlErrorNo = ics.GetErrno();
			throw new Exception("SQL statement failed " + sqlErrorNo + ":" + sqlError);
		}
		
		ics.RegisterList( list.getValString("LIST"), resultSet);
	}

	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Errors are not thrown to the caller: an AssetException is turned into an ICS error code and
	 * logged.
	 */
	public static void mirrorAssetTypes(ICS ics, String assettypes[], MirrorQueue mq,String pubid) 
	{
		Log publishLog=LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");
		try
		{
			// The Hashtable removes duplicate names, and its enumeration order does not follow the
			// array order.
			Hashtable types = new Hashtable();
			int i;
			// convert the array of typenames into a hash for use below
			for (i=0; i < assettypes.length;i++) 
			{
				types.put(assettypes[i],assettypes[i]); 
			}
			// create a unique mirror sessionid id to handle the assets
			String mirrorSessionID = ics.genID(true);		

			if(publishLog.isDebugEnabled())
			publishLog.debug("Mirroring asset types " + types.keySet());
			IObjectPublishManager opm = ObjectPublishManagerFactory.make(ics);  
			try
			{
				Enumeration enumtypes = types.elements();
				FTVAL valueArray[];
				publishLog.debug("Creating and storing serialized version of asset types ");
				
				while(enumtypes.hasMoreElements())
				{
					// Each type becomes one row of the mirror session, holding the FTVAL that
					// Asset.mirrorAssetType returns.
					valueArray=new FTVAL[1];
					String assetType=(String)enumtypes.nextElement();
					publishLog.debug("asset type "+assetType);
					valueArray[0] = Asset.mirrorAssetType(ics,assetType,mq);
					opm.addData(mirrorSessionID,valueArray); 
					publishLog.debug("success");
					i++;
				}
				// The rows must be sent before the remote element runs, because the remote side is
				// given only the session id and, when present, pubid.
				opm.sendRows(mirrorSessionID,mq);
				FTValList args = new FTValList();
				args.setValString("sessionid",mirrorSessionID);				
				if(pubid!=null)
					args.setValString("pubid",pubid);
				String response = mq.remoteExecute(ics, "AssetTypeRemoteElement",args);
				
				if (response == null)
				{
					int errNo = ics.GetErrno();

					ErrorCode.Set(ics,XcelErrorCode.PUB_SETUP_FAILURE);
					String msg = "No response from remote execute trying to save assettype [error was "+errNo+"]";
					ics.LogMsg("AssetType.mirrorAssetTypes - " + msg);
					publishLog.error("AssetType.mirrorAssetTypes - " + msg);
			
					throw new AssetException(msg);
				}
				// A response without the SUCCESS marker counts as a failure even if it contains no
				// FAILURE marker.
				if (response.indexOf(SUCCESS) == -1)
				{
					ErrorCode.Set(ics,XcelErrorCode.PUB_SETUP_REMOTE_FAILURE);
					StringBuffer msg = new StringBuffer("Remote assettype publish error");      
					
					int failidx = response.indexOf(FAILURE);
					if (failidx != -1)
						msg.append("<br/>" + response.substring(failidx + FAILURE.length() ));
			
					ics.LogMsg("AssetType.mirrorAssetTypes - " + msg.toString() + response);
					publishLog.error("AssetType.mirrorAssetTypes - " +msg +response);
					throw new AssetException(msg.toString());
				}
			}
			finally
			{
				// Errno is saved before deleteMirrorSession and put back afterwards when it is
				// non-zero, so deleting the session cannot hide the publish error.
				int err = ics.GetErrno();
				opm.deleteMirrorSession(mirrorSessionID);
				if (err != 0)
				{
					ics.SetErrno(err);
				}
			}
		}
		catch(AssetException ex)
		{
			// Substitutes a fixed non-zero code when errno is 0 so that the failure is still
			// recorded.
			int err = ics.GetErrno();
			if (err == 0)
			{
				err = -100;
			}
			ErrorCode.Set(ics, err, ex.getMessage());
			publishLog.error("Error in AssetType.mirrorAssetTypes ", ex);
		}
	}

	/**
	 * Reads a mirror session written by mirrorAssetTypes, saves each serialized type, installs
	 * each one with a fixed role list, and enables them in the publication with the given id.
	 * Failures are recorded as ICS error codes.
	 */
	public static void saveMirroredAssetTypes(ICS ics, String mirrorSessionID,String pubid)
	{
		try
		{
			IObjectPublishManager opm = ObjectPublishManagerFactory.make(ics); 
			IListBasic x = opm.readData(mirrorSessionID);
			// An empty session returns here, before the inner try, so its finally block does not
			// delete the session.
			if(x.hasData() == false)
			{
				return;	
			} 
			try
			{
				// The array is sized to the row count and filled by absolute row moves starting at
				// row 1.
				String[] assettypes = new String[x.numRows()];
				int i=0;
				while(x.moveToRow(3,i+1))
				{	
					FTVAL value = x.getFileContents("urldata");				
					assettypes[i] = Asset.saveMirroredAssetType(ics, value);
					i++;
				}
				
				// enable the asset types				
				String acllist = "Browser,SiteGod," 
				   + XcelProperties.getRequiredProperty(ics, "xcelerate.editrole")
				   + "," + XcelProperties.getRequiredProperty(ics, "xcelerate.adminrole" );
				for (i=0; i < assettypes.length; ++i )
				{
					// The default upload directory is the defaultbase property joined to the type
					// name with a backslash.
					String defdir = XcelProperties.getRequiredProperty(ics, "xcelerate.defaultbase")+"\\"+assettypes[i];
					Asset.callInstall(ics, assettypes[i], defdir, acllist);
				} 
        
				// now disable/enable the assettypes in the remote publication.
				if(pubid==null)
					throw new AssetException("Error:" + ics.GetErrno()+
					"Cannot load publication with id, " + pubid);
			
				Publication pub = Publication.Load(ics,new Long(pubid), null, false);
				if (pub != null)
				{
					StringBuffer atypes = new StringBuffer();
					boolean needComma = false;
					for (i=0; i < assettypes.length; ++i )
					{
						if (needComma)
						{
							atypes.append(",");
						}
						atypes.append("'"+escapeSql(assettypes[i]) +"'");
						needComma = true;
					}
					// Looks up the ids of the saved types by name, because EnableAssetTypes takes
					// ids rather than names.
					String query = "Select id from AssetType where assettype in ("+atypes+")";
					IList types = ics.SQL("AssetType",query, null, -1, true, new StringBuffer());
					if(types == null || !types.hasData())
						throw new AssetException("Error:" + ics.GetErrno()+
						" Cannot get assettypes with ids, " + atypes);					
					
					String[] assettypeids = new String[types.numRows()];
					i=0;
					
					while(types.moveToRow(3,i+1))
					{	
						assettypeids[i] = types.getValue("id");
						i++;
					}
					pub.EnableAssetTypes(ics, assettypeids);
				}  
				// Errno is cleared on success so the finally block does not restore an earlier
				// value.
				ics.ClearErrno();
			}
			catch(NoSuchFieldException e)
			{
				ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			}
			finally
			{
				int err = ics.GetErrno();
				opm.deleteMirrorSession(mirrorSessionID);			
				if (err != 0)
				{
					ics.SetErrno(err);
				}
			}
		}
		catch(AssetException ex)
		{
			int errNo = ics.GetErrno();
			ErrorCode.Set(ics,errNo,"Exception saving Asset Types Exception: "+ ex);
		
		}
	}

    @Override
    public int Save(ICS ics) {
    		String logic = Get(LOGIC);
    		if (AMASSETLOGIC.equalsIgnoreCase(logic)) {
                    AMAsset.flushCache(getStorageName());
    		}
    		if (! Utilities.goodString(Get("fw_uid"))) {
    		    String uid = Utilities.generateUUID();
    		    Set("fw_uid", uid);
    		}
                int code = super.Save(ics);
                //invalidate the cached type definitions
                _clearTypeCache(ics, Get(NAME));
                return code;
    }
        
    
    
    /**
     * Keys are matched by substring, so clearing "Page" also removes any key that contains
     * "PageAttribute". A null name clears the whole hash. Matching keys are collected first and
     * then removed, so the key set is not changed while it is being iterated.
     */
    private void _clearTypeCache(ICS ics, String typename) { 
        ISyncHash assetTypeDefCache = ics.GetSynchronizedHash(AssetTypeDefManager.class.getName(), true, -1, 1000, true, true);
        if (null != typename) {
            Set<String> keys = assetTypeDefCache.keySet();
            Set<String> removeKeys = new HashSet<String>();
            for(String key: keys) {
                if (key.contains(typename)) {
                    removeKeys.add(key);
                }
            }
            
            for(String key: removeKeys) {
                assetTypeDefCache.remove(key);
            }            
        } else {
            assetTypeDefCache.clear();
        }
    }
    
    
    /**
     * Loads the row by name or creates a new one, overwrites every column from the descriptor, and
     * saves it. The logic value still passes through the validating Set.
     */
    public static void saveFromAtd(ICS ics, IAssetTypeDescriptor atd) throws AssetException {
        String assettype = atd.getAssetType();
        AssetType at = AssetType.Load(ics, assettype);
        if (at == null) {
            at = AssetType.Create(ics);
        }
        
        if (at != null) {
            at.Set(AssetType.NAME, assettype);
            at.Set(AssetType.PLURAL, atd.getPlural());
            at.Set(AssetType.LOGIC, atd.getLogic());
            at.Set(AssetType.DESCRIPTION, atd.getDescription());
            at.Set(AssetType.SEARCHMODE, atd.getUseSearchIndex());
            at.Set(AssetType.SEARCHARG, atd.getIndexFile());
            
            
            at.Set(AssetType.URLDESCRIPTOR + "_file", atd.getUrlDescriptorSpec());
            at.Set(AssetType.URLDESCRIPTOR, atd.getUrlDescriptorData());
            
            at.Set(AssetType.CANBECHILD, atd.getCanBeChild());
            at.Set(AssetType.USEDIMENSION, atd.getUseDimension());
            at.Set("fw_uid", atd.getUid());
            
            at.Save(ics);
        }
        
        // Success is judged only by the ICS errno after Save, so an errno left non-zero by any
        // earlier call also causes the exception.
        int err = ics.GetErrno();
        if (err != 0) {
            ics.LogMsg("Error saving AssetType, error: " + err);
            throw new AssetException("Error saving AssetType, error: " + err);
        }
    }
}
