/*
 * Holds the -12000-series error numbers as public static int constants and turns a message key
 * into text in the session locale. translate reads the session "locale" variable and hands it,
 * with the value list and key, to TranslatorFactory; a failed lookup becomes a placeholder string.
 * main prints an HTML page to standard output, with one reflection-built table each for the public
 * fields of this class and of ErrorCode.
 */
package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.framework.util.ErrorCode;

import java.lang.reflect.Field;

/**
 * This is a container for error numbers and error messages.
 * It includes constant values and a "translate" method.
 */

public abstract class XcelErrorCode
{
    /**
     * Codes count down by one per constant from BASE, so each value here lies between MAX_ERRNO
     * and BASE.
     */
    public static final int BASE                   = -12000;
    /**
     * Numerically smaller than BASE because the range is negative: -12999 is its far end, leaving
     * 999 numbers below BASE.
     */
    public static final int MAX_ERRNO              = -12999;
    public static final int MISSING_FIELD          = -12001;
    public static final int INVALID_ID             = -12002;
    public static final int EMPTY_PROJECT          = -12003;
    public static final int ASSET_NOT_FOUND        = -12004;
    // This error gets invoked when we try to find a list by name and
    // the list doesn't exist.  It should remain the *only* error usage
    // for this case
    public static final int NO_LIST_BY_NAME        = -12005;
    public static final int NOT_ASSET_TYPE         = -12006;
    public static final int BAD_VALUE              = -12007;
    public static final int CREATE_FAILED          = -12008;
    public static final int MISSING_FACTOR         = -12009;
    public static final int CLASS_NOT_FOUND        = -12010;
    public static final int MIRROR_FAILED          = -12011;
    public static final int FTCS_PARSE             = -12012;
    public static final int NO_SUCH_RSRC           = -12013;
    public static final int CANNOT_BE_CHILD_ASSET  = -12014;
    public static final int MISSING_SITE_NODE      = -12015;
    public static final int END_QUEUE              = -12016;
    public static final int ILLEGAL_ASSET_RELATION = -12017;
    public static final int MISSING_PUBLICATION    = -12018;
    public static final int BADTEMPLATE_PAGENAME   = -12019;
    public static final int NO_OBJECT_BY_NAME      = -12020;
    public static final int INVALID_VERSION        = -12021;
    public static final int MISSING_PROPERTY       = -12022;
    public static final int MISSING_PASSWORD       = -12023;
    public static final int MISSING_GROUP          = -12024;
    public static final int MISSING_PROCESS        = -12025;
    public static final int MISSING_STEP           = -12026;
    public static final int CANT_CANCEL            = -12027;
    public static final int NOT_LOGGED_IN          = -12028;
    public static final int MISSING_USER           = -12029;
    public static final int INSUFFICIENT_PRIVILEGE = -12030;
    public static final int WRONG_GROUP_STATE      = -12031;
    public static final int CREATEREFERENCE_FAILED = -12032;
    public static final int EXPORT_FAILED          = -12033;
    public static final int PUBLISH_IN_PROGRESS    = -12034;
    public static final int NO_ASSET_ASSIGNMENT    = -12035;
    public static final int WRONG_ASSET_STATE      = -12036;
    public static final int REQ_FIELD_MISSING      = -12037;
    public static final int INCORRECT_DATATYPE     = -12038;
    public static final int FIELD_TOO_LONG         = -12039;
    public static final int ALREADY_IN_GROUP       = -12040;
    public static final int ALREADY_IN_WORKFLOW    = -12041;
    public static final int NO_SPEC_FOR_ATTRIBUTE  = -12042;
    public static final int DATA_OUT_OF_RANGE      = -12043;
    public static final int PUB_SETUP_FAILURE      = -12044;
    public static final int PUB_SETUP_REMOTE_FAILURE= -12045;
    public static final int PUB_CLEANUP_FAILURE    = -12046;
    public static final int PUB_CLEANUP_REMOTE_FAILURE=-12047;
    public static final int NOT_IN_GROUP           = -12048;
    public static final int NOT_IN_WORKFLOW        = -12049;
    public static final int INCOMPATIBLE_PROCESS   = -12050;
    public static final int DIRECTORY_ERROR        = -12051;
    public static final int NULL_OBJECT            = -12052;
    public static final int CANTDELEGATE           = -12053;
    public static final int XMLPARSER_ERROR        = -12054;
    public static final int NOFOLDER_ERROR         = -12055;
    public static final int NAMESNONUNIQUE_ERROR   = -12056;
    public static final int NOCOREFIELD_ERROR      = -12057;
    public static final int NOPUBLIST_ERROR        = -12058;
    public static final int FIELDNOTFOUND_ERROR    = -12059;
    public static final int FIELDTOOLONG_ERROR     = -12060;
    public static final int USER_NOTAUTHORISED_FORSITE = -12061;
    public static final int ASK_STEP_REQUIRES_ASSIGNEES = -12062;  
    public static final int UNSUPPORTED_ASSET_SEARCH = -12063;
    public static final int INVALID_ASSET_SEARCH = -12064;
    public static final int ASSETPUBLICATION_UPDATE_ERROR = -12065;
    public static final int SUBTYPE_REQUIRED = -12066;
    public static final int DEADLINE_NOT_ALLOWED = -12067;
    public static final int ILLEGAL_PROCESS_DEADLINE = -12068;
    public static final int PUBLISH_IN_PROGRESS_WARNING = -12069;
    public static final int ASSET_NOT_FULLY_LOADED = -12070;
    public static final int FILE_COPY_FAILURE = -12071;
    public static final int REPLICATE_FAILURE = -12072;
    public static final int PUBLISH_CHECKOUT_FAILED = -12073;
    public static final int ASSET_IS_REFERENCED = -12074;
    public static final int DUPLICATE_ASSET_NAME = -12075;
    public static final int PROCESS_NOT_ACTIVE = -12076;
    public static final int VOIDED_ASSET = -12077;
    public static final int INVALID_CACHE_RULE = -12078;
    public static final int LOCALES_DUPLICATED_IN_DIMENSION_GROUP = -12079;
    public static final int FAILURE_LOADING_DIMENSION_DATA = -12080;
    public static final int FAILURE_SAVING_DIMENSION_DATA = -12081;
    public static final int FAILURE_ENSURING_EXISTENCE_OF_DIM_PARENT = -12082;
    /**
     * Numbers leave declaration order here: -12085 is declared before -12083 and -12084. A new
     * code should take -12086, the next unused number, not one more than the last line.
     */
    public static final int FAILURE_SAVING_RATING_DATA = -12085;
    public static final int NO_HISTORY_AVAILABLE = -12083;
    public static final int KEYVIEW_NOT_CONFIGURED = -12084;
    
