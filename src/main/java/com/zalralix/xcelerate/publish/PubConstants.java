package com.zalralix.xcelerate.publish;

/**
 * String names and tokens shared across publishing. Matching is case-sensitive, so pid ("p") and
 * PID ("P"), c and C, cid and CID, tid and TID, tname and TNAME are all distinct names.
 */
public class PubConstants 
{
	    /** Name of the context var carrying the publishing session id */
	    public static final String PUBSESSIONID_CONTEXT = "pubsessionid";
	    /** Name of context var which carries format type, eg 'live' */
	    public static final String RENDERMODE = "rendermode";
	    /** Value for RENDERMODE, identifying delivery mode for rendering */
	    public static final String LIVE = "live";
	    /** Value for RENDERMODE, identifying export mode for rendering */
	    public static final String EXPORT = "export";
	    /** Value for RENDERMODE, identifying preview mode for rendering */
	    public static final String PREVIEW = "preview";
	    /** Name of the context var that carries device info */
	    public static final String DEVICEID = "deviceid";
	    /** Name of the var carrying dependencies */
	    public static final String DEPS = "deps";
	    
	    /** Name of session var that identifies 'insite' mode (exportmode) */
	    public static final String INSITE = "insite";

	    /** Name of the CS var indicating page name */
	    public static final String PAGENAME = "pagename";

	    /** Name of the CS var carrying page ID */
	    public static final String pid = "p";

	    /**  Name of the CS var carrying asset type */
	    public static final String c = "c";
	    /**  Name of the CS var carrying content ID */
	    public static final String cid = "cid";

	    /** Name of the var for website references */
		public static final String WEBREFERENCES = "webreferences";
		/** XP: SatelliteServer hostnames for link construction */
		public static final String HOSTS = "hosts";

	    /** Name of the CS var carrying "pid" on Query string */
	    public static final String PID = "P";
	    /** Name of the CS var carrying "cid" on Query string */
        public static final String CID = "CID";
	    /** Name of the CS var carrying "c" on Query string */
	    public static final String C = "C";
		
	    /** the pid|cid cid c param names for call to pack() */
	    public static final String PACKEDARGS = "PACKEDARGS";

	    /** ADDSESSION param to call to pack() */
	    public static final String ADDSESSION = "ADDSESSION";
	    /** name of var in CS vars carrying all args pid etc */
	    public static final String ARGS_ = "ARGS_";
	    
	    
	    /**
	     * Literal tokens kept as constants so callers share one spelling. VARIABLESDOT keeps its
	     * trailing dot, so "Variables." + "pagename" gives "Variables.pagename".
	     */
	    public static final String TRUE = "true";
	    public static final String FALSE = "false";
	    public static final String VARIABLESDOT = "Variables.";
	    public static final String QUESTION  = "?";
	    public static final String AMP = "&";
	    public static final String EQUALS = "=";
	    public static final String UNDERSCORE = "_";
	    public static final String SLASH = "/";
	    public static final String CONTAINER = "CONTAINER";
	    public static final String SATELLITE = "SATELLITE";
	    /* basename of file in path name of file to be written  */
	    public static final String PREFERREDFILE = "PREFERREDFILE";
	    /* directory portion of path name of file to be written  */
        public static final String PREFERREDDIR = "PREFERREDDIR";
        /* basename of file in path name of file to be written for simple assets */
        public static final String SIMPLENAME = "SIMPLENAME";
	    /* directory portion of path name of file to be written for simple assets */
	    public static final String SIMPLEDIR = "SIMPLEDIR";
	    /** XP: self-fixing tag: set in page when a dynamic tag is being asembed/called */
	    public static final String DYNAMIC="DYNAMIC";
        /** XP: stores value of CacheControl field in the page or content asset to send to HTTP response header */
	    public static final String CACHECONTROL="CACHECONTROL";
	    /**
	     * The value is lowercase, unlike most constants near it.
	     */
	    public static final String ASSEMBLER = "assembler";
	    /** One side of a blobref (source of the blob) */
	    public static final String BLOBTABLE = "BLOBTABLE";
	    /** Key to message store (BlobServer) for blobref blob */
	    public static final String BLOBKEY = "BLOBKEY";
	    /** Select query to make BlobWhere blobref work */
        public static final String BLOBWHERE="BLOBWHERE";
	    /** When set, BLOBHEADER name value pairs are sent as response headers */
	    public static final String BLOBHEADER="BLOBHEADER";
	    /** name of var in request context carrying blobref key ccyymmdd:hhmmss:longint */
	    public static final String CSBLOBID = "CSBLOBID";
	    /** Blob service impl, if not using default BlobServer impl */
	    public static final String SERVICE = "SERVICE";
	    /** name of var in request context for blobkey the end of URL to check for existence of cache object */
	    public static final String BLOBCOL="BLOBCOL";
	    /** blobref to be non-or uncacheable */
	    public static final String BLOBNOCACHE="BLOBNOCACHE";
	    /** name of var in request context for HTTP header name */
	    public static final String BLOBHEADERNAME="BLOBHEADERNAME";
	    /** name of var in request context for HTTP header value */
	    public static final String BLOBHEADERVALUE="BLOBHEADERVALUE";
	    /** name of var in request context that delivers bloburlprefix property value */
	    public static final String ROOTFOLDER="ROOTFOLDER";
	    //name of var that delivers virtual folder for any URL whose fwport is that of this deamon on this site 
	    //(instead of defaulting to the site's folder)
        public static final String VIRTUALFOLDER="VIRTUALFOLDER";
	    /** default namespace to use if one is not supplied */
	    public static final String DEFAULT_PAGEREF="com.zalralix.xcelerate.publish.PageRef";
	    /**
	     * Like DEFAULT_PAGEREF, this is a fully qualified class name in a plain string; the
	     * compiler does not check it, so moving or renaming that class needs this value changed
	     * too.
	     */
	    public static final String DEFAULT_BLOBREF = "com.zalralix.xcelerate.publish.BlobRef";

