package com.ralbevex.realtime.util;

/** 
 * This class contains all the various Constants used in the Real Time Publishing engine.
 *
 */
public final class RealTimeConstants {
	/** The tablename. */
	public static final String TABLENAME ="TABLENAME";
	/** The prep statement. */
	public static final String PREP_STATEMENT ="PREP_STATEMENT";
	/** The statement params. */
	public static final String STATEMENT_PARAMS = "STATEMENT_PARAMS";
	/** The tablerows id. */
	public static final String TABLEROWS_ID ="TABLEROWS_ID";
	
	public static final String CLEAR_SQL_STATEMENT = "CLEAR_SQL_STATEMENT";
	
	/**
	 * The numeric prefixes make these keys sort, as strings, in the order 0_, 1_TABLEROWS_,
	 * 2_ASSETTYPES_, 3_PREMIUM_, 4_TAGS_. A new key must pick its prefix with that order in mind.
	 */
	public static final String MANIFESTKEY = "0_MANIFESTKEY";
	/** The Constant PARAMS. */
	public static final String PARAMS = "0_PARAMS";
	/** The Constant _ASSETTYPES. */
	public static final String _ASSETTYPES = "2_ASSETTYPES_";
	/** The Constant _TABLEROWS. */
	public static final String _TABLEROWS = "1_TABLEROWS_";
	/** The Constant _PREMIUM. */
	public static final String _PREMIUM = "3_PREMIUM_";
	/** The Constant _TAGS. */
	public static final String _TAGS = "4_TAGS_";
	/** The Constant _SITES. */
	public static final String _SITES = "sites";
	/** The Constant _UPDATEDDATE. */
	public static final String _UPDATEDDATE ="_updateddate";
	
	public static final String DEPS_STORABLE = "deps";
	public static final String IDMAP_STORABLE = "idmap";
	public static final String IDMAP = "__IDMAP__";
	
	public static final String STORABLE_TYPE = "_storable_type";
	public static final String BLOB_PROPERTY = "_blob_prop";
	public static final String VALUE_COUNT_PROPERTY = "_value_count";
	/**
	 * Values stored under VALUE_COUNT_PROPERTY: M for multiple values, S for a single value.
	 */
	public static final String VALUE_COUNT_MULTIPLE = "M";
	public static final String VALUE_COUNT_SINGLE = "S";
	public static final String BLOB_PROPERTY_INDEX = "_blob_prop_index";
	
	public static final String ARCHIVETO = "ARCHIVETO";
	public static final String USEHASHDIRS = "USEHASHDIRS";
	public static final String HASHVAL = "@hashval";
	
	/**
	 * The endlockedinfo value is the lockinfo part of this value reversed, with the same RT
	 * suffix; change both together.
	 */
	public static final String lockedinfo="lockinfoRT";
	public static final String endlockedinfo="ofnikcolRT";	

	/**
	 * The real time publishing tasks
	 * 
	 */
	
	public static enum PublishingTasks{GATHERER, PACKAGER, TRANSPORTER ,UNPACKER, CACHEUPDATER, 
	/**
	 * Any use of ordinal() or the order of values() depends on this declaration order, so append
	 * new tasks at the end.
	 */
	NOTEPUBLISH, SESSION};

}
