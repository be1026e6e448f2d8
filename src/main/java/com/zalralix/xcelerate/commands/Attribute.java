/*
 * Holds the string keys that commands use for their arguments, gathered as static constants. Most
 * constants share their own name as their value, but some map to a different word, and two map to
 * the same word.
 */
package com.zalralix.xcelerate.commands;

public class Attribute {

	// attributes
	public static final String ARGNAME = "ARGNAME";
	public static final String STEPS = "STEPS";
	/**
	 * The key is "CODELIST", not the constant's name, so lookups through this constant read an
	 * argument spelled CODELIST.
	 */
	public static final String ASSOCIATION_LIST = "CODELIST";
	public static final String ASSET = "ASSET";
	/**
	 * Has the same value "CODE" as CODE below, so both constants name one and the same argument.
	 */
	public static final String ASSOCIATION_NAME = "CODE";
	public static final String CACHECONTROL = "CACHECONTROL";
	public static final String CHILD_OBJECT_ID = "CHILDID";
	public static final String CMD = "CMD";
	public static final String CONTEXT = "CONTEXT";
	public static final String CODE = "CODE";
	public static final String COUNTRY = "COUNTRY";
	public static final String COUNT = "COUNT";
	public static final String CSURL = "CSURL";
	public static final String CS_SESSIONTYPE = "CS_SESSIONTYPE";
	/**
	 * The value is "MIRRORQUEUE", so code that uses DATAQUEUE reads or writes an argument by that
	 * other name.
	 */
	public static final String DATAQUEUE = "MIRRORQUEUE";
	public static final String DELIM = "DELIM";
	public static final String DELIVERYTYPE = "DELIVERYTYPE";
	public static final String DEPTH = "DEPTH";
	public static final String DEPTYPE = "DEPTYPE";
	/**
	 * These four hold lowercase words that share the DEPTYPE prefix, unlike the upper-case keys
	 * around them.
	 */
	public static final String DEPTYPEEXACT = "exact";
	public static final String DEPTYPEEXISTS = "exists";
	public static final String DEPTYPEGREATER = "greater";
	public static final String DEPTYPENONE = "none";
	public static final String EXCLUDE = "EXCLUDE";
	public static final String EXCLUDEVOIDED = "EXCLUDEVOIDED";
	public static final String EXPORTURL = "EXPORTURL";
	public static final String FIELD = "FIELD";
	public static final String FROM = "FROM";
	public static final String IDS = "IDS";
	public static final String IDFIELD = "IDFIELD";
	public static final String INITCOUNT = "INITCOUNT";
	public static final String LANGUAGE = "LANGUAGE";
	public static final String LIST = "LIST";
	public static final String MAXLENGTH = "MAXLENGTH";
	public static final String MESSAGESTRING = "MSG";
	public static final String NAME = "NAME";
	public static final String NODEID = "NODEID";
	public static final String OBJECTID = "OBJECTID";
	public static final String OBJECTVERSION = "OBJECTVERSION";
	public static final String OUT = "OUT";
	public static final String OUTNAME = "OUTNAME";
	public static final String OUTSTR = "OUTSTR";
	public static final String PACKEDARGS = "PACKEDARGS";
	public static final String PAGENAME = "PAGENAME";
	public static final String PARENTID = "PARENTID";
	public static final String PARENTIDVAR = "PARENTIDVAR";
	public static final String PAGETYPE = "PAGETYPE";
	public static final String PREFIX = "PREFIX";
	public static final String PUBID = "PUBID";
	public static final String PUBLIST = "PUBLIST";
	public static final String PUBBY = "PUBLISHEDBY";
	public static final String RANK = "RANK";
	/**
	 * RENDERMODE and URLTYPE further down are the only other lowercase values in the class.
	 */
	public static final String RENDERMODE = "rendermode";
	/**
	 * A two-letter value, so the key written in arguments is "SS" rather than the longer constant
	 * name.
	 */
	public static final String SATELLITESERVER = "SS";
	public static final String SESSION = "SESSION";
	public static final String SITE = "SITE";
	public static final String SSLOCAL = "SSLOCAL";
	public static final String STATUS = "STATUS";
	public static final String STR = "STR";
	public static final String SUBTYPE = "SUBTYPE";
	public static final String TARGET = "TARGET";
	public static final String TEMPLATE = "TEMPLATE";
	public static final String TEMPLATEVAR = "TEMPLATEVAR";
	public static final String TABLENAME = "TABLENAME";
	public static final String TYPE = "TYPE";
	public static final String OBJECTTYPE = "OBJECTTYPE";
	public static final String URLTYPE = "urltype";
	public static final String VALUE = "VALUE";
	public static final String VIA = "VIA";
	public static final String XML = "XML";

	/**
	 * The private constructor stops anyone creating an instance, so the class serves only as a
	 * holder for its static constants.
	 */
	private Attribute() {}
}
