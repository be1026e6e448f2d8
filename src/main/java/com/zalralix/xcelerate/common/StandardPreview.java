/*
 * Builds preview URLs for assets. The constructor reads the preview page name, host and servlet
 * kind from Xcelerate properties and derives a servlet path from them. generatePreviewURL asks the
 * workflow engine whether preview is allowed for the asset on the site, then fills a page-argument
 * list and has URLService turn it into a dynamic page URL. The settings live in static fields, so
 * the latest construction or setPagename call governs every instance.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Cache.Satellite;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPreviewURLGenerator;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.util.XcelProperties;

public class StandardPreview implements IPreviewURLGenerator {
	/**
	 * Static: each constructor call overwrites these settings for all instances.
	 */
	private static String pagename = null;
	private static String previewhost = null;
    private static String previewservlet = null;
    private static String previewcgipath = null;
    private static String username_varname = "&username=";
    private static String password_varname = "&password=";
    private static String function_preview = "preview";

	private static String FORWARD_SLASH = "/";

	transient ICS ics = null;

	/**
	 * Leaves ics null and the static settings as they are; setICS supplies the context afterwards.
	 */
	public StandardPreview() {

	}

	public StandardPreview(ICS ics) throws AssetException {
		this(ics, null);
	}

	public StandardPreview(ICS ics, FTValList genericArgs)
			throws AssetException {
		this.ics = ics;
		pagename = XcelProperties.getRequiredProperty(ics,
				"xcelerate.previewurlpagename");
		previewhost = XcelProperties.getProperty(ics, "xcelerate.previewhost");
		previewservlet = XcelProperties.getProperty(ics,
				"xcelerate.previewservlet");

        // When the servlet kind is neither satellite nor contentserver, previewcgipath keeps its
        // earlier static value, which is null until some construction sets it.
        if ("satellite".equalsIgnoreCase(previewservlet)) {
			// create path to cgi preview servlet: the path part of a satellite server URL
			Satellite anySatellite = (Satellite) Satellite.getAll(ics)
					.iterator().next();
			String fullURL = anySatellite.satelliteServerUrl();
			fullURL = fullURL.substring(fullURL.indexOf(FORWARD_SLASH) + 2);
			previewcgipath = FORWARD_SLASH
					+ fullURL.substring(fullURL.indexOf(FORWARD_SLASH) + 1);
		}

		if ("contentserver".equalsIgnoreCase(previewservlet)){
			// Example: a cgipath of "/cs/" with the servlet "ContentServer" gives
			// "/cs/ContentServer"; without a cgipath the servlet name alone is used.
			String thisCgi = ics.GetProperty("ft.cgipath");
			if (thisCgi != null && thisCgi.length() > 0)
				previewcgipath = thisCgi + previewservlet;
			else
				previewcgipath = previewservlet;
		}
	}

	@Override
	public String generatePreviewURL(String target, String assetType,
			String assetID, String pubid, String serverURL, String reasonVar,
			FTValList additionalArguments) throws AssetException {
		String url = null;
		boolean thisPriv = false;
		// A non-numeric assetID makes this throw NumberFormatException before any check is made.
		Long aID = new Long(assetID);
		IWorkflowableObject iObject = WorkflowAssetFactory.make(ics, assetType,
				aID);
		IWorkflowEngine we = WorkflowEngineFactory.make(ics);
		boolean assigned = false;
		// The preview right is checked with assigned set to false; the reason goes into reasonVar
		// whether or not preview is allowed.
		IResultReason rval = we.checkLegalFunction(pubid, iObject,
				function_preview, assigned);
		thisPriv = rval.getResult();
		if (reasonVar != null)
			ics.SetVar(reasonVar, rval.getReason());

		// When preview is not allowed, the method returns null without touching the arguments.
		if (thisPriv) {
			// The caller's list is changed in place, so the keys set below remain in it after the
			// call.
			if (additionalArguments == null)
				additionalArguments = new FTValList();
			String thispagename = additionalArguments
					.getValString("pagename");
			if (!Utilities.goodString(thispagename))
				thispagename = pagename; // a caller-supplied pagename takes precedence
			additionalArguments.setValString("pagename", thispagename);
			// SATELLITE records which servlet kind serves the preview; for any other kind it is
			// not set.
			if ("satellite".equalsIgnoreCase(previewservlet)) {
				additionalArguments.setValString("SATELLITE",
						"true");

			}

			if ("contentserver".equalsIgnoreCase(previewservlet)) {
				additionalArguments.setValString("SATELLITE",
						"false");
			}

			// Only non-null values are written, so a null parameter leaves any value the caller
			// supplied for that key in place.
			if (assetType != null)
				additionalArguments.setValString("AssetType", assetType);
			if (assetID != null)
				additionalArguments.setValString("id", assetID);
			if (pubid != null)
				additionalArguments.setValString("pubid", pubid);
			if (target != null)
				additionalArguments.setValString("target", target);

			// serverURL takes precedence over previewhost. With neither set, or without a preview
			// servlet, no urlbase is passed.
			if (serverURL != null && previewcgipath != null) {
				additionalArguments.setValString("urlbase", serverURL
						+ previewcgipath);
			}

			else {
				if (previewhost != null && previewcgipath != null)
					additionalArguments.setValString("urlbase", previewhost
							+ previewcgipath);
			}

			url = URLService.GetDynamicPageURL(ics, additionalArguments);
		}

		return url;
	}

    public void setICS(ICS ics) throws AssetException {
        this.ics = ics;
    }

    /**
     * Changes the page name for every instance, until the next constructor call reads the property
     * again.
     */
    public void setPagename(String pagename) { StandardPreview.pagename = pagename; }
}