    /**
     * Translates the message for the passed in key, using the session locale.
     * @param in_sNumber - the key.
     * @return String
     */
    public static String translate(ICS ics, FTValList val, String in_sNumber)
    {   
        // Taken from the session; it may be null when none is set, and it is passed on unchanged.
        String locale = ics.GetSSVar("locale");
        
        try
        {
            return TranslatorFactory.translate(ics, val, locale, in_sNumber);
        }
        catch(AssetException e)
        {
            // The caller gets readable text naming the key instead of the checked AssetException,
            // so a missing message does not break the page that asked for it.
            return "(Unfetchable message, key = " + in_sNumber + ")";
        }
    }

    /**
     * This method will display a code table of all the error codes in this class
     * @param args
     */
    public static final void main(String[] args)
    {
        // The page goes to standard output, so running this class and redirecting the output gives
        // a standalone HTML file.
        System.out.println("<HTML>");
        System.out.println("<HEAD>");
        System.out.println("<TITLE>Content Centre error codes</TITLE>");
        System.out.println("</HEAD>");
        System.out.println("<BODY>");

        XcelErrorCode.codePage(XcelErrorCode.class);
        XcelErrorCode.codePage(ErrorCode.class);

        System.out.println("</BODY>");
        System.out.println("</HTML>");
    }

    /**
     * Writes one name/value table row per public field of c. getFields also returns inherited
     * public fields and follows no guaranteed order, so rows need not match declaration order.
     */
    private static void codePage(Class c) 
    {
        
        // Use reflection to retrieve all public fields
        final Field[] oFields;
                
        try
        {
            // A SecurityException here skips the whole table and prints a paragraph instead; the
            // table tag is written only after this call succeeds, so no unclosed tag is left.
            oFields = c.getFields();
            System.out.println("<TABLE BORDER='1' CELLSPACING='1' CELLPADDING='1'>");
            for(int i = 0; i < oFields.length; i++)
            {
                try
                {
                    // get(null) reads a static field; an instance field throws
                    // NullPointerException, as does a static field holding null when toString is
                    // called.
                    final String sValue = oFields[i].get(null).toString();
                    System.out.println("<TR>");
                    System.out.println("<TD>" + oFields[i].getName() + "</TD>");
                    System.out.println("<TD>" + sValue + "</TD>");
                    System.out.println("</TR>");
                }
                catch (Exception ex)
                {
                    // A failing field becomes an HTML comment, hidden on the page, and the
                    // remaining rows still print.
                    System.out.println("<!--Exception: " + ex.getMessage() + " -->");
                }
            }
            System.out.println("</TABLE>");
        }
        catch (SecurityException ex)
        {
            // Reached only if getFields itself is refused, so the page then holds no table for
            // this class.
            System.out.println("<P>Security exception thrown, no fields available.</P>");
        }
    }    
} // end of class