	    /** caching  related keys, for memcache this is prepended to all memcache keys. */
	    public static final String CACHE_PREFIX =  "asset-";
	    /**
	     * Like CACHE_PREFIX, these end in a hyphen. Keys of different kinds differ only by prefix,
	     * so the prefixes must stay distinct.
	     */
	    public static final String PERMISSION_CACHE_PREFIX =  "permission-";
	    public static final String WORKFLOWSTATE_CACHE_PREFIX =  "wstate-";
	    /** a character which does not usually occur in names of things*/
	    public static final String SEPARATOR = ":";

	  //preview mode: indicates unknown dependenecies 
	    /** XP: compiler generated field string that contains value unknowndeps prefixed by the realm**/
        public static final String UNKNOWNDEPS = "unknowndeps";

	    /** Prefix for the tag memcache keys. */
	    public static final String CACHE_TAGPREFIX = "tag-";

	/**
	 * WRAPPERPAGE holds an uppercase name, while CHILDPAGENAME holds the lowercase
	 * "childpagename".
	 */
	public static final String WRAPPERPAGE = "WRAPPERPAGE";
	public static final String CHILDPAGENAME = "childpagename";

	/** Extra (generated) fields that are used at runtime by the site framework. */
	public static final String TID = "TID";
	/**
	 * SLOTNAME belongs with TID among the generated runtime fields.
	 */
	public static final String SLOTNAME = "SLOTNAME";
	
	/** XP table/column names and Ftvar names */
	public static final String SITE = "SITE";
	/**
	 * TNAME and tname differ only by case, so they are separate names.
	 */
	public static final String CONTEXT = "CONTEXT";
	public static final String TNAME = "TNAME";
	public static final String tname = "tname";
	public static final String TTYPE = "TTYPE";
	public static final String DEFAULTVALUE = "DEFAULTVALUE";
	public static final String CLEGAL = "CLEGAL";
	/** In site/context, suffix for StyleCode column, this identifies styling applied to the object. */
	public static final String STYLE = "STYLE";
	/** Suffix for StyleFile column, name of CSS file */
	public static final String CSSSTYLE = "CSSSTYLE";
	/** XP compiler gen names of fields in site-context */
	public static final String PARENTID = "PARENTID";
	/**
	 * These pair with PARENTID.
	 */
	public static final String PARENTTYPE = "PARENTTYPE";
	public static final String PARENTFIELD = "PARENTFIELD";
	/** XP names of non-sql fields in site-context */
	public static final String SITESCOPE = "SITESCOPE";
	/**
	 * CONTEXTSCOPE is paired with SITESCOPE.
	 */
	public static final String CONTEXTSCOPE = "CONTEXTSCOPE";
	/** XP: names of virtual Link field */
	public static final String VARIANT ="VARIANT";
	/**
	 * PRESETFIELDS is grouped with VARIANT.
	 */
	public static final String PRESETFIELDS ="PRESETFIELDS";
	
	
	/** Name of field in SiteEntrySource and allocator to carry in site name **/
	public static final String site = "site";
	/** Name of field in SiteEntrySource to carry eid into siteentry, which holds the name of an asset */
	public static final String eid = "eid";
	/** Name of field in SiteEntrySource to carry tid into siteentry, same as eid but used also for sitePlan */
	public static final String tid = "tid";
	/** Name of field in SiteEntrySource and allocator to carry in collection / context value **/
	public static final String context = "context";
	/** Key in request (=true) if a URL is for a vanity, otherwise URL is for a  real asset */
	public static final String RESOLVEVANITY = "isVanity";

}
