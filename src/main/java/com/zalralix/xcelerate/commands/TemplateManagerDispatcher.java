/*
 * Serves template lookups as static commands. Each fetches the asset type manager with
 * AssetTypeManagerFactory.getATM, locates the manager registered for the Template type and casts
 * it to ITemplateAssetManager. Arguments come through the dispatcher, and results go out with
 * setList or, for the page name, with setVar under OUTNAME. Each command returns null, clears
 * ics's errno only after its calls return, and passes any Exception, including a failed cast, to
 * processException labelled with the command name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.mobility.util.MobilityUtils;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;
import com.zalralix.xcelerate.site.Publication;

public class TemplateManagerDispatcher extends BaseDispatcher {

	/**
	 * TEMPLATE is the asset type name passed to locateAssetManager. The other constants are
	 * argument keys, except OUTNAME, which is the output variable name.
	 */
	protected static final String TEMPLATE = "Template";
	protected static final String PUBID = "PUBID";
	protected static final String NAME = "NAME";
	protected static final String ID = "ID";
	protected static final String TEMPLATENAME = "TEMPLATENAME";
	protected static final String ASSETTYPE = "ASSETTYPE";
	protected static final String ASSETTYPES = "ASSETTYPES";
	protected static final String SUBTYPE = "SUBTYPE";
	protected static final String TTYPE = "TTYPE";
	protected static final String THEME = "THEME";
	protected static final String OUTNAME = "OUTNAME";
	protected static final String EXCLUDEVARIANTS = "EXCLUDEVARIANTS";
	protected static final String CATEGORIES = "CATEGORIES";

	public TemplateManagerDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	public TemplateManagerDispatcher() {
		super();
	}

	public static String GetLegalAssetTypes(ICS ics, FTValList argList) {
		TemplateManagerDispatcher dispatcher = new TemplateManagerDispatcher(
				ics, argList);

		try {
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			ITemplateAssetManager tam = (ITemplateAssetManager) atm
					.locateAssetManager(TEMPLATE);

			// The template can be given three ways, checked in order: an asset object under NAME,
			// then an ID string, then a TEMPLATENAME that is read as required only when both of
			// the others are absent.
			IAssetInstance asset = (IAssetInstance) dispatcher
					.getOptionalObject(NAME);

			String templatename = null;
			String id = null;

			if (asset == null) {
				id = dispatcher.getOptionalString(ID);

				if (id == null) {
					templatename = dispatcher
							.getRequiredString(TEMPLATENAME);
				}
			} else {
				// In every branch at most one of id and templatename is non-null. For example,
				// when NAME and ID are absent, id stays null and only templatename carries the
				// lookup.
				id = asset.getAssetID();
			}

			dispatcher.setList(tam.getLegalAssetTypes(id, templatename,
					dispatcher.getOptionalString(PUBID)));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "GetLegalAssetTypes");
		}

		return null;
	}

	public static String GetTemplateNames(ICS ics, FTValList argList) {
		TemplateManagerDispatcher dispatcher = new TemplateManagerDispatcher(
				ics, argList);

		try {
			// setList(null) runs before any lookup, so if a later step throws, the last list this
			// command set is null.
			dispatcher.setList(null);
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			ITemplateAssetManager tam = (ITemplateAssetManager) atm
					.locateAssetManager(TEMPLATE);

			// ASSETTYPES wins when present and ASSETTYPE is only a fallback. The chosen string
			// feeds both listUniqueNames and the MobilityUtils filter below.
			String assettypes = dispatcher.getOptionalString(ASSETTYPES);
			if (assettypes == null) {
				assettypes = dispatcher.getOptionalString(ASSETTYPE);
			}

			String assetId = dispatcher.getOptionalString("ASSETID");

			IList allTemplates = tam.listUniqueNames(assettypes, dispatcher
					.getOptionalString(SUBTYPE), dispatcher
					.getOptionalString(PUBID), dispatcher
					.getOptionalString(TTYPE), dispatcher
					.getOptionalString(CATEGORIES), dispatcher
					.getOptionalBoolean(EXCLUDEVARIANTS));
			// The unique names pass through MobilityUtils.getTemplates together with the asset
			// types and the optional ASSETID. Its return value, not the unfiltered list, becomes
			// the output.
			allTemplates = MobilityUtils.getTemplates(ics, allTemplates,
					assettypes, assetId);
			
			dispatcher.setList(allTemplates);
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "GetTemplateNames");
		}

		return null;
	}

	public static String GetTemplateIds(ICS ics, FTValList argList) {
		TemplateManagerDispatcher dispatcher = new TemplateManagerDispatcher(
				ics, argList);

		try {
			dispatcher.setList(null);

			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			ITemplateAssetManager tam = (ITemplateAssetManager) atm
					.locateAssetManager(TEMPLATE);

			// ASSETTYPE is required here, and ASSETTYPES is not read. SUBTYPE, PUBID and TTYPE are
			// optional filters.
			dispatcher.setList(tam.listIds(dispatcher
					.getRequiredString(ASSETTYPE),

			dispatcher.getOptionalString(SUBTYPE), dispatcher
					.getOptionalString(PUBID), dispatcher
					.getOptionalString(TTYPE)));
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "GetTemplateIds");
		}

		return null;
	}

	public static String getPageName(ICS ics, FTValList argList) {
		TemplateManagerDispatcher dispatcher = new TemplateManagerDispatcher(
				ics, argList);

		try {

			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			ITemplateAssetManager tam = (ITemplateAssetManager) atm
					.locateAssetManager(TEMPLATE);

			// The publication name comes from the PublicationName session variable. When that is
			// null or empty, the publication whose id equals the pubid session variable is listed
			// and its name is taken from the result.
			String pubName = ics.GetSSVar("PublicationName");
			if ((pubName== null) || pubName.equals("")){
				FTValList where = new FTValList();
				where.setValString("id", ics.GetSSVar("pubid"));
				IList pubs = Publication.List(ics, where, null);
				// If the list is null or has no data, pubName keeps its null or empty value and is
				// passed to getPageName as is.
				if ((pubs != null) && pubs.hasData()){
					pubName = pubs.getValue("name");
				}
			}
			// SUBTYPE and NAME are both required, and the resulting page name is stored under
			// OUTNAME.
			dispatcher.setVar(OUTNAME, tam.getPageName(pubName, dispatcher.getRequiredString(SUBTYPE), 
					dispatcher.getRequiredString(NAME)));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "getPageName");
		}

		return null;
	}
}
