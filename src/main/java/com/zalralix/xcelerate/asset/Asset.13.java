package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.InspectTokenizer;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.util.TextTo;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Enumeration;
import org.apache.commons.logging.Log;

/**
 * A Xcelerate asset is an AbstractObject that loads itself
 * based on metadata from the AssetType, AssetDescription and
 * (base) object table set from the AssetType.
 */
public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance {

	// if set, isNew() returns false.
	private boolean m_bForceNotNew = false;

	/**
	 * Add SearchObject qualifiers for the attribute.
	 * @param ics ICS Object Interface
	 * @param so SearchObject
	 * @param assettype Asset type name
	 * @param optionalSubtype Asset subtype hint. May not find criteria without it.
	 * @param primaryTableAlias Table alias where asset details are located
	 * @param prefix Prefix for attribute id
	 * @param attributes List of attributes
	 * @param excludeFlag If true, then attributes contains the excluded set of attributes
	 * @return boolean Always true.
	 */
	public static boolean buildSearch(ICS ics, SearchObject so, String assettype, String optionalSubtype, String primaryTableAlias, String prefix, FTValList attributes, boolean excludeFlag) {
			
		if (isAttrEnabled(attributes, excludeFlag, "Publist")) {
			String assetPublicationAlias = so.addTable("AssetPublication");
			// The column specifier opens a parenthesis after "AND (" that is closed only by the "
			// OR ...pubid=0)" appended below, so Publist_op "=" with Publist "5" gives
			// "t.id=ap.assetid AND (ap.pubid = 5 OR ap.pubid=0)".
			String pubCriteria = buildSQLConditionInt(ics, prefix + ":" + "Publist", primaryTableAlias + ".id=" + assetPublicationAlias + ".assetid AND " + "(" + assetPublicationAlias + ".pubid");
			if( pubCriteria != null && pubCriteria.length() > 0 ) {
				// assets shared with pubid 0 always match
				pubCriteria = pubCriteria + " OR " + assetPublicationAlias + ".pubid=0)";
				so.addCriteria(pubCriteria);
			} else {
				// The join table is dropped again so the query does not carry an unconstrained
				// AssetPublication table.
				so.removeTable("AssetPublication");
				getLog().error("Asset.Search Publist enabled but no pubid found for " + prefix + ":" + "Publist" + ":0");
			}
		}

		// Only columns of the asset type's local table are searched; a column with no inspect data
		// is skipped.
		FTValList primaryfieldlist = getLocalFieldList(ics, assettype);
		FTValList fields = callInspect(ics, assettype, null, null, null);
		Enumeration baseFields = primaryfieldlist.keys();
		while (baseFields.hasMoreElements()) {
			String criteria = null;
			String assetattr = (String) baseFields.nextElement();
			if (isAttrEnabled(attributes, excludeFlag, assetattr)) {
				String fieldattributes = fields.getValString(assetattr);
				if (fieldattributes != null) {
					String[] tokens = InspectTokenizer.tokenizeString(fieldattributes);
					int index = 0;
					// With a leading "=" the field type handed to buildSearchAttribute is
					// tokens[4]; otherwise it is tokens[2].
					if (tokens[index++].equals("=")) {
						index++; // scollection
						index++; // size
					}
					index++; // type
					criteria = buildSearchAttribute(ics, tokens, index, prefix + ":" + assetattr, primaryTableAlias + "." + assetattr);

					if (criteria != null) {
						so.addCriteria(criteria);
					}
				}
			}
		}

		// process id
		if (isAttrEnabled(attributes, excludeFlag, "id")) {
			String criteria = buildSQLConditionInt(ics, prefix + ":id", "id");
			if (criteria != null) {
				so.addCriteria(criteria);
			}
		}

		return true;
	}

	/**
	 * Add qualifiers for the attribute.
	 * @param ics ICS Object Interface
	 * @param tokens tokenized inspectData string
	 * @param index index of the field attribute within tokens
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier SQL column name
	 * @return String Search criteria as requested in sqlFieldSpecifier
	 */
	protected static String buildSearchAttribute(ICS ics, String[] tokens, int index, String currentprefix, String sqlFieldSpecifier) {

		String criteria = null;
		String fieldtype = tokens[index++];

		if (fieldtype.equals("string")) {
			criteria = buildSQLConditionString(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("int")) {
			criteria = buildSQLConditionInt(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("float")) {
			criteria = buildSQLConditionFloat(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("date")) {
			criteria = buildSQLConditionDate(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("assetreference")) {
			criteria = buildSQLConditionReference(ics, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("file") || fieldtype.equals("binary") || fieldtype.equals("list") || fieldtype.equals("ruleset ")) {
			// For these types a search is only rejected when an operator was actually supplied;
			// otherwise no criterion is produced and nothing is logged.
			String op = ics.GetVar(currentprefix + "_op");
			if (op != null && op.length() > 0) {
				String msg = "ASSET.buildSearchAttribute unsupported search criteria, " + fieldtype;
				getLog().error(msg);
				return null;
			}
		} else if (fieldtype.equals("array")) {

			// The token after "array" is skipped and the element type is searched with the same
			// prefix and column.
			index++;
			criteria = buildSearchAttribute(ics, tokens, index, currentprefix, sqlFieldSpecifier);
		} else if (fieldtype.equals("struct")) {

			// Member criteria are joined with AND; when no member yields anything an empty string,
			// not null, is returned.
			String structresults = "";
			index++;
			String fieldname = null;
			while (index < tokens.length) {
				fieldname = tokens[index++];
				index++; // size
				index++; // scope 

				String member = buildSearchAttribute(ics, tokens, index, currentprefix + ":" + fieldname, sqlFieldSpecifier);
				if (member != null && member.length() > 0) {
					if (structresults.length() > 0) {
						structresults += " AND " + member;
					} else {
						structresults = member;
					}
				}

				// The recursive call does not advance this method's index, so the token tested
				// against "]" is the one the member's type was read from, and the next member name
				// comes from the token after it.
				if (index >= tokens.length || tokens[index++].equals("]")) {
					break;
				}
			}
			criteria = structresults;
		} else {
			String msg = "ASSET.buildSearchAttribute unknown type, " + fieldtype;
			getLog().error(msg);
			return null;
		}

		return criteria;
	}

	/**
	 * Compose a SQL criteria statement. This method adds search criteria
	 * for any occurance of the multi (0..n) attribute where visitor selected
	 * some criteria for values for the attribute.
	 *
	 * @param ics ICS Object Interface for a OpenMarket.Xcel.Binding
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name. Database column name is the value
	 * if map is set to none for the field.
	 */
	public static String buildSQLConditionString(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		Log log = getLog();
		String result = null;
		String op = ics.GetVar(currentprefix + "_op");

		String map = ics.GetVar(currentprefix + "_map");
		if (map != null && map.equalsIgnoreCase("none")) {
			map = null; // in this case we use sqlFieldSpecifier
		} 
		String mappedSQLSpecifier;

		// The map name is spliced into SQL as a function call, so only identifier-like names are
		// kept; "UPPER" yields "UPPER(t.name)", while a name with spaces or brackets is logged and
		// dropped.
		if (map != null && !map.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			log.error("ASSET.buildSQLConditionString map, " + map + " not supported using " + currentprefix);
			map = null;
		}
		if (map != null) {
			mappedSQLSpecifier = map + "(" + sqlFieldSpecifier + ")";
		} else {
			mappedSQLSpecifier = sqlFieldSpecifier;
		}

		int numCriteriaFound = 0;

		// When ":Total" is set, values are read from prefix:0 to prefix:(Total-1), each with its
		// own "_op", joined with OR and wrapped in parentheses for Total > 1; the top-level "_op"
		// is not used in that mode.
		int num = 1; // default
		String sNum = ics.GetVar(currentprefix + ":Total");
		if (sNum != null && sNum.length() > 0) {
			Integer number = TextTo.anInteger(sNum);
			num = number.intValue();
			result = "";
			if (num > 1) {				
				result += "(";
			}
			for (int i = 0; i < num; i++) {
				String varname = currentprefix + ":" + i;
				String criteria = ics.GetVar(varname);
				op = ics.GetVar(varname + "_op");
				if (criteria != null && !isSQLOperator(op)) {
					log.error("ASSET.buildSQLConditionString operator, " + op + " not supported using " + varname);
				} else if (criteria != null) {
					numCriteriaFound++;
					// Comparing with 1 rather than 0 lets the lone "(" opened for Total > 1 count
					// as empty, so " OR " only follows a real term.
					if (result.length() > 1) {
						result += " OR ";
					}
					if ( criteria.length() > 0 ) {
						// LIKE and NOT LIKE match substrings: the value "abc" is quoted as
						// "%abc%".
						if (op.equalsIgnoreCase("like") || op.equalsIgnoreCase("not like")) {
							result += mappedSQLSpecifier + " " + op + " " + quoteSQLString(ics, "%" + criteria + "%");
						} else {
							result += mappedSQLSpecifier + " " + op + " " + quoteSQLString(ics, criteria);
						}
					} else {
						if (op.equals("=") || op.equalsIgnoreCase("like")) {
							// The NULL tests use the unmapped column, so a map function never
							// wraps them.
							result += sqlFieldSpecifier + " IS NULL";
						} else if (op.equals("!=") || op.equalsIgnoreCase("not like")) {
							result += sqlFieldSpecifier + " IS NOT NULL";
						} else {
							log.error("ASSET.buildSQLConditionString operator, " + op + " not legal with NULL " + " using " + varname);
						}
					}
				}
			}
			if (num > 1) {
				result += ")";
			}
			// Null rather than "" or "()" keeps the caller from adding a criterion when every
			// entry was missing or rejected.
			if (numCriteriaFound == 0) {
				result = null;
			}		
		} else if (op != null && op.length() > 0) {
			result = "";
			String criteria = ics.GetVar(currentprefix);
			if (criteria != null && !isSQLOperator(op)) {
				log.error("ASSET.buildSQLConditionString operator, " + op + " not supported using " + currentprefix);
			} else if (criteria != null) {
				numCriteriaFound++;
				if ( criteria.length() > 0 ) {
					if (op.equalsIgnoreCase("like") || op.equalsIgnoreCase("not like")) {
						result += mappedSQLSpecifier + " " + op + " " + quoteSQLString(ics, "%" + criteria + "%");
					} else {
						result += mappedSQLSpecifier + " " + op + " " + quoteSQLString(ics, criteria);
					}
				} else {
					if (op.equals("=") || op.equalsIgnoreCase("like")) {
						result += sqlFieldSpecifier + " IS NULL";
					} else if (op.equals("!=") || op.equalsIgnoreCase("not like")) {
						result += sqlFieldSpecifier + " IS NOT NULL";
					} else {
						 log.error("ASSET.buildSQLConditionString operator, " + op + " not legal with NULL " + " using " + currentprefix);
					}
				}
			}
			log.debug("ASSET.buildSQLConditionString get variable, " + currentprefix + "_op:" + op + "," + currentprefix + ":Total:" + num);
			log.debug("ASSET.buildSQLConditionString criteria, " + result);
		} else {
			log.debug("ASSET.buildSQLConditionString no variable, " + currentprefix + "_op " + currentprefix + " will not be included as search criteria.");
		}

		return result;
	}

	/**
	 * Compose a SQL criteria statement for a numeric field.
	 * This method adds search criteria for any occurance of the multi (0..n)
	 * attribute where visitor selected some criteria for values for the attribute.
	 *
	 * @param ics ICS Object Interface
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name
	 */
	public static String buildSQLConditionInt(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		Log log = getLog();
		int num = 0;
		String result = null;
		String op = ics.GetVar(currentprefix + "_op");
		// ":Total" is tested before the top-level operator, so multi-value search works here
		// without one; the date and reference builders require the top-level "_op" first.
		String sNum = ics.GetVar(currentprefix + ":Total");
		if (sNum != null && sNum.length() > 0) {
			int numCriteriaFound = 0;
			Integer number = TextTo.anInteger(sNum);
			num = number.intValue();
			result = "";
			if (num > 1) {
				result += "(";
			}
			for (int i = 0; i < num; i++) {
				String varname = currentprefix + ":" + i;
				String criteria = ics.GetVar(varname);
				// An entry without its own "_op" inherits the previous entry's operator, starting
				// from the top-level one, so Total=2 with only the top-level "_op" "=" applies "="
				// to both values.
				op = null==ics.GetVar(varname + "_op")? op : ics.GetVar(varname + "_op");
				// Values are inserted unquoted, so each non-empty one must parse as a BigDecimal:
				// "42", "-3.5" and "1e5" pass, "1,000" does not.
				if (criteria != null && (!isSQLOperator(op) || (criteria.length() > 0 && !isSQLNumber(criteria)))) {
					log.warn("ASSET.buildSQLConditionInt criteria, " + op + " " + criteria + " not legal using " + varname);
				} else if (criteria != null) {
					numCriteriaFound++;
					if (result.length() > 1) {
						result += " OR ";
					}
					if ( criteria.length() > 0 ) {
						result += sqlFieldSpecifier + " " + op + " " + criteria.trim();
					} else {
						if (op.equals("=")) {
							result += sqlFieldSpecifier + " IS NULL";
						} else if (op.equals("!=")) {
							result += sqlFieldSpecifier + " IS NOT NULL";
						} else {
							log.warn("ASSET.buildSQLConditionInt operator, " + op + " not legal with NULL " + " using " + varname);
						}
					}
				}
			}
			if (num > 1) {
				result += ")";
			}
			if (numCriteriaFound == 0) {
				result = null;
			}		
		} else if (op != null && op.length() > 0) {
			// In this branch the result stays "" rather than null when the value is missing or
			// rejected, which is why the Publist check in buildSearch also tests the length.
			result = "";
			String criteria = ics.GetVar(currentprefix);
			if (criteria != null && (!isSQLOperator(op) || (criteria.length() > 0 && !isSQLNumber(criteria)))) {
				log.warn("ASSET.buildSQLConditionInt criteria, " + op + " " + criteria + " not legal using " + currentprefix);
			} else if (criteria != null) {
				if ( criteria.length() > 0 ) {
					result += sqlFieldSpecifier + " " + op + " " + criteria.trim();
				} else {
					if (op.equals("=")) {
						result += sqlFieldSpecifier + " IS NULL";
					} else if (op.equals("!=")) {
						result += sqlFieldSpecifier + " IS NOT NULL";
					} else {
						log.warn("ASSET.buildSQLConditionInt operator, " + op + " not legal with NULL " + " using " + currentprefix);
					}
				}
			}
			log.debug("ASSET.buildSQLConditionInt get variable, " + currentprefix + "_op:" + op + "," + currentprefix + ":Total:" + num);
			log.debug("ASSET.buildSQLConditionInt criteria, " + result);
		} else {
			log.debug("ASSET.buildSQLConditionInt no variable, " + currentprefix + "_op " + currentprefix + " will not be included as search criteria.");
		}

		return result;
	}

	/**
	 * Compose a SQL criteria statement for a float field.
	 * Wrapper for buildSQLConditionInt().
	 *
	 * @param ics ICS Object Interface
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name
	 */
	public static String buildSQLConditionFloat(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		// functionality is the same
		return buildSQLConditionInt(ics, currentprefix, sqlFieldSpecifier);
	}

	/**
	 * Compose a SQL criteria statement for a date field.
	 * This method adds search criteria for any occurance of the multi (0..n)
	 * attribute where visitor selected some criteria for values for the attribute.
	 *
	 * @param ics ICS Object Interface for a OpenMarket.Xcel.Binding
	 * @param currentprefix Prefix a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name
	 */
	public static String buildSQLConditionDate(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		Log log = getLog();
		int num = 0;
		String result = null;
		String op = ics.GetVar(currentprefix + "_op");
		// The top-level "_op" must be present even when ":Total" is given; each entry then uses
		// its own "_op" with no fallback.
		if (op != null && op.length() > 0) {
			result = "";
			String sNum = ics.GetVar(currentprefix + ":Total");
			if (sNum != null && sNum.length() > 0) {
				int numCriteriaFound = 0;
				Integer number = TextTo.anInteger(sNum);
				num = number.intValue();
				if (num > 1) {
					result += "(";
				}
				for (int i = 0; i < num; i++) {
					String varname = currentprefix + ":" + i;
					String criteria = ics.GetVar(varname);
					op = ics.GetVar(varname + "_op");

					if (criteria != null && !isSQLOperator(op)) {
						log.warn("ASSET.buildSQLConditionDate operator, " + op + " not supported using " + varname);
					} else if (criteria != null) {
						numCriteriaFound++;
						if (result.length() > 1) {
							result += " OR ";
						}
						if ( criteria.length() > 0 ) {
							// Dates go through prepareSQLDate for the database-specific literal
							// instead of being quoted as strings.
							result += sqlFieldSpecifier + " " + op + " " + prepareSQLDate(ics, criteria);
						} else {
							if (op.equals("=")) {
								result += sqlFieldSpecifier + " IS NULL";
							} else if (op.equals("!=")) {
								result += sqlFieldSpecifier + " IS NOT NULL";
							} else {
								log.warn("ASSET.buildSQLConditionDate operator, " + op + " not legal with NULL " + " using " + varname);
							}
						}
					}
				}
				if (num > 1) {
					result += ")";
				}
				if (numCriteriaFound == 0) {
					result = null;
				}		
			} else {
				String criteria = ics.GetVar(currentprefix);
				if (criteria != null && !isSQLOperator(op)) {
					log.warn("ASSET.buildSQLConditionDate operator, " + op + " not supported using " + currentprefix);
				} else if (criteria != null) {
					if ( criteria.length() > 0 ) {
						result += sqlFieldSpecifier + " " + op + " " + prepareSQLDate(ics, criteria);
					} else {
						if (op.equals("=")) {
							result += sqlFieldSpecifier + " IS NULL";
						} else if (op.equals("!=")) {
							result += sqlFieldSpecifier + " IS NOT NULL";
						} else {
							log.warn("ASSET.buildSQLConditionDate operator, " + op + " not legal with NULL " + " using " + currentprefix);
						}
					}
				}
			}
			log.debug("ASSET.buildSQLConditionDate get variable, " + currentprefix + "_op:" + op + "," + currentprefix + ":Total:" + num);
			log.debug("ASSET.buildSQLConditionDate criteria, " + result);

		} else {
			log.debug("ASSET.buildSQLConditionDate no variable, " + currentprefix + "_op " + currentprefix + " will not be included as search criteria.");
		}

		return result;
	}

	/**
	 * Compose a SQL criteria statement for a asset reference field.
	 * This method adds search criteria for any occurance of the multi (0..n)
	 * attribute where visitor selected some criteria for values for the attribute.
	 *
	 * @param ics ICS Object Interface
	 * @param currentprefix Prefix for a key value for where the attribute to be searched is located.
	 * @param sqlFieldSpecifier Database column name
	 */
	public static String buildSQLConditionReference(ICS ics, String currentprefix, String sqlFieldSpecifier) {

		Log log = getLog();
		int num = 0;
		String result = null;
		String op = ics.GetVar(currentprefix + "_op");
		if (op != null && op.length() > 0) {
			result = "";
			String sNum = ics.GetVar(currentprefix + ":Total");
			if (sNum != null && sNum.length() > 0) {
				int numCriteriaFound = 0;
				Integer number = TextTo.anInteger(sNum);
				num = number.intValue();
				if (num > 1) {
					result += "(";
				}
				for (int i = 0; i < num; i++) {
					String criteria = ics.GetVar(currentprefix + ":" + i);
					op = ics.GetVar(currentprefix + ":" + i + "_op");

					// Empty reference values are skipped outright; unlike the other builders they
					// never produce IS NULL.
					if (criteria != null && criteria.length() > 0 && !isSQLOperator(op)) {
						log.warn("ASSET.buildSQLConditionReference operator, " + op + " not supported using " + currentprefix + ":" + i);
					} else if (criteria != null && criteria.length() > 0) {
						numCriteriaFound++;
						if (result.length() > 1) {
							result += " OR ";
						}
						result += sqlFieldSpecifier + " " + op + " " + quoteSQLString(ics, criteria);
					}
				}
				if (num > 1) {
					result += ")";
				}
				if (numCriteriaFound == 0) {
					result = null;
				}		
			} else {
				String criteria = ics.GetVar(currentprefix);
				if (criteria != null && criteria.length() > 0 && !isSQLOperator(op)) {
					log.warn("ASSET.buildSQLConditionReference operator, " + op + " not supported using " + currentprefix);
				} else if (criteria != null && criteria.length() > 0) {
					result += sqlFieldSpecifier + " " + op + " " + quoteSQLString(ics, criteria);
				}
			}
			log.debug("ASSET.buildSQLConditionReference get variable, " + currentprefix + "_op:" + op + "," + currentprefix + ":Total:" + num);
			log.debug("ASSET.buildSQLConditionReference criteria, " + result);

		} else {
			log.debug("ASSET.buildSQLConditionReference no variable, " + currentprefix + "_op " + currentprefix + " will not be included as search criteria.");
		}

		return result;
	}

	// wrappers to per database handling in BasicProperties

	/**
	 * Quote a string, escaping it as needed.
	 */
	protected static String quoteSQLString(ICS ics, String input) {
		try {
			return BasicProperties.quoteSQLString(ics, input);
		} catch (AssetException ex) {
			getLog().error("Error for quoteSQLString ", ex);
		}
		return null;
	}

	/**
	 * Prepare a string date for DB.
	 */
	protected static String prepareSQLDate(ICS ics, String input) {
		try {
			return BasicProperties.prepareSQLDate(ics, input);
		} catch (AssetException ex) {
			getLog().error("Error for prepareSQLDate ", ex);
		}
		return null;
	}

	private static final String[] SQL_OPERATORS = { "=", "!=", "<>", "<", ">", "<=", ">=", "like", "not like" };

	/**
	 * Check that a search operator is a supported SQL comparison operator.
	 */
	private static boolean isSQLOperator(String op) {
		// Operators are matched trimmed and case-insensitively against SQL_OPERATORS; null never
		// matches.
		if (op == null) {
			return false;
		}
		String o = op.trim();
		for (int i = 0; i < SQL_OPERATORS.length; i++) {
			if (SQL_OPERATORS[i].equalsIgnoreCase(o)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check that a search value is a numeric literal.
	 */
	private static boolean isSQLNumber(String value) {
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Read the specified revision of the object.
	 * Static so we don't have to create an instance of the object first.
	 * Calls the static LoadRevision method of the asset type's logic class.
	 *
	 * @param ics ICS Object Interface.
	 * @param sAssetType The asset type.
	 * @param assetid The object's id.
	 * @param revision Revision
	 * @return IAsset Object if successful. null otherwise 
	 */
	public static IAsset callLoadRevision(ICS ics, String sAssetType, Long assetid, Integer revision) {
		IAsset results = null;
		String classname = null;
		try {
			AssetType type = LookupAssetType(ics, sAssetType);
			if (type != null) {
				classname = type.Get("logic");
				// The asset type's "logic" class must declare a public static LoadRevision(ICS,
				// String, Long, Integer); invoking an instance method with a null target throws,
				// which the generic catch reports as -10003.
				Class c = Class.forName(classname); //this class is extended Asset always contains loadRevision
				Class api [] = { ICS.class, String.class, Long.class, Integer.class };
				Method m = c.getMethod("LoadRevision", api);
				results = (IAsset)m.invoke(null, new Object[] { ics, sAssetType, assetid, revision });
			}
		} catch (ClassNotFoundException ex) {
			ErrorCode.Set(ics, -10001, ex.getMessage());
			String sMessage = "Error: could not find class " + classname + " in Asset.callLoadRevision()" + ex.getMessage();
			getLog().error(sMessage, ex);
		} catch (NoSuchMethodException ex) {
			ErrorCode.Set(ics, -10002, ex.getMessage());
			String sMessage = "Error: could not find method LoadRevision in Asset.callLoadRevision())" + ex.getMessage();
			getLog().error(sMessage, ex);
		} catch (InvocationTargetException ex) {
			// The exception thrown inside LoadRevision is logged rather than the reflection
			// wrapper.
			Throwable x = ex.getTargetException(); // original Exception
			ErrorCode.Set(ics, -10003, ex.getMessage());
			String sMessage = "Error: error invoking method LoadRevision in Asset.callLoadRevision()" + ex.getMessage();
			getLog().error(sMessage, x);
		} catch (Exception ex) {
			ErrorCode.Set(ics, -10003, ex.getMessage());
			String sMessage = "Error: error invoking method LoadRevision in Asset.callLoadRevision()" + ex.getMessage();
			getLog().error(sMessage, ex);
		}

		return results;
	}


	public static IAbstractBase LoadRevision( ICS ics, String assettype, Long assetid, Integer revision ) {
		IAsset result = CreateIAsset( ics, assettype );

		int errno;
		// A non-zero code from ReadRevision is passed on through ics.SetErrno and null is
		// returned.
		if ( (errno = result.ReadRevision( ics, assetid, revision )) != 0 ) {
			ics.SetErrno( errno );
			return null;
		}
		return result;
	}

	/**
	 * Delete the specific revision from the DB.
	 *
	 * @param ics ICS Object
	 * @param sObjectCatalog object type
	 * @param lObjectId object id
	 * @param iObjectRevision  revision
	 * @returns int optional code
	 */
	public static int DeleteRevision(ICS ics, String sObjectCatalog, Long lObjectId, Integer iObjectRevision) {
		int ret = AbstractObject.DeleteRevision(ics, sObjectCatalog, lObjectId, iObjectRevision);
		
		return ret;
	}

	int _deserializeVersion (ICS ics, IList prevRev) {
		try {
			String value = prevRev.getValue("serializeddata");
			String rBaseDir = prevRev.getValue("rBaseDir");
			AssetRevisionTrackingHandler handler = new AssetRevisionTrackingHandler();
			handler.getIAsset(ics, rBaseDir, value, this);
			return 0;
		} catch (NoSuchFieldException e) {
			// Both failures map to -12004, the same code ReadRevision returns for a missing
			// revision.
			return -12004;
		} catch(AssetException e) {
			return -12004;
		}		
	}
	public int ReadRevision( ICS ics, Long assetID, Integer revision ) {
		String storageName = getAssetType( ics ).getStorageName();

		IList prevRev = ics.RTRetrieveRevision(storageName, assetID.toString(),
				revision, null);
		if (prevRev != null && prevRev.hasData()) {
			// Revisions in the new tracking format are rebuilt from serialized data; older ones
			// are gathered from the list columns.
			if(ics.IsTrackedNewFormat(storageName)){
				_deserializeVersion(ics,prevRev);
			}else{
			  Gather( ics, prevRev, true );
			}
		}
		if (prevRev != null) {
			ics.RegisterList(prevRev.getName(), null);
		}
		// 0 when the revision row was found, -12004 when the list is missing or empty.
		return prevRev != null && prevRev.hasData()? 0:-12004;
	}

	/** @return Boolean True if this is new. False otherwise */
	public boolean newObject() {
		return isNew();
	}

	/**
	 * Convenience method to check if this object is new. 
	 * @return true if creating a new object.
	 */
	public boolean isNew() {

		boolean retval = false;

		// m_bForceNotNew overrides every other test.
		if ( !m_bForceNotNew ) {

			// id determines if restored
			// createddate is used in publish and is a good 
			// to determine if copied
			Long id = GetObjectId();
			String createddate = Get("createddate"); 
			// An asset is new if the base class says so, it has no id, or it has no createddate; a
			// copy that has an id but no createddate is therefore still new.
			retval = super.isNew() || id == null || createddate == null || createddate.length() == 0;
		}


		return retval;
	}

	/**
	 * Determine if processing in the CREATING header.
	 */
	public boolean isCreating() {
		return (Utilities.equals(Get("createddate"), Get("updateddate")));
	}
	
	public void Cleanup(ICS ics) {
		
	}
	
	/**
	 * Check if the user can take the action for the CanTakeAction API call.
	 * @param ics ICS Object Interface
	 * @param action Type of action to be performed. May be one of the following:<ul>
	 * <li>add Element order to be added to the association
	 * <li>remove Element (to-asset id) to be removed from the association.
	 * <li>change Element (replacing to-asset id) on the association.
	 * <li>moveto Element (to-asset id) to be moved to the new order position
	 * </ul>
	 * @param attributename Prefixed attribute name
	 * @param memberid Asset member id (id:subtype)
	 * @param replacingmember Replacing asset member id (id:subtype). Value is non-null for a "change" call
	 * @return boolean Flag for take action permission. 
	 */
  public boolean canTakeAction( ICS ics, String action, String attributename, String memberid, String replacingmember ) {
		// Attributes without the "Association-named" prefix, and actions other than add, remove,
		// change and moveto, always yield false.
		boolean ret = false;		
		final String prefix = "Association-named";
		if ( attributename.startsWith( prefix ) ) {
			
			try {
				// The name starts one separator character after the prefix:
				// "Association-named:Related" yields "Related".
				String assocName = attributename.substring( prefix.length()+1);
				
				// check if association allows this operation
				IAssocNamedManager we = AssocNamedManagerFactory.make(ics);
				IAssocNamed[] AssocNamed = we.getItems( GetObjectType(), null, getSubtype(ics), assocName, null, null );
				
				// Only the first matching association definition is consulted; when none is found
				// every action is refused.
				if ( AssocNamed.length > 0 ) {

					String childType = AssocNamed[0].getChildType();
					// A child type of "*" means any type, so no type filter is passed.
					IList childlist = Children(ics, "*".equals(childType)?null:childType, null, null, assocName, null);

					// remove - must already be associated
					if ( childlist != null && childlist.hasData() && action.equals("remove")) {

						ret = true;

					} else if ( action.equals("change")) {

						ret = true;

					} else if ( action.equals("moveto") && AssocNamed[0].isMultivalued() && childlist != null && childlist.numRows() > 1) { 

						// move assoc to be ordered in the specified location.
						ret = true;

					} else if ( action.equals("add") ) { 

						if (AssocNamed[0].isMultivalued()) {
							ret = true;
						} else {
							ret = childlist==null || !childlist.hasData(); // single-valued: only if nothing is associated yet
						}
					}
				}
			} catch (AssetException ex) {
				getLog().error("Asset:canTakeAction exception", ex);			
			}
		}		
		return ret;
	}
}
