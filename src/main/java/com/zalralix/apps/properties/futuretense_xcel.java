/*
 * Registers every configuration property this class knows by calling the inherited addit once per
 * property from initTheVector. Each call passes four strings in a fixed order: the property key, a
 * help text, a default value and a category label taken from the constants below, so that
 * properties group under labels such as Publishing, Directories or Authorization. passwords names
 * the one key whose value is treated as a password. encrypt and decrypt pass such values through
 * Utilities when crypto is enabled and return them unchanged otherwise. EnableFlushServer answers
 * true without checking anything.
 */
package com.zalralix.apps.properties;

import COM.FutureTense.Apps.Properties.Descriptions;
import COM.FutureTense.Interfaces.Utilities;

/**
 * Declares no instance fields of its own, so every registration made here goes through the
 * inherited addit and is kept wherever the superclass keeps it.
 */
public class futuretense_xcel extends Descriptions {
	/**
	 * Category labels passed as the fourth addit argument. The string value, not the field name,
	 * is what addit receives, so editing a value moves every property that uses that constant
	 * under the new label.
	 */
	static final String xcelerate = "xcelerate"; 
	static final String m_sAssetDefault = "Asset Default";
	static final String m_sElementOverride = "Element Override";
	static final String m_sPreference = "Preference";
	static final String m_sPublish = "Publishing";
    /**
     * Used by only one call, the second registration of xcelerate.transformpath, which gives that
     * key a KeyView category next to its Transformer one.
     */
    static final String m_sKeyView = "KeyView";
    static final String m_sDirectories = "Directories";
    static final String m_sTransformer = "Transformer";
    static final String m_sUserMgt = "User Management";
    static final String m_sAuthorization = "Authorization";
    static final String analytics = "Analytics";
    static final String m_sAssetForm = "Asset Form";
    static final String csdt = "CSDT";
    static final String cos = "CoS";
    static final String fckeditor = "FCKEditor";
    /**
     * Serves two roles below: as a key prefix, giving "fwblogs.cos.enabled", and as a category
     * label in its own right for the fullnameattr entry.
     */
    static final String FWBLOGS = "fwblogs";
    /**
     * Public, unlike the category labels, so code outside this package can name the key through
     * the constant. The same constant is passed to addit further down, so registration and any
     * lookup through it share one string, "xcelerate.templatedefault".
     */
    public static final String TEMPLATE_DEFAULT_PROPNAME = "xcelerate.templatedefault";
	
    /**
     * Public key constants for the Analytics entries. Each is passed to addit below with the
     * analytics category, and code that reads these settings can use the same constants instead of
     * repeating the literals.
     */
    public static final String analyticsDataCaptureURL = "analytics.datacaptureurl";
    public static final String analyticsEnabled = "analytics.enabled";
    public static final String analyticsUser = "analytics.user";
    public static final String analyticsReportURL = "analytics.reporturl";
    public static final String analyticsPIURL = "analytics.piurl";

    /**
     * Public key for the WEM flag. It is registered under the general xcelerate category rather
     * than a category of its own.
     */
    public static final String WEMENABLED = "wem.enabled";
    
    /**
     * These four public keys are registered near the end of initTheVector: the first under the
     * FCKEditor category, the two form keys under Asset Form, and the ckeditor base path under the
     * general xcelerate category.
     */
    public static final String fck_showIncludedElementInSpan = "fckeditor.showIncludedElementInSpan";
    public static final String formDefaultMaxValues = "form.defaultMaxValues";
    public static final String advancedUIForms = "advancedUI.enableAssetForms";
    public static final String ckeditorBasePath = "xcelerate.ckeditor.basepath";
    
