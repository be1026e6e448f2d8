package com.zalralix.xcelerate.asset;

import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteEntryAssetInstance;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.apache.commons.logging.LogFactory;

/**
 * A site entry asset whose site catalog fields live in scEntry. get and set route those fields to
 * scEntry rather than to the asset.
 */
public class SiteEntryInstance extends ComplexAsset implements
		ISiteEntryAssetInstance {
	private static final long serialVersionUID = 6761419570125081551L;

	/**
	 * Each instance starts with its own empty entry. Deserializing a current-format stream
	 * replaces it.
	 */
	private ISiteCatalogEntry scEntry = (ISiteCatalogEntry) new SiteCatalogEntry();

	private boolean useExistingSC = false;

	private static final String useExistingField = "useExistingSiteCatalog";

	public static final String COLON = ":";

	/**
	 * Serialization version
	 */
	protected static final int VERSION = 1;

	private static final String ROOTELEMENT = "rootelement";
	private static final String PAGENAME = "pagename";
	private static final String WRAPPER = "cs_wrapper";
	private static final String CSELEMENTID = "cselement_id";
	private static final String CSELEMENT_ASSETTYPE = "CSElement";

	/**
	 * Constructor without an object id.
	 * 
	 * @param ics
	 *            an ICS object.
	 * @param type
	 *            the Asset type of this object
	 * 
	 */
	public SiteEntryInstance(ICS ics, String type) {
		this(ics, type, null);
	}

	/**
	 * Constructor for loadable assets.
	 * 
	 * @param ics
	 *            an ICS object.
	 * @param type
	 *            the Asset type of this object
	 * @param id
	 *            the object id of this object
	 * 
	 */
	public SiteEntryInstance(ICS ics, String type, Long id) {
		super(ics, type, id);
	}

	/**
	 * The stream layout must match deSerializeMe: two false flags, the version int, then the
	 * entry.
	 */
	@Override
	public void serializeMe(ObjectOutputStream x) throws IOException {
		super.serializeMe(x);

		x.writeObject(new Boolean(false));
		x.writeObject(new Boolean(false));
		x.writeInt(VERSION);
		scEntry.writeObject(x);
	}

	@Override
	public void deSerializeMe(ObjectInputStream x) throws Exception {
		super.deSerializeMe(x);
		// When the first flag is true, the stream is in the old format. The page fields follow
		// inline in this order: pagename, then, only if pagename is non-null, rootelement, two
		// resarg values, cache info, acl and csstatus.
		Boolean bSiteObject = (Boolean) x.readObject();
		boolean bOldStyle = false;

		boolean bSite = bSiteObject.booleanValue();
		if (bSite) {
			bOldStyle = true;
			String pagename = (String) x.readObject();
			if (pagename != null) {
				scEntry.setPagename(pagename);
				scEntry.setRootelement((String) x.readObject());
				scEntry.setResArgs((String) x.readObject(), (String) x
						.readObject());
				scEntry.setCacheInfo((String) x.readObject());
				scEntry.setAcl((String) x.readObject());
				scEntry.setCsstatus((String) x.readObject());
			}

		}

		// A true second flag also marks the old format. No further data is read for it here.
		Boolean bSiteArgsObject = (Boolean) x.readObject();
		boolean bSiteArgs = bSiteArgsObject.booleanValue();
		if (bSiteArgs) {
			bOldStyle = true;
		}

		// Only the current format carries a version and a serialized entry. Old-format streams
		// keep the fields read above.
		if (!bOldStyle) {
			// Read out the version
			int version = x.readInt();
			if (version != VERSION) {
				// So far only one version, should not happen
				throw new IOException("Bad version "
						+ this.getClass().getName());
			}

			scEntry = new SiteCatalogEntry(x);
		}

	}

	/**
	 * Call this to gather asset data from the input variables.
	 * 
	 * Populate an Asset object with the incoming form variables that are
	 * specific to this asset. It is totally up to how you want to handle this,
	 * but some guidelines are:
	 * <ul>
	 * <li>Watch for nulls.</li>
	 * <li>Watch for blanks/whitespace on numeric and varchar fields.</li>
	 * <li>Common fields like createdby, updatedby, createddate and updateddate
	 * are handled in a superclass, so don't worry about them here.</li>
	 * <li>Fixed fields (like pubid) and dimension fields are handled in a
	 * superclass, so don't worry about them here.</li>
	 * <li>Optimize things whenever you can, to save on DB overhead.</li>
	 * </ul>
	 * 
	 * @param ics
	 *            an ICS object.
	 * @param sPrefix
	 *            the prefix to append to any variable names
	 * @param excludeFlag
	 *            if true, the attribute list is an exclude list; if false,
	 *            it is an include list.
	 * 
	 * @param attributes
	 *            an optional overriding list of fields to gather. If it is
	 *            null and excludeFlag is false, nothing beyond the superclass
	 *            is gathered.
	 */
	@Override
	public void gather(ICS ics, String sPrefix, boolean excludeFlag,
			FTValList attributes) {
		super.gather(ics, sPrefix, excludeFlag,attributes);
		
		// gather() may be called multiple times (e.g., flex element
		// editable properties), so...
		String pageName = this.Get(PAGENAME);
		// Spaces become underscores. This is safe to repeat across multiple gather calls.
		if(pageName!=null)
		   this.Set(PAGENAME,pageName.replace(' ', '_'));
		
        // If we have no attribute list and we're not including unlisted
		// members, 
		// don't try to collect anything.
		if ((attributes == null) && excludeFlag == false)
			return;

		// With prefix "p", variables are read as "p:name". A null prefix reads the bare names.
		if (sPrefix != null)
			sPrefix = sPrefix + ":";
		else
			sPrefix ="";

		String s = ics.GetVar(sPrefix+useExistingField);
		// Only "true", in any case, sets the flag. Nothing here clears it, so a later gather
		// cannot turn it back off.
		if ("true".equalsIgnoreCase(s))
			useExistingSC = true;

		// If the list contains sitecatalog or if this is an include list,
		// collect PageData information.
		if ((attributes == null && excludeFlag == true)
				|| ((attributes.getValString("sitecatalog") != null) && excludeFlag == false)
				|| ((attributes.getValString("sitecatalog") == null) && excludeFlag == true)) {
			// This covers three cases: a null list with excludeFlag set, an include list naming
			// sitecatalog, or an exclude list not naming it. pageletonly must be set before
			// scEntry.gather reads the request.
			if ("y".equalsIgnoreCase(ics.GetVar(sPrefix+WRAPPER)))
				ics.SetVar(sPrefix+"pageletonly", "F");
			scEntry.gather(ics, sPrefix);
			// If defaultpagecriteria not set, then set it now.
			String[] pubnames = getSiteNames(ics);
			// Only the first site is used. With no site, the name is null and lookupSitePrefix
			// skips the query.
			String pubname = (pubnames == null || pubnames.length == 0) ? null : pubnames[0];
			
			String siteprefix =  lookupSitePrefix(ics, pubname);
			
			scEntry.setDefaultPageCriteria(XcelProperties.getProperty(
					ics, "xcelerate.defaultpagecriteriaSiteEntry"),
					null,pubname,siteprefix);

			// set the seid value to the assetid if not set yet
			String assetid = this.getAssetID();
			if (assetid != null) {
				// New assets without an id get no seid yet. copyFixAssetData sets it again for
				// copies.
				scEntry.setReferringId("seid", assetid);
			}
		}
		// When a CSElement is referenced, the root element comes from that element and overrides
		// any gathered value. An unparseable or zero id ends gather here.
		String cselement_id = this.Get(CSELEMENTID);
		if(cselement_id != null){
			Long cselementid = TextTo.aLong(cselement_id);
			if(cselementid==null || cselementid.longValue() == 0)
				return;
			IAsset cselement = Asset.callLoad(ics,
					cselementid,null,CSELEMENT_ASSETTYPE,false);
			if(cselement!=null){
				String elementName = cselement.Get(ROOTELEMENT);
				if(elementName !=null){
					this.Set(ROOTELEMENT,elementName.replace(' ', '_'));
				}
			}
		}		
	}

	/**
	 * Call this to scatter asset data to the output variables.
	 * 
	 * Populate a list of "user" fields with information from this asset. This
	 * list may be a proxy for the asset attributes, or it may be empty in the
	 * case of an object like a FlexParent. Also populate the output variables
	 * with any extra information (like dimensions, metadata and other compound
	 * fields, or other variables your content form will need) If your asset
	 * data is derived from an Element call and then an Element post, *do not
	 * populate the field list*, just use the fields in that call.
	 * 
	 * @param ics
	 *            an ICS object.
	 * @param sPrefix
	 *            the prefix to append to any variable names
	 * @param excludeFlag
	 *            if true, the attribute list is an exclude list; if false,
	 *            it is an include list.
	 * 
	 * @param attributes
	 *            an overridable list of fields to include in the content form
	 */
	@Override
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag,
			FTValList attributes) {
		super.scatter(ics, sPrefix, excludeFlag, attributes);
		if (sPrefix != null)
			sPrefix = sPrefix + ":";
		else
			sPrefix ="";
		String cselementid = this.Get(CSELEMENTID);
		if (cselementid != null && cselementid.length() > 0) {
			// The type variable is emitted only for a non-empty CSElement id.
			ics.SetVar(sPrefix + CSELEMENTID + "_type",
					CSELEMENT_ASSETTYPE);
		}
		// This is scattered even when the attribute check below returns early.
		ics.SetVar(sPrefix + useExistingField, useExistingSC
						? "true"
						: "false");

		// Don't populate the list if we have no list, and we're not just
		// doing excludes.
		if ((attributes == null) && excludeFlag == false)
			return;

		if ((attributes == null && excludeFlag == true)
				|| ((attributes.getValString("sitecatalog") != null) && excludeFlag == false)
				|| ((attributes.getValString("sitecatalog") == null) && excludeFlag == true)) {
			scEntry.scatter(ics, sPrefix);
		}
	}

	public boolean useExistingSiteCatalog() {
		return useExistingSC;
	}

	/**
	 * Retrieve a database field for this asset type.
	 * 
	 * @param name
	 *            the name of the field to retrieve
	 */
	@Override
	public String get(String name) {
		String result = null;
		// pagename is always read from the asset, never from the entry. A null from the entry
		// falls back to the asset field.
		if (scEntry.usesAttribute(name) && !name.equals(PAGENAME)) {
			result = scEntry.get(name);
		}
		if (result == null) {
			result = super.get(name);
		}
		return result;
	}

	/**
	 * Alter a database field for this asset type.
	 * 
	 * @param fieldName
	 *            the name of the field to alter.
	 * @param value
	 *            the value to set for the field.
	 */
	@Override
	public void set(String fieldName, String value) {
		if (scEntry.usesAttribute(fieldName)) {
			scEntry.set(fieldName, value);
			// pagename is stored in both places because get reads it only from the asset.
			if (fieldName.equals(PAGENAME))
				super.set(fieldName, value);
		} else {
			if(WRAPPER.equals(fieldName)){
				PageData pd = scEntry.getPageData();
				// A value of "n", in any case, makes the page pagelet-only. Any other value clears
				// it. The value is still stored on the asset as well.
				pd.setPageletOnly("n".equalsIgnoreCase(value));
			}
			super.set(fieldName, value);
		}
	}

	/**
	 * Retrieve the SiteCatalogEntry for this Element.
	 * 
	 * @return the SiteCatalogEntry.
	 * 
	 */
	public ISiteCatalogEntry getSiteEntry() {
		return scEntry;
	}

	public PageData getPageData() {
		return scEntry.getPageData();
	}

	public void setPageData(PageData pagedata) {
		scEntry.setPageData(pagedata);
	}

	@Override
	public void copyFrom(ICS ics, String assettype, String newname,
			String newpubid, ComplexAsset src, IReplicate rep)
			throws AssetException {

		super.copyFrom(ics, assettype, newname, newpubid, src, rep);

		// pagename is derived from the copy's new name through replaceSpaceWithUnderscore and set
		// on both the asset and the entry.
		StringBuffer tmpName = TemplateManager
				.replaceSpaceWithUnderscore(this.Get("name"));
		this.set(PAGENAME, tmpName.toString());
		scEntry.setPagename(tmpName.toString());
		scEntry.setRootelement(src.Get(ROOTELEMENT));
		// src must be a SiteEntryInstance, or the cast throws ClassCastException.
		scEntry.copyFrom(((SiteEntryInstance)src).getSiteEntry());
		
	}

	@Override
	public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate)
			throws AssetException {
		super.copyFixAssetData(ics, src, replicate);

		String assetid = this.getAssetID();
		if (assetid != null) {
			scEntry.setReferringId("seid", assetid);
		}
		
		// The default site and sitepfx arguments are repointed at the target publication.
		scEntry.updateDefaultArgument("site",replicate.getNewPubName());
		scEntry.updateDefaultArgument("sitepfx",replicate.getNewPrefix());

		String elementName = "";
		String cselement_id = this.Get(CSELEMENTID);
		if (cselement_id != null && cselement_id.length() > 0) {
			// Without a mapped copy of the CSElement, both the id and rootelement stay as copied.
			String newid = replicate.getNewAssetId(cselement_id,
					CSELEMENT_ASSETTYPE);
			if (newid != null) {
				this.set(CSELEMENTID, newid);
				Long newcselementid = TextTo.aLong(newid);
				// A mapped id that does not parse or is zero aborts the copy.
				if (newcselementid == null || newcselementid.longValue() == 0)
					throw new AssetException(
							"SiteEntryInstance:copyFixAssetData Can not find new CSElement corresponding to "
									+ cselement_id);
				IAsset cselement = Asset.callLoad(ics,
						newcselementid,null,CSELEMENT_ASSETTYPE,false);
				// If the copied CSElement cannot be loaded, elementName stays empty and
				// rootelement is set from it.
				if (cselement != null) {
					elementName = cselement.Get(ROOTELEMENT);
				}
				
				StringBuffer tmpName = TemplateManager
				.replaceSpaceWithUnderscore(elementName);
				elementName = tmpName.toString();
				this.Set(ROOTELEMENT, elementName);
			}
		}
	}
	
	@Override
	public boolean shareFixAssetData(ICS ics, IReplicate replicate)
			throws AssetException {

		boolean changed = super.shareFixAssetData(ics, replicate);
		
		String cselementid = this.Get(CSELEMENTID);
		// The shared asset's CSElement reference is checked. The changed flag from super is
		// returned unchanged.
		replicate.checkLegalReferenceInSharedAsset(ics, cselementid ,
				CSELEMENT_ASSETTYPE);
		return changed;
	}
	/**
	 * Returns cs_prefix from the first Publication row with this name. Returns null when the name
	 * is null or there is no row.
	 */
	private String lookupSitePrefix(ICS ics,String pubname) 
	{
		if(pubname==null){
			return null;
		}
		String result = null;
		PreparedStmt stmt = new PreparedStmt(
				"select cs_prefix from Publication where name = ?",
				Collections.singletonList("Publication"));
		stmt.setElement(0, "Publication", "name");
		StatementParam data = stmt.newParam();
		data.setString(0, pubname);
		IList prefixList = ics.SQL(stmt, data, true);
		if (prefixList != null && prefixList.hasData()) {
			prefixList.moveTo(1);
			try {
				result = prefixList.getValue("cs_prefix");
			} catch (NoSuchFieldException n) {
				// This couldn't happen
				LogFactory.getLog("com.ralbevex.logging.cs.xcelerate").error(
						"Impossible error looking up publication prefix", n);
			}
		}
		return result;

	}
}
