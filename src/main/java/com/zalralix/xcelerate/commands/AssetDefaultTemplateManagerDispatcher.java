package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.xcelerate.interfaces.AssetDefaultTemplateManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager;

/**
 * Tag handlers for the IAssetDefaultTemplateManager. Each handler gets a manager from the factory
 * inside the try, so a failure to build it is reported through processException like any other
 * error. Results go out through the dispatcher, and the return value is always null.
 */
public class AssetDefaultTemplateManagerDispatcher extends BaseDispatcher {

	/* Arguments */
	protected static final String ACLLIST = "ACLLIST"; //$NON-NLS-1$
	/**
	 * These are the argument names read by Install, Load, GetTemplates and DeleteTarget.
	 */
	protected static final String TARGET = "TARGET"; //$NON-NLS-1$
	protected static final String TYPE = "TYPE"; //$NON-NLS-1$
	protected static final String SUBTYPE = "SUBTYPE"; //$NON-NLS-1$
	protected static final String ID = "ID"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 * @param ics
	 * @param argList
	 */
	public AssetDefaultTemplateManagerDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	/**
	 * Constructor
	 */
	public AssetDefaultTemplateManagerDispatcher() {
	}

	/************************************************************
	 * Excelerate CS Tag interfaces
	 ************************************************************/

	/** 
	 * <b>Install</b> the IAssetDefaultTemplateManager.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"ACLLIST" ACL list
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String Install (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateManagerDispatcher dispatcher = new AssetDefaultTemplateManagerDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplateManager we = AssetDefaultTemplateManagerFactory.make(ics);
			
			// ACLLIST is read after the manager is made, so a factory failure is reported before a
			// missing ACLLIST.
			String sAclList = dispatcher.getRequiredString(ACLLIST);
			
			we.install(sAclList);
						
			// Errno is cleared only on success. On failure, the catch leaves errno to
			// processException.
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Install"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>DeInstall</b> the IAssetDefaultTemplateManager.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String Deinstall (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateManagerDispatcher dispatcher = new AssetDefaultTemplateManagerDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplateManager we = AssetDefaultTemplateManagerFactory.make(ics);
			
			we.deinstall();
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "DeInstall"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>Create</b> a new IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String Create (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateManagerDispatcher dispatcher = new AssetDefaultTemplateManagerDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplateManager we = AssetDefaultTemplateManagerFactory.make(ics);
			
			IAssetDefaultTemplate rval = we.create();
			
			// The new template is handed back by setObject. Later tags such as Save reach it
			// through "_object".
			dispatcher.setObject(rval);
						
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Create"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>Load</b> an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <li>"TARGET" target ID
	 * <li>"TYPE" asset type
	 * <li>"SUBTYPE" asset subtype
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String Load (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateManagerDispatcher dispatcher = new AssetDefaultTemplateManagerDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplateManager we = AssetDefaultTemplateManagerFactory.make(ics);
			
			// Arguments are read left to right, so TARGET is checked first. The first missing one
			// stops the load before the manager is called.
			IAssetDefaultTemplate rval = we.load(dispatcher.getRequiredLong(TARGET),dispatcher.getRequiredString(TYPE),dispatcher.getRequiredString(SUBTYPE));
			
			// The loaded template is published the same way as in Create, for use by later tags.
			dispatcher.setObject(rval);
						
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Load"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>Save</b> an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <li>"_object" String containing the global variable name of the object to be saved
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String Save (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateManagerDispatcher dispatcher = new AssetDefaultTemplateManagerDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplateManager we = AssetDefaultTemplateManagerFactory.make(ics);
			
			// The object must be an IAssetDefaultTemplate. Any other type fails the cast and is
			// reported rather than saved.
			we.save((IAssetDefaultTemplate)dispatcher.getRequiredObject());
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Save"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>GetTemplates</b>. Returns a list of template definitions for the specified target.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <li>"TARGET" target ID
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <li>"TYPE" asset type
	 * <li>"SUBTYPE" asset subtype
	 * </ul>
	 */
	public static String GetTemplates (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplateManager we = AssetDefaultTemplateManagerFactory.make(ics);
			
			// Only TARGET is required. TYPE and SUBTYPE are passed exactly as getOptionalString
			// returns them, so any narrowing is left to the manager.
			IList adt = we.getTemplatesForTarget(dispatcher.getRequiredLong(TARGET),dispatcher.getOptionalString(TYPE),dispatcher.getOptionalString(SUBTYPE));
			
			dispatcher.setList(adt);
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetTemplates"); //$NON-NLS-1$
		}
		return null;
	}
	
	/** 
	 * <b>DeleteTarget</b>. Deletes the entries having the specified target id.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <li>"TARGET" target ID
	 * </ul>
	 * 
	 * <p>Optional Args
	 * </ul>
	 */
	public static String DeleteTarget (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplateManager we = AssetDefaultTemplateManagerFactory.make(ics);
			
			// TARGET is read before deleteTarget runs, so an argument error stops the call before
			// anything is deleted.
			Long targetID = dispatcher.getRequiredLong(TARGET);
			
			we.deleteTarget(targetID);
						
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "DeleteTarget"); //$NON-NLS-1$
		}
		return null;
	}

}