	/**
	 * Makes every registration in one straight sequence with no branches, and reads nothing back.
	 * Calling it twice repeats every addit call, and what a repeated key does is decided by addit,
	 * not here. The second argument is always help text and the third is the default, which is why
	 * several help texts restate their own third argument.
	 */
	public void initTheVector() {
		// The default of 4096 is far above the 255-character NTFS path limit the help text cites,
		// so a Windows NTFS installation has to lower this value to stay within that limit.
		addit("xcelerate.exportmaxfilename",
			"This is the maximum length of any file name generated during export publishing.  If you are running\n" +
			"Windows NTFS, you may want to set this to a low value to make it possible to re-export, delete or\n" +
			"rename files created by the export-to-disk publish process.  NTFS has an upper limit of 255 characters for\n" +
			"any path name.", "4096", m_sPublish);

		// Registered under the general xcelerate category, as are all entries here that use the
		// xcelerate constant rather than a more specific label.
		addit("xcelerate.imageurl",	
			"This is the webroot for all image urls used by the applications.",	"Xcelerate", xcelerate);

		addit("xcelerate.defaultpreviewurlgenerator", 
			"Set to the preview generator name to generate URLs for preview, if no site-specific one is described.",
			"Standard", xcelerate);

		addit("xcelerate.previewurlpagename",
			"Set to the name of page to generate URLs for preview.",
			"OpenMarket/Xcelerate/UIFramework/ShowPreviewFrames", xcelerate);


		// Boolean settings such as this one pass their default as the string "true" or "false",
		// because addit takes every default as a string.
		addit("xcelerate.publishinvalidate",
			"Set to true if you want assets published to this installation to\n" +
			"require reapproval for further publishing.",
			"true", m_sPublish);
	
		addit("xcelerate.crosssiteassign",
			"Set to true if you want workflow assignments to be based on an\n" +
			"asset's site affinity rather than the logged-in site.",
			"true", xcelerate);

		// The help text describes an empty value, while the default passed here is "en_US".
		addit("xcelerate.defaultlang",
			"Set to empty for missing key output.",
			"en_US", xcelerate);

		addit("xcelerate.domain",
			"The name of the origin for all CS Direct pages.\n"+
			"Useful for integrating CS Direct with other application running on\n"+
			"different servers.",
			"", xcelerate);

		// User Management entries name user attributes. The four that follow default to the plain
		// attribute names mail, locale, timezone and userimage, while this one defaults to empty.
		addit("xcelerate.displayablenameattr",
			"The name of the user attribute describing the displayable name,\n" +
			"if different from the login name.\n", "", m_sUserMgt);

		addit("xcelerate.emailattr",
			"The name of the user attribute describing email address.\n", "mail", m_sUserMgt);

		addit("xcelerate.localeattr",
			"The name of the user attribute describing locale.\n", "locale", m_sUserMgt);

		addit("xcelerate.timezoneattr",
			"The name of the user attribute describing timezone.\n", "timezone", m_sUserMgt);

		addit("xcelerate.userimageattr",
			"The name of the user attribute containing image data.\n", "userimage", m_sUserMgt);

		// Per its help text, this entry only matters when xcelerate.usermanagerclass is set to the
		// LDAPAttrUserManager class. The stored value is a base name that is combined with a
		// publication id to form the actual attribute name, and an empty value falls back to the
		// UserPublication table.
		addit("xcelerate.pubrolesattr",
			"If xcelerate.usermanagerclass is set to com.zalralix.xcelerate.user.LDAPAttrUserManager,\n" +
			"set this to the base name of the user attribute describing the list of roles\n" +
			"that a user has for a publication.  This is combined with the\n" +
			"publication id to obtain the attribute name\n" +
			"containing the roles the user has for the publication.\n" +
			"If empty, the UserPublication table is used.\n",
			"", m_sUserMgt);

		addit("xcelerate.sitesattr",
			"If xcelerate.usermanagerclass is set to com.zalralix.xcelerate.user.LDAPAttrUserManager,\n" +
			"set this to the name of the user attribute describing which publications\n" +
			"the user has roles for.\n",
			"", m_sUserMgt);

		// This entry and the next only apply when xcelerate.usermanagerclass names the
		// LDAPSchemaUserManager class, which is a different class from the one the two entries
		// above depend on.
		addit("xcelerate.sitesroot",
			"If xcelerate.usermanagerclass is set to com.zalralix.xcelerate.user.LDAPSchemaUserManager,\n" +
			"Set this to the root dn under which sites are located.\n",
			"", m_sUserMgt);

		addit("xcelerate.sitenameattr",
			"If xcelerate.usermanagerclass is set to com.zalralix.xcelerate.user.LDAPSchemaUserManager,\n" +
			"Set this to the naming attribute of site entries.\n",
			"", m_sUserMgt);

		// Default role names. The help texts say these roles are attached to administrative and
		// editorial tables respectively.
		addit("xcelerate.adminrole",
			"This role will be included on all tables created that are\n" +
			"administrative in character.\n",
			"xceladmin", xcelerate);

		addit("xcelerate.editrole",
			"This role will be included on all tables created that are\n" +
			"editorial in character.\n",
			"xceleditor", xcelerate);

		// The help text requires a trailing slash, and the default keeps one. The lockdir and
		// pubkeydir defaults and the three directory defaults right after this one end in a slash
		// too.
		addit("xcelerate.objpubdir",
			"This property is the directory in which objects that get published are put.  Must\n"+
			"be slash terminated.", "c:/FutureTense/objpubdir/", m_sDirectories);

		addit("xcelerate.tempobjectsdir",
			"This is where the editorial interface will store all temporary\n" +
			"uploaded objects.\n",
			"c:/FutureTense/tempobjectsdir/", m_sDirectories);

		addit("xcelerate.workflowdir",
			"This is where the workflow engine will store all files associated\n" +
			"with workflow assignments.\n",
			"c:/FutureTense/workflowdir/", m_sDirectories);

		addit("xcelerate.thumbnaildir",
			"This is where the template asset will store thumbnails associated\n" +
			"with template variant thumbnails.\n",
			"c:/FutureTense/thumbnaildir/", m_sDirectories);

		// The default for the installation folder is a Windows-style path with forward slashes.
		// Per its help text, the installer sets the real value.
		addit("xcelerate.base",
			"The folder of the Content Server Direct installation.\n"+
			"Set as appropriate for your system by the Content Server Direct installer.\n\n",
			"c:/FutureTense/elements/OpenMarket/Xcelerate", xcelerate);

		addit("xcelerate.adminacl",
			"This property defines the ACL to be assigned to Content Server Direct administrators who need access to Content Server Admin Forms.\n\n" +
			"Possible Values : Any defined ACL",
			"xceladmin", xcelerate);

		// The help text says every cluster member has to be able to write to and see this
		// directory, because lock information is kept there.
		addit("xcelerate.lockdir",
			"This property is the directory (slash terminated) which must be\n\n"+
			"writable and visible to all cluster members where lock info is kept\n\n"+
			"for Content Server Direct.\n\n",
			"c:/FutureTense/locks/", m_sDirectories);

		// Unlike objpubdir and lockdir, this default has no trailing slash. The help text also
		// asks that the directory exist before the value is changed.
		addit("xcelerate.sePath",
			"This is the default path to suggest when administrator creates an index.\n" +
			"NOTE : This is the subdirectory 'sedb' within the installation-specific FutureTense directory.\n\n"+
			"       If you change this property, Please make sure that the new directory exists\n\n"+
			"Set by the Content Server Direct installation",
			"c:/FutureTense/sedb", m_sDirectories);

		// These four entries take fully qualified class names as their defaults, one per interface
		// named in the help texts. addit only stores the string here; nothing in this class checks
		// that the class exists or implements the interface.
		addit("xcelerate.workflowengineclass",
			"This is the class to use which implements IWorkflowEngine to provide\n\n"+
			"workflow services for Content Server Direct",
			"com.zalralix.xcelerate.workflow.WorkflowEngine", xcelerate);

		addit("xcelerate.usermanagerclass",
			"This is the class to use which implements IUserManager to provide\n\n"+
			"user services for Content Server Direct.",
			"com.zalralix.xcelerate.user.UserManager", xcelerate);

		addit("xcelerate.rolemanagerclass",
			"This is the class to use which implements IRoleManager to provide\n\n"+
			"role services for Content Server Direct.",
			"com.zalralix.xcelerate.roles.RoleManager", xcelerate);

		addit("xcelerate.treetabmanagerclass",
			"This is the class to use which implements ITreeTabManager to provide\n\n"+
			"tree tab descriptions for Content Server Direct.",
			"com.zalralix.xcelerate.treetab.TreeTabManager", xcelerate);

		addit("xcelerate.pubkeydir",
			"This is the directory Content Server Direct keeps data about what it has published to various targets.\n\n" +
			"Set by the Content Server Direct installation",
			"c:/FutureTense/pubkeys/", m_sDirectories);

		// The default lists six columns separated by commas. Per the help text, reordering the
		// list does not reorder the columns shown.
		addit("xcelerate.searchResultCols",
			"This property controls what columns are shown in the search results and publishing screens in the Advanced UI, it doesn't control the order in which the columns show up.",
			"name,modified,locale,startDate,endDate,assetType",
			xcelerate);

		addit("xcelerate.enableinsite", "Enable the InSite editor for this server. This should not be used on a production server.", "true", xcelerate);
		
		// The default of 10 is tied to the Linkset table. Per the help text, raising it also
		// requires widening that table's corresponding columns.
		addit("xcelerate.MaxLinks", "This property specifies the maximum number of links currently defined in a link set.\n "+
				"You can increase the value of this property, but you must also increase the corresponding columns in the Linkset table.",
				"10", m_sAssetDefault);
		// The default of 1000 is half of the 2000 maximum the help text gives for UNIX.
		addit("xcelerate.body.length", "This is the length to which the 'body' field in the Article table is pruned before insertion.\n" +
				"\nThe maximum value for UNIX is 2000\n\n", "1000", m_sAssetDefault);
		
		// Both cacheinfo defaults pass the same comma-joined value as a single string. It is one
		// default, not two arguments.
		addit("xcelerate.defaultcscacheinfo",
				"Default ContentServer cacheinfo used for Site Catalog entry created with SiteEntry and Template assets.",
				"true,~0", m_sAssetDefault);
		addit("xcelerate.defaultsscacheinfo",
				"Default Satellite cacheinfo used for Site Catalog entry created with SiteEntry and Template assets.",
				"true,~0", m_sAssetDefault);
		addit("xcelerate.defaultcsstatus",
				"Default csstatus used for Site Catalog entry created with SiteEntry and Template assets.", "live", m_sAssetDefault);
		addit("xcelerate.defaultacl",
				"Default acl used for Site Catalog entry created with SiteEntry and Template assets.", "", m_sAssetDefault);
		// The default is a comma-separated list of eight parameter names. The help text explains
		// each name on its own line through the embedded newlines.
		addit("xcelerate.defaultpagecriteria",
				"Default page criteria for Template asset \n c - assettype to which this Template applies \n cid - id of the asset being rendered \n rendermode - indicates whether this is preview or live rendering \n site - indicates to which site this template applies (needed for SiteBuilder style templates)\n sitepfx - indicates the site prefix as defined in the Publication table (needed for SiteBuilder style templates)\n context - context the template is used - useful when Insite editor is used to place content \n deviceid - ID of the DeviceImage instance inside which asset is being previewed. Sites appends this param in preview and insite modes only, in all URLs, not to be entered by users",
				"c,cid,p,rendermode,site,sitepfx,context,deviceid", m_sAssetDefault);
		// The SiteEntry variant keeps four names: rendermode, site and sitepfx from the Template
		// list, plus seid.
		addit("xcelerate.defaultpagecriteriaSiteEntry",
				"Default page criteria for SiteEntry asset. \n rendermode - indicates whether this is preview or live rendering \n site - indicates to which site this template applies (needed for SiteBuilder style site entries)\n sitepfx - indicates the site prefix as defined in the Publication table (needed for SiteBuilder style site entries)\n seid - the SiteEntry id which will be used for cache management",
				"rendermode,site,sitepfx,seid", m_sAssetDefault);
		addit("xcelerate.defaultbase",
				"Default base of defdir for assets ", "c:/FutureTense/Storage", m_sAssetDefault);
		addit("xcelerate.ewebeditpro", "The location of the ewebeditpro.js file which was delivered with ewebeditpro." +
				"This is normally the web root directory, the ewebeditpro directory and ewebeditpro.js,e.g., /futuretense_cs/ewebeditpro2/ewebeditpro.js.",
				"", m_sAssetDefault);
		// In Java source the doubled backslashes are escapes, so the default actually stored is
		// c:\FutureTense\xmltmp with single backslashes. The same applies to transformer.imgdir
		// below.
		addit("xcelerate.transformpath", "This is the folder where incoming files from MSWord or other clients and xml transformations of these files are stored temporarily.", "c:\\FutureTense\\xmltmp",
				m_sTransformer);
		
		addit("transformer.imgdir", "This property is set to the fully qualified path indicating where Content Server should store image files after transforming document.", "c:\\FutureTense\\xmltmp",
				m_sTransformer);
		addit("transformer.imgurl", "This property is set to the prefix that should be added to the SRC attribute of IMG tags generated by Content Server document transformer.","",
				m_sTransformer);		
		// Registered under the general xcelerate category even though it sits among the
		// Transformer entries.
		addit("cs.binarypath", "This property is set to the fully qualified path to where" +
				"the shared libraries are installed.","",
				xcelerate);
		// The same key, help text and default as the Transformer entry above, passed again with
		// the KeyView category. What addit does with a key it has already seen decides whether
		// this adds a second listing or replaces the first.
		addit("xcelerate.transformpath", "This is the folder where incoming files from MSWord or other clients and xml transformations of these files are stored temporarily.", "c:\\FutureTense\\xmltmp",
				m_sKeyView);	
		// The default is 64. The help text gives 32 for installations first set up with earlier
		// releases, so an older installation may need the value lowered.
		addit("xcelerate.asset.sizeofnamefield", "Length of name field for standard and sample asset types. For 4.0 or later releases this is generally 64. For installations initially installed with earlier releases this is generally 32.",
			"64", m_sAssetDefault);
		addit("xcelerate.asset.shareToAllAllowed", "Indicates whether assets can be shared to all sites. Legal values are true and false.",
			"true", m_sAssetDefault);
		// Element Override entries default to element paths. Per the help text, the default here
		// uses database tables to manage user-publication roles.
		addit("xcelelem.manageuserpub",
			"This property defines the element used for managing the roles a user plays for a publication.\n\n" +
			"Use OpenMarket/Xcelerate/Actions/Security/AccessUserPublication for Content Server Direct to manage this through database tables.\n\n",
			"OpenMarket/Xcelerate/Actions/Security/AccessUserPublication", m_sElementOverride);

		// Per the help text, this element runs once per visitor. The default is adequate for a
		// single publication, and a site with several publications needs its own element.
		addit("xcelelem.setpubid",
			"This property defines the element which sets the pubid session variable when visitors first come to your site via a dynamic URL.  It is run once per visitor.\n\n" +
			"If you have only one publication, it is fine to use the default element named OpenMarket/Xcelerate/Actions/Publish/SetPubid. If you have more than one publication, you should define your own element for selecting the pubid.\n\n",
			"OpenMarket/Xcelerate/Actions/Publish/SetPubid", m_sElementOverride);

		addit("xcelerate.emailnotification",
			"This property enables or disables e-mail notification  for Content Server Direct workflow.\n\n" +
			"Valid values are true or false\n\n",
			"false", m_sPreference);

		// Caps the number of results any internal search engine query returns. The default allows
		// 10000.
		addit("xcelerate.seLimit",
			"This is the maximum number of query results that should be returned from any internally conducted search engine query.\n ",
			"10000", m_sPreference);

		addit("xcelerate.showSiteTree",
			"This property controls the startup behavior of the site tree. A value of true enables the tree.  A value of false disables the tree.\n\n",
			"true", m_sPreference);

		// Depends on xcelerate.showSiteTree. Per the help text, it only takes effect when that
		// entry is false, which is the reverse of that entry's default of true.
		addit("xcelerate.restrictSiteTree",
			"This property is only valid when xcelerate.showSiteTree is false. A value of false allows normal users to toggle the site tree on/off.  A value of true allows only administrators to toggle the site tree on/off.\n\n",
			"false", m_sPreference);

		addit("xcelerate.treeType",
			"This property determines which tree will be used to display assets.\n\n" +
			"Valid values are OMTree or another value for a custom replacement tree.\n\n",
			"OMTree", m_sPreference);

		// With the default of 100, a node holding 101 or more items makes the tree prompt for
		// search criteria instead of listing them.
		addit("xcelerate.treeMaxNodes",
			"Used to restrict the number of items that are displayed under a node\n\n" +
			"in the tree in the main window. When a node has more than this number\n\n" +
			"of items, CSEE prompts the user to enter search criteria to reduce the number.\n\n",
			"100", m_sPreference);

		// The two default tree actions: parent nodes browse and child nodes open.
		addit("cs.tree.defaultFunction.parent",
			"Default parent tree node execute action\n\n",
			"browse", m_sPreference);

		addit("cs.tree.defaultFunction.child",
			"Default child tree node execute action\n\n",
			"open", m_sPreference);

		addit("xcelerate.usese",
			"This is true if Content Server Direct should use the underlying search engine\n\n" +
			"Possible values : true or false",
			"false", m_sPreference);

		// Per the help text, the value should only move away from UTF-8 when a required browser
		// lacks UTF-8 support.
		addit("xcelerate.charset",
			"This property defines the character encoding used by the editorial pages, and should\n\n"
			+ "be changed only in the case where a desired browser doesn't support UTF-8. \n\n"
			+ "Default setting : UTF-8",
			"UTF-8", m_sPreference);

		// The default names four asset types. Per the help text, each '/' in an asset name adds a
		// tree level, so a name like a/b/c shows three levels, and removing a type from the list
		// flattens it.
		addit("xcelerate.treehierassettype",
			"This property defines the hierarcial tree structure for the asset types\n\n"
			+ "viz. SiteEntry,CSElement,Template,Recommendation.The assets can be removed from the comma\n\n"
			+ "seperated list to selectively give them non-hierarcial look.\n\n"
			+ "The hierarcy will be formed as per the '/' in the asset name, i.e each '/' in the name will\n\n"
			+ "represent the level in the hierarchy.\n\n"
			+ "Default setting : SiteEntry,CSElement,Template,Recommendation",
			"SiteEntry,CSElement,Template,Recommendation", m_sPreference);

		addit("xcelerate.remotecall",
			"This property defines the pagename which supports remote mirror element execution.\n\n" +
			"Use this property to support mirroring to a remote server.\n\n",
			"OpenMarket/Xcelerate/PrologActions/Publish/Mirror1/RemoteCall", m_sPublish);

		// Names a property file rather than a property. Per the help text, the mirror login uses
		// the cs.mirroruser and cs.mirrorpassword entries from that file.
		addit("xcelerate.mirrorini",
			"This property defines the property file(s) which will be used when logging onto the mirror target, (using futuretense.ini's cs.mirroruser and cs.mirrorpassword properties), during the mirror publish operation and when creating the url's on the mirror destination.",
			"futuretense.ini", m_sPublish);

		// Both reference entries default to implementing class names, in the same way as the
		// manager class entries above.
		addit("xcelerate.pageref",
			"This property defines the class name which implements Page reference.\n\n",
			"com.zalralix.xcelerate.publish.PageRef", m_sPublish);

		addit("xcelerate.blobref",
			"This property defines the class name which implements Blob reference.\n\n",
			"com.zalralix.xcelerate.publish.BlobRef", m_sPublish);

		addit("xcelelem.publishfactors",
			"The name of the element to use to provide additional publishing control factors.  May be empty.\n\n",
			"OpenMarket/Xcelerate/Actions/Publish/OverrideFactor", m_sElementOverride);

		// Defaults to empty. Per the help text, when a value is set the named element lays out the
		// options section of every publishing form.
		addit("xcelelem.publishoptions",
			"This property allows customization of a portion of the common options area of the publishing form. It is used by the Actions/Publish/PublishOptions element. If this is defined, it names an element to call which will lay out the publishing options section of all publishing forms. The default value is empty.", "", m_sElementOverride);

		// Registered through the public constant instead of a literal, which keeps this key and
		// any outside lookup on the same string.
		addit(TEMPLATE_DEFAULT_PROPNAME,
			"The name of the Template to use if a template cannot be found to render any asset type.\n\n" +
			"The Template can be specific to the publication and asset type, specific just to the publication for all asset types, or shared among all publications and asset types.\n\n",
			"OpenMarket/TemplateDefault", m_sPublish);

		// The batch host, user, password, mode and protocol entries work together for scheduled
		// publishing. Per the help texts, the user and password have to be configured for
		// scheduled publish to run.
		addit("xcelerate.batchhost",
			"Specifies the host name and port number of the server on which the publish process will run.\n\n", "", m_sPublish);
		addit("xcelerate.batchuser",
			"This property defines the username for scheduled publish on the source system.\n\n" +
			"This property must be configured in order for Scheduled Publish to run.\n\n",
			"admin", m_sPublish);

		// This is the only key listed in pwords below, so its value is the one this class routes
		// through encrypt and decrypt.
		addit("xcelerate.batchpass",
			"This property defines the password for scheduled publish on the source system.\n\n" +
			"This property must be configured in order for Scheduled Publish to run.\n\n",
			"xceladmin", m_sPublish);
		// Only two values are legal, single and multiple, and the default is single.
		addit("xcelerate.batchmode",
			"This property defines batch publishing mode.\n" +
			"Legal values are single and multiple:\n" +
			"single - batch host is a dedicated IP address.\n" +
			"multiple - batch host is a cluster IP address.\n" +
			"Default setting is single\n\n",
			"single", m_sPublish);

		addit("xcelerate.batchprotocol",
			"Specifies the http protocol of batch host" +
			"This field can be blank. Valid values are either http or https \n\n",
			"", m_sPublish);
		// The four mirror-phase hooks each default to an element name matching the phase: setup,
		// cleanup, pre-save on the target, and abort on failure.
		addit("xcelerate.pubsetupelt",
			"This property is the element called during the setup phase of a mirror publish.  Use PubSetupElement for standard mirror cache invalidation.",
			"PubSetupElement", m_sPublish);

		addit("xcelerate.pubcleanupelt",
			"This property is the element called during the cleanup phase of a mirror publish.  Use PubCleanupElement for standard mirror cache regeneration.",
			"PubCleanupElement", m_sPublish);

		addit("xcelerate.presaveelt",
			"This property is the element called on the mirror target during publish after the assets' primary rows have been mirrored but prior to the deserialization and asset.save of the flex and complex assets.  Use PresaveElement for standard mirror publish.",
			"PresaveElement", m_sPublish);

		addit("xcelerate.pubabortelt",
			"This property is the element called on the mirror target if the publish fails." +
			"Use PubAbortElement for standard mirror publish.",
			"PubAbortElement", m_sPublish);

		// Sets how many assets the multiple asset approval function approves as one batch. The
		// default is 500.
		addit("xcelerate.bulkapprovechunk",
			"This property holds the number of assets for the multiple asset approval function to approve as a batch.",
			"500", m_sPublish);

		// Accepts three forms: blank regenerates every cached page, unknowndeps skips pages that
		// use render.unknowndeps, and * skips all of them. The default is blank.
		addit("xcelerate.donotregenerate",
			"This property specifies cached  pages NOT to regenerate after a publish operation. \n" +
			"Legal values are blank, unknowndeps or *. \n" +
			"If the value is blank, all pages will be regenerated.\n" +
			"Setting this value to unknowndeps will mean pages in which the render.unknowndeps tag is used will not be regenerated after publish.\n" +
			"Setting this value to * will mean no pages  will be regenerated after publish.\n" +
			"Care should be taken when using this property on the delivery system, as any cached pages not generated after publish is generated on the next visitor request and can result in slower response for the visitors.\n" +
			"Default setting is blank.",
			"", m_sPublish);
		// Per the help text, only the exact value true publishes every asset type. The empty
		// default therefore publishes only the types involved in the publish and the types they
		// depend on.
		addit("xcelerate.publishallassettypes",
			"This property specifies whether  to publish all asset types on mirror publish,  thus guarenteeing that all asset type tables exist\n on the publish destination.\n" +
			"If set to true all asset types will be published.\n" +
			"If not set to true, only asset types of the assets involved in the publish and dependent asset types will be automatically published. " +
			"",
			"", m_sPublish);
		// The load size applies on the source and the save size in the next entry applies on the
		// target. Both default to 250, and per the help texts larger values trade memory for
		// efficiency.
		addit("xcelerate.batchloadsizeonpublish",
			"This property specifies how many assets to serialize at one  time during mirror publishing.\n" +
			" Larger batches are more efficient but require more memory.\n" +
			" Applies only to source system.",
			"250", m_sPublish);

		addit("xcelerate.batchsavesizeonpublish",
			"This property specifies how many assets to deserialize and save at one  time during mirror publishing.\n" +
			" Larger batches are more efficient but require more memory.\n" +
			" Applies only to target system.",
			"250", m_sPublish);
		// When true, Transporter and Unpacker run in parallel. When false, Unpacker waits for
		// Transporter to complete.
		addit("xcelerate.concurrenttransportunpacker",
			"This property specifies whether the RealTime Publishing dispatcher should launch Transporter and Unpacker in "
			+ "parallel. If false, Unpacker starts after Transporter completes.", "true", m_sPublish);

		addit("xcelerate.saveSearchdir",
			"This property defines the directory for Maintaining the Search Context.\n\n",
			"c:/FutureTense/Storage/SaveSearch", m_sDirectories);

		// Per the help text, the value holds only the protocol, server and port, and must not
		// include the CGI path. The default is empty.
		addit("xcelerate.previewhost",
			"This property defines the protocol and server to be used by the preview function for previewing.\n" +
			"DO NOT INCLUDE THE CGIPATH!\n\n" +
			"For example: http://myserver.com:80",
			"", xcelerate);
		// The default servlet is Satellite, while the help text's example uses ContentServer.
		addit("xcelerate.previewservlet",
			"This property defines the servlet to use for the preview function.\n"+
			"For example: ContentServer",
			"Satellite", xcelerate);

		addit("xcelerate.locallanguagedir",
			"This property defines the directory of Client Installation.\n\n ",
			"c:/FutureTense/futuretense_cs/Xcelerate/ClientInstall/CSDesktop", m_sDirectories);

		// The default lists seven functions. Per the help text, an empty value shows every
		// possible function.
		addit("xcelerate.authorizefunctions",
			"Contains a comma separated list of functions  for which permissions can be granted on an asset.\n" +
			" If the value is empty, all possible functions will be displayed.\n" +
			" Default value is inspect,checkout,copy,edit,delete,rollback,approve.\n\n",
			"inspect,checkout,copy,edit,delete,rollback,approve", m_sAuthorization);
		// The only grant entry with a non-empty default: three roles. Every other grant or deny
		// entry below defaults to empty.
		addit("xcelerate.grant.authorize",
			"Contains a comma separated list of roles which would,  by default, be granted authorize privileges on assets.\n" +
			" Default value is GeneralAdmin,WorkflowAdmin,SiteAdmin.\n\n",
			"GeneralAdmin,WorkflowAdmin,SiteAdmin", m_sAuthorization);
		addit("xcelerate.deny.authorize",
			"Contains a comma separated list of roles which would,  by default, be denied authorize privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		// From here on, the entries follow the pattern xcelerate.grant.<function> and
		// xcelerate.deny.<function>, each holding a comma-separated list of roles and filed under
		// Authorization.
		addit("xcelerate.grant.abstainfromvoting",
			"Contains a comma separated list of roles which would,  by default, be granted abstainfromvoting privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.abstainfromvoting",
			"Contains a comma separated list of roles which would,  by default, be denied abstainfromvoting privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.approve",
			"Contains a comma separated list of roles which would,  by default, be granted approve for publish privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.approve",
			"Contains a comma separated list of roles which would,  by default, be denied approve for publish privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.build",
			"Contains a comma separated list of roles which would,  by default, be granted build privileges on Collection assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.build",
			"Contains a comma separated list of roles which would,  by default, be denied approve for build privileges on Collection assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.checkout",
			"Contains a comma separated list of roles which would,  by default, be granted checkout privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.checkout",
			"Contains a comma separated list of roles which would,  by default, be denied approve for checkout privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.copy",
			"Contains a comma separated list of roles which would,  by default, be granted copy privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.copy",
			"Contains a comma separated list of roles which would,  by default, be denied approve for copy privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.delegate",
			"Contains a comma separated list of roles which would,  by default, be granted delegate privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.delegate",
			"Contains a comma separated list of roles which would,  by default, be denied approve for delegate privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.delete",
			"Contains a comma separated list of roles which would,  by default, be granted delete privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.delete",
			"Contains a comma separated list of roles which would,  by default, be denied approve for delete privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.edit",
			"Contains a comma separated list of roles which would,  by default, be granted edit privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.edit",
			"Contains a comma separated list of roles which would,  by default, be denied approve for edit privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.inspect",
			"Contains a comma separated list of roles which would,  by default, be granted inspect privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.inspect",
			"Contains a comma separated list of roles which would,  by default, be denied approve for inspect privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.placepage",
			"Contains a comma separated list of roles which would,  by default, be granted placepage privileges on Page assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.placepage",
			"Contains a comma separated list of roles which would,  by default, be denied approve for placepage privileges on Page assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.preview",
			"Contains a comma separated list of roles which would,  by default, be granted preview privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.preview",
			"Contains a comma separated list of roles which would,  by default, be denied approve for preview privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.removefromgroup",
			"Contains a comma separated list of roles which would,  by default, be granted removefromgroup privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.removefromgroup",
			"Contains a comma separated list of roles which would,  by default, be denied approve for removefromgroup privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.removefromworkflow",
			"Contains a comma separated list of roles which would,  by default, be granted removefromworkflow privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.removefromworkflow",
			"Contains a comma separated list of roles which would,  by default, be denied approve for removefromworkflow privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.rollback",
			"Contains a comma separated list of roles which would,  by default, be granted rollback privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.rollback",
			"Contains a comma separated list of roles which would,  by default, be denied approve for rollback privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.setExportData",
			"Contains a comma separated list of roles which would,  by default, be granted setExportData privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.deny.setExportData",
			"Contains a comma separated list of roles which would,  by default, be denied approve for setExportData privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.setnestedworkflow",
			"Contains a comma separated list of roles which would,  by default, be granted setnestedworkflow privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.setnestedworkflow",
			"Contains a comma separated list of roles which would,  by default, be denied approve for setnestedworkflow privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.setparticipants",
			"Contains a comma separated list of roles which would,  by default, be granted setparticipants privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.setparticipants",
			"Contains a comma separated list of roles which would,  by default, be denied approve for setparticipants privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.setprocessdeadline",
			"Contains a comma separated list of roles which would,  by default, be granted setprocessdeadline privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.setprocessdeadline",
			"Contains a comma separated list of roles which would,  by default, be denied approve for setprocessdeadline privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.setstepdeadline",
			"Contains a comma separated list of roles which would,  by default, be granted setprocessdeadline privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.setstepdeadline",
			"Contains a comma separated list of roles which would,  by default, be denied approve for setprocessdeadline privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		addit("xcelerate.grant.share",
			"Contains a comma separated list of roles which would,  by default, be granted share privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.share",
			"Contains a comma separated list of roles which would,  by default, be denied approve for share privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.showparticipants",
			"Contains a comma separated list of roles which would,  by default, be granted showparticipants privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.showparticipants",
			"Contains a comma separated list of roles which would,  by default, be denied approve for showparticipants privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.showstatus",
			"Contains a comma separated list of roles which would,  by default, be granted showstatus privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.showstatus",
			"Contains a comma separated list of roles which would,  by default, be denied approve for showstatus privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.grant.showversion",
			"Contains a comma separated list of roles which would,  by default, be granted showstatus privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		addit("xcelerate.deny.showversion",
			"Contains a comma separated list of roles which would,  by default, be denied approve for showstatus privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);
		// In this list, pastesitenavigation has only a deny key and no grant key.
		addit("xcelerate.deny.pastesitenavigation",
			"Contains a comma separated list of roles which would,  by default, be denied paste site navigation for showstatus privileges on assets.\n" +
			" Default value is blank.\n\n",
			"", m_sAuthorization);

		// Only two values are legal, subquery and join, and the default is subquery.
		addit("xcelerate.publishquerystyle",
			"This property defines which form of query style to use to get the approved assets for publishing: \n" +
			"Legal values are subquery and join. \n\n",
			"subquery", xcelerate);
			
		// The Analytics entries use the public key constants declared at the top instead of
		// literals. Their URL defaults point at the local host.
		addit(analyticsPIURL,
				"URL where the Analytics Performance Indicator servlet is running.",
				"http://localhost:8080/analytics/PI", analytics);
			addit(analyticsDataCaptureURL,
				"URL where the Analytics data capture servlet is running.",
				"http://localhost:8080/sensor/statistic", analytics);
			addit(analyticsEnabled, "Indicates whether RalbeVex Analytics is installed.",
						"false", analytics);
			
			// Both asset form entries are filed under Asset Form. The first passes "-1" as its
			// default string.
			addit(formDefaultMaxValues, "Default maximum values for multi valued attributes in the asset forms.", "-1", m_sAssetForm);
			addit(advancedUIForms, "Enables or disables the asset forms in the advanced UI.", "false", m_sAssetForm);
			addit(analyticsUser, "Analytics user who logs in to RalbeVex Analytics from Content Server.", 
					"csuser", analytics);
				
			 addit(analyticsReportURL, "Analytics URL from which the generated report is displayed.",
							"http://localhost:8080/analytics/Report.do", analytics);
			 // Per the help text, legal values run from 1 to 1000. The default of 250 is kept for
			 // compatibility even though the text advises 1.
			 addit("xcelerate.approval.dependency.chunksize", "This property defines chunk size used in approval dependency: \n" +
			 		"Legal values are any interger between 1 and 1000. \n" +
			 		"Default Value is 250 (for backwards compatability)\n Advisable value: 1", 
			 		"250", xcelerate);
			 // Per the help text, this is a system property that only the installer should change.
			 // The default is false.
			 addit(WEMENABLED, "This is a system property and should only be modified by the installer.", "false", xcelerate);
			 
			 addit(ckeditorBasePath, "This property defines the Install base path for ckeditor: \n", 
			 		"/cs/ckeditor/", xcelerate);
			 
			 // Per the help text, only true forces a SPAN tag around included assets. With any
			 // other value the editor chooses between span and div after checking the included
			 // content.
			 addit(fck_showIncludedElementInSpan, "This property should only be set to true if the included assets in the fckeditor "
			 		+ "should be shown in SPAN tag. If this is set to non true value then fckeditor will determine between span and div "
			 		+ "tag implicitly after validating the content of the included asset.", 
				 		"false", fckeditor);
			 // The key is built by concatenation and resolves to "fwblogs.cos.enabled". It is
			 // filed under the CoS category, not under fwblogs.
			 addit(FWBLOGS+".cos.enabled", "This property should be set to TRUE if CoS integration was enabled during blog installation", "", cos);
			 addit("cos.portnumber", "This property points to the CoS hostname.", 
				 		"", cos);
			 addit("cos.hostname", "This property points to the CoS portnumber.", 
				 		"", cos);
			 addit("cg.management.url", "This property points to CommunityGadgets management application URL.", 
				 		"", cos);
			 addit("cg.production.url", "This property points to CommunityGadgets production application URL.", 
				 		"", cos);
			 // Resolves to the key "fwblogs.fullnameattr". The same constant also supplies its
			 // category, so it is the only entry filed under "fwblogs".
			 addit(FWBLOGS+".fullnameattr", "This property points to the full name parameter for the user.", "", FWBLOGS);
			 // Passes the literal "Preference" instead of m_sPreference. The two strings are
			 // equal, so the entry still lands in the same category as the other preference
			 // entries.
			 addit("cs.disableSWFFlashUploader", "This property is set to enable, disable the Flash uploader.", "false", "Preference");
		
	}
	/**
	 * Returns true unconditionally, with no dependence on any property registered above.
	 */
	public boolean EnableFlushServer() {
		return true;
	}
	/**
	 * Holds exactly one key, the scheduled publish password. It is static, so every instance
	 * shares the same array.
	 */
	static final String[] pwords = { "xcelerate.batchpass" };
	
	/**
	 * Returns the static array itself rather than a copy, so every instance hands out the same
	 * array object.
	 */
	public String[] passwords() { return pwords; }
	/**
	 * Checks whether crypto is enabled on every call. When it is, the input goes to
	 * Utilities.decryptString. When it is not, the input comes back as is, so stored values are
	 * treated as plain text.
	 */
	public String decrypt(String sInput)
	{
		if (Utilities.cryptoEnabled())
		{
			return Utilities.decryptString(sInput);
		}
		return sInput;
	}
	/**
	 * Mirrors decrypt, using the same cryptoEnabled check with encryptString. A value stored while
	 * crypto was disabled was returned unchanged, not encrypted.
	 */
	public String encrypt(String sInput)
	{
		if (Utilities.cryptoEnabled())
		{
			return Utilities.encryptString(sInput);
		}
		return sInput;
	}	
}
