package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.Render;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

public class Asset extends AbstractObject implements IAsset, IAbstractNode
	  , DimensionableAssetInstance, DimensionableAssetParentInstance {

	/**
	 * Reads id, status and updated date for a batch of assets.
	 * The assets are specified in an array of asset IDs, which
	 * must all be of the same asset type.
	 * @param ics the Xcelerate context
	 * @param assetType the name of the asset type
	 * @param assetids an array of asset IDs
	 * @param nids the number of IDs to read from the array
	 */
	public static IList ReadStatus(ICS ics, String assetType,Long assetids[],int nids)  throws AssetException{
		StringBuffer ids = new StringBuffer();

		// With no ids an empty list with an "id" column is returned, because an empty IN () list
		// would not be valid SQL.
		if (nids == 0) return new SingleStringList(0,"id");

		// Only the first nids entries are read. For example, ids {5,7,9} with nids 2 give "5,7".
		// nids must not exceed the array length, and the entries read must not be null.
		for (int i=0; i < nids; ) {
			if (i > 0) {ids.append(",");}
			ids.append (assetids[i++].toString());
		}
		IList il = ics.SQL(	assetType,
							"SELECT id,status,updateddate FROM "+assetType+" WHERE "+ "id" +" IN ("+ids.toString()+")",
							null,-1,true,new StringBuffer());


		// A null list means the query failed, and ics.GetErrno() holds the reason.
		if (il == null){
			 throw new AssetException("Couldn't read status: Errno " + ics.GetErrno());
		}
		ics.RegisterList(il.getName(), null);

		return il;
	}


	/**
	 * Creates an IAssetTypeDescriptor to describe an assettype by calling
	 * createAssetTypeDescriptor(ICS,String) on the asset type's class.
	 * @param ics the Xcelerate context
	 * @param typeName the name of the asset type to create descriptor for
	 */
	public static final IAssetTypeDescriptor callcreateAssetTypeDescriptor(ICS ics, String typeName) throws AssetException  {

	   IAssetTypeDescriptor assettypedescriptor = null;

	   AssetType at = LookupAssetType(ics, typeName);
	   if (at == null){
	   ErrorCode.Set(ics, -12010);
	   throw new AssetException("Cannot load assettype " + typeName);
	   }

	   Class implementor = at.getAssetClass();
	   Method m = null;

	   Class [] api = { ICS.class, String.class };

	   try {
		   // getDeclaredMethod finds only methods declared on the asset class itself, not
		   // inherited ones, so each asset class must declare its own static
		   // createAssetTypeDescriptor(ICS,String) or this fails with -12010.
		   m = implementor.getDeclaredMethod("createAssetTypeDescriptor", api);

	   } catch(Exception ex){
		    getLog().error("Asset.callcreateAssetTypeDescriptor: createAssetTypeDescriptor(ICS,String) is not defined for \""
		   			+ implementor + ").", ex);
		    ErrorCode.Set(ics, -12010);
		    throw new AssetException("Cannot create Asset Type Descriptor for " + typeName);
	   }

		try {
			Object parms[] = { ics, typeName };

			// The null receiver means the method must be static. An instance method fails here
			// with an exception that is handled below as error -100.
			assettypedescriptor = (IAssetTypeDescriptor) m.invoke(null, parms);

		} catch (InvocationTargetException ex) {
			Throwable ex2 = ex.getTargetException();

			// An AssetException from the asset class is rethrown unchanged, keeping whatever error
			// code it set, and is not logged here.
			if (ex2 instanceof AssetException){
				AssetException aex = (AssetException) ex2;
				throw aex;
			}
			getLog().error("Asset.callcreateAssetTypeDescriptor: "+implementor+".createAssetTypeDescriptor failed." , ex2);
			ErrorCode.Set(ics, -100);
			throw new AssetException("Create Asset Type descriptor for " + typeName+" failed.",ex);
		} catch(Exception ex){
			getLog().error("Asset.callcreateAssetTypeDescriptor: "+implementor+".createAssetTypeDescriptor failed." , ex);
			ErrorCode.Set(ics, -100);
			throw new AssetException("Create Asset Type descriptor for " + typeName+" failed.",ex);
		}

	   return assettypedescriptor;
	}


	/**
	 * Creates an IAssetTypeDescriptor to describe an assettype
	 * @param typeName the name of the asset type to create descriptor for
	 */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
		AssetTypeDescriptor result = null;
		try {
			// If the constructor throws, the result stays null.
			result = new AssetTypeDescriptor(typeName);
			// If read fails, the error is only logged. The caller then gets the descriptor as far
			// as it was read, and gets null only if the constructor failed.
			result.read(ics);
		} catch (AssetException ex) {
			getLog().error("Exception creating asset type descriptor for " + typeName, ex);
		}
		return result;
	}


	/**
	 * Sends the asset type's ElementCatalog and SystemSQL rows to the mirror queue
	 * and returns the serialized asset type descriptor.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to mirror
	 * @param mq the mirror queue the rows are sent to
	 */
	public static FTVAL mirrorAssetType(ICS ics, String assettype, MirrorQueue mq) throws AssetException {

		try {
			// quotes escaped for use inside the LIKE literal
			String likeType = String.valueOf(assettype).replace("'", "''");
			// The trailing "/%" matches only names below the type's folder. For example, type Page
			// matches 'OpenMarket/Xcelerate/AssetType/Page/%'.
			String query = "SELECT * from "+"ElementCatalog" +" where "+"elementname"
							+" like 'OpenMarket/Xcelerate/AssetType/"+likeType+"/%'";
			IList elements=ics.SQL("ElementCatalog",
					query,null,-1,true,new StringBuffer());
			if (elements != null) {
				ics.RegisterList(elements.getName(), null);
			}
			// Rows are numbered from 1. Each loop ends when moveToRow reports that no row is left.
			if (elements != null && elements.hasData() == true) {
				// mirror each row
				for (int row=0; elements.moveToRow(3, row+1) == true; row++) {
					mq.sendRow(ics,"ElementCatalog","elementname",
						elements.getValue("elementname"));
				}
			}
			
			query = "SELECT * from "+"SystemSQL" +" where "+"qryname"
							+" like 'OpenMarket/Xcelerate/AssetType/"+likeType+"/%'";
			IList systemsql=ics.SQL("SystemSQL",
					query,null,-1,true,new StringBuffer());
			if (systemsql != null) {
				ics.RegisterList(systemsql.getName(), null);
			}
			if (systemsql != null && systemsql.hasData() == true) {
				// mirror each row
				for (int row=0; systemsql.moveToRow(3, row+1) == true; row++) {
					mq.sendRow(ics,"SystemSQL","qryname",
						systemsql.getValue("qryname"));
				}
			}
		} catch (NoSuchFieldException ex){
			// A missing column only logs the error. The descriptor is still serialized and
			// returned.
			getLog().error(ex, ex);
		}

		// serialize our assettype descriptor
		try {
			FTVAL value = null;
			// This returns null if the asset class's factory returned no descriptor.
			IAssetTypeDescriptor atd = Asset.callcreateAssetTypeDescriptor(ics,assettype);
			if (atd != null) {
				value = atd.serializeToFTVAL();
			}
			return value;
		} catch(IOException ex) {
			String msg = "Asset.mirrorAssetType io exception "+ex;
			getLog().error(msg, ex);
			ErrorCode.Set(ics, -12011, msg);
			throw new AssetException( msg, ex);
		}
	}

	/**
	 * Deserializes a mirrored assettype descriptor and saves it.
	 *
	 * @param ics the Xcelerate context
	 * @param atddata the serialized form of the assettypedescriptor to mirror into this instance
	 * @return the name of the saved asset type
	 */
	public static String saveMirroredAssetType(ICS ics, FTVAL atddata) throws AssetException {
		try {
			IAssetTypeDescriptor atd = AssetTypeDescriptor.deserializeFromFTVAL(atddata);
			// Any failure while deserializing or saving is reported as -12011.
			atd.save(ics);
			getLog().debug("Saved asset type "+atd.getAssetType());
			return atd.getAssetType();
		} catch(Exception ex) {
			String msg = "Asset.saveMirroredAssetType exception "+ex;
			getLog().error(msg, ex);
			ErrorCode.Set(ics, -12011, msg);
			throw new AssetException( msg, ex);
		}
	}

	/**
	 * Calls Install on the asset type's class if the asset type's table
	 * does not exist yet.
	 *
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to install
	 * @param defdir the directory name where table creation definition files are located
	 * @param acllist path to ACL list to be created to hold default permission settings
	 */
	public static void callInstall(ICS ics, String assettype, String defdir, String acllist) throws AssetException {
		AssetType at;

		if ((at = LookupAssetType(ics, assettype)) != null) {
			// A null column list is taken to mean the asset type's table does not exist yet. An
			// existing table skips Install, so calling this again is harmless.
			IList collist = ics.CatalogDef(assettype, null, new StringBuffer());

			if(collist == null){
				int status = 0;

				try {
					Class c = at.getAssetClass();
					Method m = c.getMethod("Install", IAbstractBase.m_aClassInstall2);

					// The argument order must match IAbstractBase.m_aClassInstall2: context, an
					// empty Vector, definition directory, ACL list, false, then the type name.
					status = ((Integer) m.invoke(null, new Object[] { ics,
							new Vector<Object>(), defdir, acllist,
							new Boolean(false), assettype })).intValue();

				} catch (NoSuchMethodException ex) {
					ErrorCode.Set(ics, -10002, ex.getMessage());
					String sMessage = "Error: could not find method Install for assetttpe, "
							+ assettype + " in Asset.callInstall())" + ex.getMessage();
					getLog().error(sMessage, ex);
					throw new AssetException(sMessage, ex);
				} catch (InvocationTargetException ex) {
					// pass an AssetException thrown by the invoked method along
					Throwable x = ex.getTargetException();
					if (x instanceof AssetException){
						throw (AssetException) x;
					}

					ErrorCode.Set(ics, -10003, ex.getMessage());
					String sMessage = "Error: error invoking method Install for assettype, "+assettype
							+ " in Asset.callInstall()" + ex.getMessage();
					getLog().error(sMessage, x);
					throw new AssetException(sMessage, ex);
				} catch (Exception ex) {
					ErrorCode.Set(ics, -10003, ex.getMessage());
					String sMessage = "Error: error invoking method Install for assettype, "
								+ assettype + " in Asset.callInstall()" + ex.getMessage();
					getLog().error(sMessage, ex);
					throw new AssetException(sMessage, ex);
				}
				// Install counts as failed only when both its status and the error code are
				// nonzero. A nonzero status with a cleared error code is accepted.
				if (status != 0 && ErrorCode.Get(ics) != 0){
					throw new AssetException("Could not install assettype, "
						+ assettype + "error," + ErrorCode.Get(ics));
				}
			} // else table exist already, don't install it a second time
		}
	}

	/**
	 * Calls Deinstall on the asset type's class; if the asset type is not found it quietly does nothing.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to deinstall
	 */
	public static int callDeinstall(ICS ics, String assettype) throws AssetException {
		AssetType at;
		int status = 0;

		if ((at = LookupAssetType(ics, assettype)) != null) {
			at.Get("logic");

			try {
				Class c = at.getAssetClass();
				Class[] api = { ICS.class, String.class };
				// Deinstall must be public and static. Inherited public methods are found, unlike
				// the getDeclaredMethod lookup for descriptors.
				Method m = c.getMethod("Deinstall", api);

				status = ((Integer) m.invoke(null, new Object[] { ics,
						assettype })).intValue();
			} catch (NoSuchMethodException ex) {
				ErrorCode.Set(ics, -10002, ex.getMessage());
				String sMessage = "Error: could not find method Deinstall for assetttpe, "
						+ assettype + " in Asset.callDeinstall " + ex.getMessage();
				getLog().error(sMessage, ex);
				throw new AssetException(sMessage, ex);
			} catch (InvocationTargetException ex) {
				// pass an AssetException thrown by the invoked method along
				Throwable x = ex.getTargetException();
				if (x instanceof AssetException){
					throw (AssetException) x;
				}

				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: error invoking method Deinstall for assettype, "
						+ assettype + " in Asset.callDeinstall" + ex.getMessage();
				getLog().error(sMessage, x);
				throw new AssetException(sMessage, ex);
			} catch (Exception ex) {
				ErrorCode.Set(ics, -10003, ex.getMessage());
				String sMessage = "Error: error invoking method Deinstall for assettype, "
						+ assettype + " in Asset.callDeinstall" + ex.getMessage();
				getLog().error(sMessage, ex);
				throw new AssetException(sMessage, ex);
			}
		}
		// This returns 0 when the asset type is unknown, so a missing type looks like success.
		return status;
	}


	/**
	 * Tracks dependencies for the given assets, if dependents are tracked,
	 * and returns an empty list of parents.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get parents of
	 * @param assetids the assets to get parents for
	 * @return an empty assetid/parenttype/parentid list, or null if tracking failed
	 */
	public static IList GetAuthParents(ICS ics, String assettype,String[] assetids){

		if (Render.ShouldTrackDependents(ics, -1)) {
			int count = 0;
			StringBuffer sb = new StringBuffer();

			// Ids are tracked in batches of 200. For example, 450 ids give batches of 200, 200 and
			// 50. Batches already tracked stay tracked if a later batch fails and null is
			// returned.
			for (int i=0; i < assetids.length; i++) {
				// track the ids in batches of 200
				if (count == 200) {
					// If we can't track them all, abort
					if (!TrackList(ics, assettype, sb.toString())) {
						return null;
					}
					count = 0;
					sb = new StringBuffer();
				}
				if (count > 0) {
					sb.append(",");
				}
				sb.append(assetids[i]);
				++count;
			}
			if (count > 0) {
				if (! TrackList(ics, assettype, sb.toString()))
					return null;
			}
		}
		// The parent list always has zero rows. Tracking is the only effect.
		return new TripleStringList(0,"assetid","parenttype","parentid");
	}
	/**
	 * Tracks the dependencies for a list of assets.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the assets to track.
	 * @param assetids the comma separated ids of the assets to track
	 * @return boolean true if success
	 */
	protected static boolean TrackList(ICS ics, String assettype, String assetids) {
		return TrackList(ics,assettype,assetids,-1);
	}

	/** Runs "SELECT * FROM assettype WHERE id IN (ids)" and tracks the dependencies of each row found.
	 * @param ics the Xcelerate context
	 * @param assettype Asset Type (table) to look thru.
	 * @param assetids the comma separated ids of the assets to track
	 * @param deptype the dependency type to track
	 * @return true on success or if there's nothing to do.
	 * Fails on SQL error or if a row cannot be read.
	 */
	protected static boolean TrackList(ICS ics, String assettype, String assetids, int deptype) {
		IList resultSet;
		StringBuffer errBuffer = new StringBuffer();

		// Errno is cleared first so that an errno left by earlier work cannot make the check after
		// the query report failure.
		ics.ClearErrno();

		// Each id is re-rendered as a parsed long, so only numbers and commas reach the IN clause.
		// For example, " 12, 7 " becomes "12,7".
		String idList = toIdList(assetids);
		if (idList == null) {
			getLog().error("Asset.TrackList: invalid asset id list for " + assettype);
			ics.SetErrno(-100);
			return false;
		}

		resultSet = ics.SQL(assettype,
				"SELECT * FROM "+assettype+" WHERE "+ "id" +" IN("+idList+")",
				null, -1, true, errBuffer);

		if (resultSet!=null){
			// keep the errno of the query across RegisterList()
			int errno = ics.GetErrno();
			ics.RegisterList(resultSet.getName(), null);
			ics.SetErrno(errno);
		}
		// An empty or null result is a success unless errno is negative, and errno -101 is also
		// accepted.
		if (resultSet != null && resultSet.hasData() == true) {
			try {
				for (int i=0; resultSet.moveToRow(3, i+1) == true; i++) {
					Long assetID = new Long(resultSet.getValue("id"));
					String assetDate = resultSet.getValue("updateddate");
					String assetStatus = resultSet.getValue("status");
					Render.TrackDependencies(ics, deptype, assettype, assetID,
					  null, assetDate, assetStatus);
				}
			} catch (NoSuchFieldException e) {
				getLog().error(e, e);
				// A missing id, updateddate or status column stops tracking at that row. Rows
				// before it stay tracked.
				ics.SetErrno(-12001);
				return false;
			}
		} else if (ics.GetErrno() < 0 && ics.GetErrno() != -101) {
			return(false);
		}
		return(true);
	}

	/**
	 * Rebuilds a comma separated list of numeric asset ids.
	 * @return the list, or null if an entry is not a number
	 */
	private static String toIdList(String assetids) {
		// Any entry that is not a long, including one that overflows, makes the whole list null.
		// An empty string also gives null, because its only entry is blank.
		if (assetids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String id : assetids.split(",")) {
			try {
				long value = Long.parseLong(id.trim());
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(value);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return sb.toString();
	}

	/**
	 * Create the call to GetAuthParents
	 *
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get parents of
	 * @param assetids the assets to get parents for
	 */
	public static IList callGetAuthParents(ICS ics, String assettype, String[] assetids) {
		IList rlist = null;
		String sClass = null;

		try {
			AssetType at = LookupAssetType(ics, assettype);

			if (at != null) {
				sClass = at.Get("logic");
				// The class is loaded from the type's "logic" attribute by name. getAssetClass()
				// is not used here.
				Class c = Class.forName(sClass);
				Class[] api = { ICS.class, String.class, String[].class };
				// getMethod also finds public static methods inherited from Asset, so asset
				// classes without their own GetAuthParents get the one above.
				Method m = c.getMethod("GetAuthParents", api);
				rlist = (IList) m.invoke(null, new Object[] { ics, assettype,
						assetids });
			}
		} catch (ClassNotFoundException exception) {
			String sMessage = "Error: could not find class " + sClass
					+ " in Asset.callGetAuthParents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10001, sMessage);
		} catch (NoSuchMethodException exception) {
			String sMessage = "Error: could not find method GetAuthParents in Asset.callGetAuthParents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10002, sMessage);
		} catch (InvocationTargetException ex) {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method GetAuthParents in Asset.callGetAuthParents()";
			getLog().error(sMessage, x);
			ErrorCode.Set(ics, -10003, sMessage);
		} catch (Exception exception) {
			String sMessage = "Error: error invoking method GetAuthParents in Asset.callGetAuthParents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10003, sMessage);
		}
		// This is null when the type is unknown, with no error code set, or after any failure,
		// with the error code set.
		return rlist;
	}


	/**
	 * Deletes the assets of the asset type, deinstalls it, deletes the asset type
	 * and removes its elements and SystemSQL entries.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to delete
	 */
	public static void DeleteAssetType(ICS ics, String assettype) {
		try {
			IEventManager em = EventManagerFactory.make(ics);

			Hashtable assetids;

			int i=0;
			IList deletelist = List(ics, new FTValList(), null, assettype, null, false);
			// Assets are deleted first, and any failure here skips every later step. The Hashtable
			// is keyed by id, so duplicate rows collapse into one entry.
			if (deletelist != null && deletelist.hasData() == true) {
			   assetids = new Hashtable();
			   while(deletelist.moveToRow(3, i+1) == true) {
				   assetids.put( deletelist.getValue("id"), deletelist.getValue("id") );
				   i++;
			   }
			   int result = Asset.callDeleteAssets(ics, assettype, assetids);
			   if (result < 0) {
				   throw new AssetException( "Error deleting assets of assettype, " + assettype
						   	+ ". " + ics.GetVar("errdetail1"));
			   }
			}

			Hashtable args = new Hashtable();
			args.put("assettype", assettype );
			// The event fires before Deinstall and before the AssetType row is removed, so
			// listeners can still look the type up.
			em.triggerEvent("deleteassettype",args);

			int err = Asset.callDeinstall(ics, assettype);
			if (err != 0) {
				// Deinstall status -103 is tolerated and its errno is cleared. Any other nonzero
				// status aborts the deletion.
				if (err == -103)
					ics.ClearErrno();
				else {
					throw new AssetException("Error " + err + "deinstalling " + assettype + ".");
				}
			}

			// The AssetType is reloaded after Deinstall, and it is deleted only if it still
			// exists.
			AssetType todelete  = AssetType.Load(ics, assettype);
			if (todelete != null) {
				err = todelete.Delete(ics);
				if (err != 0) {
					throw new AssetException("Error " + err + "deleting AssetType, " + assettype + ".");
				}
			}
			// quotes escaped for use inside the LIKE literals
			String likeType = String.valueOf(assettype).replace("'", "''");
			String query = "DELETE from "+"ElementCatalog" +" where "+"elementname"
							+" like 'OpenMarket/Xcelerate/AssetType/"+likeType+"/%'";
			IList elements=ics.SQL("ElementCatalog",
					query,null,-1,true,new StringBuffer());
			if (elements != null) {
				ics.RegisterList(elements.getName(), null);
			}
			query = "DELETE from "+"ElementCatalog" +" where "+"elementname"
			+" like 'UI/Forms/Render/AssetTypes/"+likeType+"/%'";
			elements=ics.SQL("ElementCatalog",
					query,null,-1,true,new StringBuffer());
			if (elements != null) {
				ics.RegisterList(elements.getName(), null);
			}
			query = "Delete from "+"SystemSQL" +" where "+"qryname"
							+" like 'OpenMarket/Xcelerate/AssetType/"+likeType+"/%'";
			IList systemsql=ics.SQL("SystemSQL",
					query,null,-1,true,new StringBuffer());
			if (systemsql != null) {
				ics.RegisterList(systemsql.getName(), null);
			}
			// Clearing here also drops any error left by the DELETE statements above, whose
			// results are not checked.
			ErrorCode.Clear(ics);
		} catch (NoSuchFieldException ex2) {
				String message ="Asset.DeleteAssetType exception deleting"+ assettype + "assets, exception: " + ex2;
				getLog().error(message, ex2);
				int err = ErrorCode.Get(ics);
				if (err == 0) {
					err = -100;
				}
				// Failures are not thrown to the caller. They are logged and recorded through
				// ErrorCode, falling back to -100 when no code was set.
				ErrorCode.Set(ics, err, message);
		} catch (AssetException ex3) {
				String message ="Asset.DeleteAssetType exception deleting "+ assettype + ", exception: " + ex3;
				getLog().error(message, ex3);
				int err = ErrorCode.Get(ics);
				if (err == 0) {
					err = -100;
				}
				ErrorCode.Set(ics, err, message);
		}
	}
	/**
	 * Create the call to Delete the assettype
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to delete
	 */
	public static void callDeleteAssetType(ICS ics, String assettype) {
		String sClass = null;

		try {
			AssetType at = LookupAssetType(ics, assettype);
			if (at != null) {
				sClass = at.Get("logic");
				Class c = Class.forName(sClass);
				Class[] api = { ICS.class, String.class };
				Method m = c.getMethod("DeleteAssetType", api);
				m.invoke(null, new Object[] { ics, assettype });
			}
		} catch (ClassNotFoundException exception) {
			String sMessage = "Error: could not find class " + sClass
					+ " in Asset.callDeleteAssetType()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10001, sMessage);
		} catch (NoSuchMethodException exception) {
			String sMessage = "Error: could not find method DeleteAssetType in Asset.callDeleteAssetType()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10002, sMessage);
		} catch (InvocationTargetException ex) {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method DeleteAssetType in Asset.callDeleteAssetType()";
			getLog().error(sMessage, x);
			ErrorCode.Set(ics, -10003, sMessage);
		} catch (Exception exception) {
			String sMessage = "Error: error invoking method DeleteAssetType in Asset.callDeleteAssetType()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10003, sMessage);
		}
	}

	/**
	 * Gets an array of asset type names of assets that depend on this asset type
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get the dependancies of
	 */
	public static String[] GetAssetTypeDependents(ICS ics, String assettype) {
		// This default reports no dependent asset types. Classes that declare their own public
		// static version replace it through callGetAssetTypeDependents.
		return (new String[0]);
	}
	/**
	 * create a call to GetAssetTypeDependents
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get the dependancies of
	 */
	public static String[] callGetAssetTypeDependents(ICS ics, String assettype) {
	 	String[] relatives = null;
		String sClass = null;

		try {
			AssetType at = LookupAssetType(ics, assettype);
			if (at != null) {
				sClass = at.Get("logic");
				Class c = Class.forName(sClass);
				Class[] api = { ICS.class, String.class };
				Method m = c.getMethod("GetAssetTypeDependents", api);
				relatives = (String[]) m.invoke(null, new Object[] { ics, assettype });
			}
		} catch (ClassNotFoundException exception) {
			String sMessage = "Error: could not find class " + sClass
					+ " in Asset.callGetAssetTypeDependents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10001, sMessage);
		} catch (NoSuchMethodException exception) {
			String sMessage = "Error: could not find method GetAssetTypeDependents in Asset.callGetAssetTypeDependents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10002, sMessage);
		} catch (InvocationTargetException ex) {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method GetAssetTypeDependents in Asset.callGetAssetTypeDependents()";
			getLog().error(sMessage, x);
			ErrorCode.Set(ics, -10003, sMessage);
		} catch (Exception exception) {
			String sMessage = "Error: error invoking method GetAssetTypeDependents in Asset.callGetAssetTypeDependents()";
			getLog().error(sMessage, exception);
			ErrorCode.Set(ics, -10003, sMessage);
		}
		return (relatives);
	}


	/**
	 * Gets an array of asset types that this asset type depends on:
	 * "Template" if the asset type renders using a template, otherwise none.
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get the depends for
	 */
	public static String[] GetAssetTypesOnWhichIDepend(ICS ics, String assettype) {

	 	String[] dependsOn = null;

	 	IAssetTypeProperties atp = callGetAssetTypeProperties(ics, assettype);
	 	// Only template rendering creates a dependency here, and it is on the "Template" type.
	 	if (atp.RenderUsingTemplate()) {
	 		dependsOn = new String[1];
	 		dependsOn[0] = "Template";
	 	} else {
	 		dependsOn = new String[0];
	 	}
		return( dependsOn);
	}
	/**
	 * create a call to GetAssetTypesOnWhichIDepend
	 * @param ics the Xcelerate context
	 * @param assettype the name of the asset type to get the depends for
	 */
	public static String[] callGetAssetTypesOnWhichIDepend(ICS ics, String assettype) {

	 	String[] relatives = null;
		String sClass = null;

		try {
			AssetType at = LookupAssetType(ics, assettype);
			if (at != null) {
				sClass = at.Get("logic");
				Class c = Class.forName(sClass);
				Class[] api = { ICS.class, String.class };
				Method m = c.getMethod("GetAssetTypesOnWhichIDepend", api);
				relatives = (String[]) m.invoke(null, new Object[] { ics, assettype });
			}
		} catch (ClassNotFoundException exception) {
			String sMessage = "Error: could not find class " + sClass
					+ " in Asset.callGetAssetTypesOnWhichIDepend()";
			getLog().error( sMessage, exception);
			ErrorCode.Set(ics, -10001, sMessage);
		} catch (NoSuchMethodException exception) {
			String sMessage = "Error: could not find method GetAssetTypesOnWhichIDepend in Asset.callGetAssetTypesOnWhichIDepend()";
			getLog().error( sMessage, exception);
			ErrorCode.Set(ics, -10002, sMessage);
		} catch (InvocationTargetException ex) {
			Throwable x = ex.getTargetException();
			String sMessage = "Error: error invoking method GetAssetTypesOnWhichIDepend in Asset.callGetAssetTypesOnWhichIDepend()";
			getLog().error( sMessage, x);
			ErrorCode.Set(ics, -10003, sMessage);
		} catch (Exception exception) {
			String sMessage = "Error: error invoking method GetAssetTypesOnWhichIDepend in Asset.callGetAssetTypesOnWhichIDepend()";
			getLog().error( sMessage, exception);
			ErrorCode.Set(ics, -10003, sMessage);
		}

		// This is null on an unknown type or on failure, unlike the empty array the default
		// methods return.
		return (relatives);
	}

	/**
	 * Return the Lock Name for the specified Relation
	 *@param assettype for the lock.
	 *@param assetID for the lock.
	*/
	public static String GetLockName(String assettype,Long assetID) {
			// Type and id are joined with no separator. For example, "Page" and 42 give
			// "ALock_Page42".
			return("ALock_"+assettype+assetID);
	}

	/**
	 * Adds to the lock table the lock names of the children of this asset's associations.
	 */
	@Override
	public void GetLockNamesOfRelations(LockTable lt) {

		// One lock is added per association, named after its child. This asset's own lock is not
		// added here.
		IAssetAssociation[] assocs = this.GetAssetAssociations();
		for (IAssetAssociation assocn: assocs) {
			lt.addLock(Asset.GetLockName(assocn.getChildType(), assocn.getChildId()));
		}
	}
}
