package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplate;

/**
 * Tag handlers for one IAssetDefaultTemplate held in a page variable. Every handler follows one
 * pattern: it fetches the object named by "_object", calls one accessor, hands any result to the
 * dispatcher, then clears errno. Any exception goes to processException under the handler's name,
 * including a failed cast or a missing argument.
 */
public class AssetDefaultTemplateDispatcher extends BaseDispatcher {

	/* Arguments */
	protected static final String TEMPLATE = "TEMPLATE"; //$NON-NLS-1$
	/**
	 * These are the argument names read by SetDefaultTemplate and SetWrapperPage.
	 */
	protected static final String WRAPPER = "WRAPPER"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 * @param ics
	 * @param argList
	 */
	public AssetDefaultTemplateDispatcher(ICS ics, FTValList argList) {
		// Every tag handler builds its dispatcher with this form, so arguments and results are
		// bound to the given ics and argument list.
		super(ics, argList);
	}

	/**
	 * Constructor
	 */
	public AssetDefaultTemplateDispatcher() {
	}

	/************************************************************
	 * Excelerate CS Tag interfaces
	 ************************************************************/

	/** 
	 * <b>Scatter</b> an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * <li>"PREFIX" String containing the prefix to be used for scattered variables
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String Scatter (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			// A variable holding some other type fails this cast with ClassCastException, which
			// the catch below reports like any other error.
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			// The object is fetched before PREFIX is read, so a missing object is reported ahead
			// of a missing prefix.
			we.scatter(ics,dispatcher.getRequiredString("PREFIX")); //$NON-NLS-1$
			
			// This runs only when every step above succeeded, so a failure leaves errno as
			// processException sets it rather than cleared.
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Scatter"); //$NON-NLS-1$
		}
		// The return value is always null. Results reach the page only through setVar, setLong or
		// the object itself.
		return null;
	}
	
	/** 
	 * <b>Gather</b> an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * <li>"PREFIX" String containing the prefix to be used for scattered variables
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String Gather (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			// Gather reads back the scattered variables, so it must be given the same PREFIX that
			// Scatter used to pick up the same set.
			we.gather(ics,dispatcher.getRequiredString("PREFIX")); //$NON-NLS-1$
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Gather"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>GetID</b> from an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String GetID (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			// The ID is a number, so it is published with setLong rather than setVar.
			dispatcher.setLong(we.getID());
						
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetID"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>GetTargetID</b> from an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String GetTargetID (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			// The target ID is also numeric and goes out through setLong, like GetID.
			dispatcher.setLong(we.getTargetID());
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetTargetID"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>GetAssetType</b> from an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String GetAssetType (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			dispatcher.setVar(we.getAssetType());
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetAssetType"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>GetSubtype</b> from an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String GetSubtype (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			dispatcher.setVar(we.getSubtype());
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetSubtype"); //$NON-NLS-1$
		}
		return null;
	}

	/** 
	 * <b>GetDefaultTemplate</b> from an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String GetDefaultTemplate (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			dispatcher.setVar(we.getDefaultTemplate());
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetDefaultTemplate"); //$NON-NLS-1$
		}
		return null;
	}
	
	/** 
	 * <b>SetDefaultTemplate</b> for an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * <li>"TEMPLATE" new template name (or "" for none)
	 * </ul>
	 */
	public static String SetDefaultTemplate (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			// TEMPLATE is optional. When it is absent, whatever getOptionalString yields for a
			// missing argument is stored as is, with no check here.
			we.setDefaultTemplate(dispatcher.getOptionalString(TEMPLATE));
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "SetDefaultTemplate"); //$NON-NLS-1$
		}
		return null;
	}
	
	/** 
	 * <b>GetWrapperPage</b> from an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * </ul>
	 */
	public static String GetWrapperPage (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			dispatcher.setVar(we.getWrapperPage());
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetWrapperPage"); //$NON-NLS-1$
		}
		return null;
	}
	
	/** 
	 * <b>SetWrapperPage</b> for an IAssetDefaultTemplate.
	 * <p>
	 * Interacts with CS Tag API
	 * 
	 * <p>Required Args
	 * <ul>
	 * <li>"_object" String containing the global variable name of the object to use
	 * </ul>
	 * 
	 * <p>Optional Args
	 * <ul>
	 * <li>"WRAPPER" new wrapper name (or "" for none)
	 * </ul>
	 */
	public static String SetWrapperPage (ICS ics, FTValList argList)
	{
		AssetDefaultTemplateDispatcher dispatcher = new AssetDefaultTemplateDispatcher(ics, argList);
		
		try {
			IAssetDefaultTemplate we = (IAssetDefaultTemplate)dispatcher.getInstanceObject();
			
			// As in SetDefaultTemplate, WRAPPER is optional and is passed through unchecked.
			we.setWrapperPage(dispatcher.getOptionalString(WRAPPER));
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "SetWrapperPage"); //$NON-NLS-1$
		}
		return null;
	}
	
}
