package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * Class to interact with the manager for preview generation
 * 
 */

public class PreviewURLGeneratorFactory
{
	/**
	 * Name of the object storing info about the plugin
	 */
	
	private static final String GENERATORPREFIX = "_PREVGEN_";
    
	/**
	 * private
	 */
	
	private PreviewURLGeneratorFactory()
	{
	}

	/**
	 * Make me a loaded IPreviewURLGenerator class
	 * 
	 * @param ics Context we are running in
	 * @param pubid pubid to use
	 * @return loaded IPreviewURLGenerator if we can find the generator
	 * @throws AssetException if something bad happens
	 */
	
	public static IPreviewURLGenerator make(ICS ics, String pubid) throws AssetException
	{
		// One generator is cached per publication, e.g. pubid "7" is stored as "_PREVGEN_7".
		String objName = GENERATORPREFIX + pubid;

		Object o = ics.GetObj(objName);
		if ((o == null) || !(o instanceof IPreviewURLGenerator)) {
			String generatorName = null;
			
			// new Long throws NumberFormatException if pubid is not a decimal number. The
			// publication's own preview method is tried first; the property below is only the
			// fallback.
			Publication pub = Publication.Load(ics,new Long(pubid),null,false);
			if (pub != null)
				generatorName = pub.GetPreviewMethod();

			// Try the default class
			if ((generatorName == null) || (generatorName.length() == 0))
				generatorName =	XcelProperties.getProperty(ics,"xcelerate.defaultpreviewurlgenerator");

			// Can't find a generator
			if ((generatorName == null) || (generatorName.length() == 0))
				return null;

			// A null from loadGenerator is stored and returned as null; the null check above then
			// makes the next call look again.
			IPreviewgenManager mgr = PreviewgenManagerFactory.make(ics);
			o = mgr.loadGenerator(generatorName);
			ics.SetObj(objName,o);
		}

		return ((IPreviewURLGenerator) o);
	}

	/**
	 * Make a preview URL
	 * 
	 * @param ics Context we are running in
	 * @param target Target CGI we are generating the URL for
	 * @param assetType asset type being previewed
	 * @param assetID asset id being previewed
	 * @param pubid publication id where the asset was published
	 * @param w3pubURL W3PublishingURL
	 * @param reasonVar reason we are making a preview URL (eventually matches the return value from an IPublishFailureMessageGenerator)
	 * @param args Arrays of names and values to name-value encode in the URL
	 * @return URL for the user to hit on
	 * @throws AssetException if something bad happens
	 */

	public static String makeURL(ICS ics, String target, String assetType, String assetID,
		String pubid, String w3pubURL, String reasonVar, FTValList args) throws AssetException
	{
		// Returns null, not a URL, when no generator is configured for the publication.
		IPreviewURLGenerator gen = make(ics,pubid);
		return (gen == null) ? null :
			gen.generatePreviewURL(target,assetType,assetID,pubid,w3pubURL,reasonVar,args);
	}
}
