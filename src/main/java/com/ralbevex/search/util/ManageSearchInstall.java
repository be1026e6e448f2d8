/*
 * Handles an install step driven by flags in the first FTValList. ENABLESEARCH turns
 * SearchIndexEvent on or off, PAUSEALL disables everything through the Global index source
 * handler, and ENABLEALL enables every non-proxy asset type on Global and reindexes them. Under
 * ENABLEALL, ENABLEASSETTYPETOTAL then picks individual types, read as ICS variables, and each
 * gets its own index source. The flags are checked independently in that order, so one call may
 * apply several. The ICS must be set through SetAppLogic or SetICS before Execute.
 */
package com.ralbevex.search.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.XML.Template.Seed2;

import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.search.source.AssetTypeAssetIndexSourceMetadataImpl;
import com.ralbevex.search.source.AssetTypeIndexStatusObjectImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Install step that enables or disables the search event, pauses the global
 * index or enables indexing for all asset types.
 * 
 */
public class ManageSearchInstall implements Seed2 {
	protected final static String ENABLESEARCH = "ENABLESEARCH";
	protected final static String PAUSEALL = "PAUSEALL";
	protected final static String ENABLEALL = "ENABLEALL";
	protected final static String CLASSID = "ManageSearchInstall";
	protected final static String ENABLEASSETTYPE = "ENABLEASSETTYPE";
	protected final static String DESCRIPTOR = "DESCRIPTOR";
	protected final static String ASSETTYPETOTAL = "ENABLEASSETTYPETOTAL";

	ICS ics;

	public ManageSearchInstall() {
	}

	public void SetAppLogic(IPS app) {
		ics = app.GetICSObject();
	}

	public void SetICS(ICS iCS) {
		this.ics = iCS;

	}

	public String Execute(FTValList arg0, FTValList arg1) {
		Log log = LogFactory.getLog("com.ralbevex.logging.cs.install");
		if (arg0 == null)
			return null;
		String searhString = arg0.getValString(ENABLESEARCH);
		if (searhString != null) {
			// Boolean.valueOf is true only for "true", ignoring case; any other present value
			// disables the event.
			if (Boolean.valueOf(searhString)) {
				ics.EnableEvent("SearchIndexEvent");
				log.debug("ManageSearchInstall Enabling the search");
			} else {
				ics.DisableEvent("SearchIndexEvent");
				log.debug("ManageSearchInstall Disabling the search");
			}
		}
		String pauseString = arg0.getValString(PAUSEALL);
		if (pauseString != null) {
			// A false or unparseable PAUSEALL value does nothing.
			if (Boolean.valueOf(pauseString)) {
				AssetIndexSourceConfigImpl aConfig = new AssetIndexSourceConfigImpl(
						ics);
				AssetIndexSourceMetadata metadata = (AssetIndexSourceMetadata) aConfig
						.getConfiguration("Global");
				AssetIndexSourceConfigHandler handler = new AssetIndexSourceConfigHandler(
						ics);
				handler.disableAll(metadata);
				log.debug("ManageSearchInstall Pausing the search");
			}
		}
		String enableAll = arg0.getValString(ENABLEALL);
		if (enableAll != null) {
			if (Boolean.valueOf(enableAll)) {

				List<String> assetAssetTypes = AssetQueueIndexSourceUtil
						.getAllAssetTypeNamesForGlobal_Q(ics);
				int count = 0;
				int size = assetAssetTypes.size();
				// Joins the types with ';' and no trailing separator, so A, B, C becomes A;B;C.
				StringBuilder sb = new StringBuilder();
				if (assetAssetTypes != null) {
					for (String assettype : assetAssetTypes) {
						if (size - 1 == count) {
							sb.append(assettype);
						} else
							sb.append(assettype).append(";");
						count++;
					}
				}
				AssetIndexSourceConfigImpl aConfig = new AssetIndexSourceConfigImpl(
						ics);
				AssetIndexSourceMetadata metadata = (AssetIndexSourceMetadata) aConfig
						.getConfiguration("Global");
				AssetIndexSourceConfigHandler handler = new AssetIndexSourceConfigHandler(
						ics);
				handler.handle(metadata, sb.toString(), "Enable");
				log.debug("ManageSearchInstall Enabling all the asset types for search");
				AssetIndexSourceConfigHandler typesHandler = new AssetIndexSourceConfigHandler(
						ics);
				// Reindexing runs on a separate handler instance, after Global's enabled type list
				// has been updated.
				typesHandler.reindexAllAssetTypesForGlobal(metadata,
						assetAssetTypes);
				String total = arg0.getValString(ASSETTYPETOTAL);
				if (Utilities.goodString(total)) {
					// A non-numeric total throws NumberFormatException out of Execute.
					int tNum = Integer.parseInt(total);
					for (int i = 0; i < tNum; i++) {
						// Type and descriptor are read as ICS variables ENABLEASSETTYPE0,
						// DESCRIPTOR0 and so on, not from arg0; a type missing from the Global
						// list is skipped.
						String type = ics.GetVar(ENABLEASSETTYPE + i);
						if (Utilities.goodString(type)
								&& assetAssetTypes.contains(type)) {
							log
									.debug("ManageSearchInstall Enabling "
											+ type
											+ " asset type index for search");

							handler = new AssetIndexSourceConfigHandler(ics);
							handler.manageAssetTypeIndex(type,
									"Enable");
							Map<String, String> props = new HashMap<String, String>();
							props.put("FullTextIndex", "false");
							AssetIndexSourceMetadata.AssetTypeIndexStatusObject statusObject = new AssetTypeIndexStatusObjectImpl(
									type, null, AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED,
									null);
							// A missing or empty DESCRIPTORi falls back to _ALL_.
							String descriptors = Utilities.goodString(ics.GetVar(
									DESCRIPTOR + i))?ics.GetVar(
									DESCRIPTOR + i):"_ALL_";
							// Each selected type gets its own metadata built from fixed values
							// (id, lucene, DefaultSearchField, field list [name]) with
							// FullTextIndex false and status ENABLED, and it is reindexed with
							// that metadata.
							metadata = new AssetTypeAssetIndexSourceMetadataImpl(
									type, "id", "lucene", "DefaultSearchField",
									Arrays.asList(new String[]{"name"}),descriptors, props,
									Arrays
											.asList(new AssetIndexSourceMetadata.AssetTypeIndexStatusObject[]{statusObject}));
							typesHandler = new AssetIndexSourceConfigHandler(
									ics);
							typesHandler.reindexForAssetType(metadata, type);
						}
					}
				}
			}
		}
		return null;
	}

}
