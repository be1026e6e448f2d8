/*
 * Provides static helpers for in-site editing of content-server pages, all stateless except the
 * cached enable flag. It scans a field's HTML for embedded inclusion and link markers and emits
 * per-inclusion CSS and JavaScript, escaping ids into CSS selectors. It serializes maps and lists
 * to JSON text and reads property files for editor paths and for whether in-site editing is on. It
 * also checks the request's user agent against a fixed browser table and turns association names
 * and asset type or "type:subtype" lists into readable descriptions. The only shared state is the
 * static enable flag, filled once by isEnabled and read by isEditMode.
 */
package com.zalralix.xcelerate.controlpanel;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.insite.utils.FieldDefinition;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.LogFactory;

public class InSiteEditingUtil
{

    /**
     * Holds the first result of isEnabled for the rest of the class's life, shared by every caller
     * and ICS; null means not yet computed.
     */
    private static Boolean isEnabled = null;
    private static final String CGIPATH = "ft.cgipath";  
    /**
     * Wildcard that stands for any subtype in "type:subtype" entries, and for any type in the
     * description lookups.
     */
    private static final String ANY = "*";
    /**
     * Display text returned in place of a description when an asset type is the wildcard.
     */
    private static final String ANY_ASSET_TYPE = "Any";
    
    public static String escapeCSSid(String id)
    {
        return escapeCSSid(id, false);
    }

    /**
     * Produces a CSS identifier by hex-escaping every character that is not an ASCII letter or
     * digit; for example "a-b" becomes "a\2d b", since '-' is 0x2d. With interpolate set,
     * percent-escapes are decoded before escaping.
     */
    public static String escapeCSSid(String id, boolean interpolate)
    {
        // XML entities are undone first, so "&amp;" is escaped as one '&' rather than as five
        // characters.
        id = StringEscapeUtils.unescapeXml(id);
        if (interpolate)
            id = URLDecoder.decode(id);

        char[] cid = id.toCharArray();
        StringBuilder outstr = new StringBuilder(cid.length);
        for (int i = 0; i < cid.length; i++)
        {
            char c = cid[i];

            // a-zA-Z0-9
            if (c > '@' && c < '[' || c > '`' && c < '{' || c > '/' && c < ':')
            {
                outstr.append(c);
            }
            else
            {
                outstr.append("\\"); // escape character
                outstr.append(Integer.toString(c, 16)); // char codes in hex
                outstr.append(" "); // one trailing space ends the escape
            }
        }
        return outstr.toString();
    }

    public static void printIncludeCSSandJS(JspWriter out, String fieldval) throws IOException
    {
        printIncludeCSSandJS(out, fieldval, false);
    }       
    
    /**
     * Combines a list of asset types with its corresponding subtypes
     */
    public static List<String> mergeTypeAndSubtypes(FieldDefinition fieldDefinition){
        List<String> legalTypesWithSubtype = new ArrayList<String>();
        List<String> legalTypes = fieldDefinition.getLegalAssetTypes();
        // No legal types yields an empty list even if subtypes are present.
        if (legalTypes.size() == 0){
            return legalTypesWithSubtype;
        }
        List<String> subTypes = fieldDefinition.getLegalSubTypes();
        if (subTypes.size() > 0 && legalTypes.size() == 1){
            String assetType = legalTypes.get(0);
            for (String subtype : subTypes){
                legalTypesWithSubtype.add(assetType + ":" + subtype);
            }
        }
        else {
            for (String type : legalTypes){
                legalTypesWithSubtype.add(type + ":" + ANY);
            }
        }
        return legalTypesWithSubtype;
    }
        
    /**
     * Finds every embedded inclusion in the field HTML, builds a tooltip for each from its
     * parameters, then prints a style block that gives each inclusion's span a dashed border, and
     * a script block that stores each tooltip in a JavaScript object named inctips, which this
     * output assigns into but does not create.
     */
    public static void printIncludeCSSandJS(JspWriter out, String fieldval, boolean interpolate)
            throws IOException
    {
        // Keyed by the raw id attribute value, so an inclusion that appears twice yields one CSS
        // rule and one script entry, the later tooltip replacing the earlier.
        HashMap<String, String> hTips = new HashMap<String, String>(); // keeps embedded tips unique

        // grab the ids of the embedded inclusions
        int loc = 0;
        // The search starts one past the previous match, so each loop moves forward and ends when
        // indexOf returns -1.
        while (-1 < (loc = fieldval.indexOf("id=\"_CSEMBEDTYPE_=inclusion",
                loc + 1)))
        {
            // The first quote at or after the match is the one opening the id attribute, so
            // afterquote points at the id's first character and the id runs to the next quote.
            int afterquote = fieldval.indexOf('"', loc) + 1;
            String id = fieldval.substring(afterquote, fieldval.indexOf('"',
                    afterquote));

            StringBuilder msg = new StringBuilder(128);
            // The id is URL-decoded before the split, but its pairs are still joined by the XML
            // entity "&amp;". Each value is then XML-unescaped and URL-decoded again.
            String[] vars = URLDecoder.decode(id).split("&amp;");
            for (int i = 0; i < vars.length; i++)
            {
                // The limit of -1 keeps an empty value, so "_c_=" still splits into two parts.
                String[] keyval = vars[i].split("=", -1);
                keyval[1] = URLDecoder.decode(StringEscapeUtils
                        .unescapeXml(keyval[1]));
                boolean output = false;
                // Only the asset type, asset id and page name keys reach the tooltip; any other
                // key is parsed and then dropped.
                if ("_c_".equals(keyval[0]))
                {
                    msg.append("<strong>Asset Type:</strong> <em>");
                    output = true;
                }
                else if ("_cid_".equals(keyval[0]))
                {
                    msg.append("<strong>Asset ID:</strong> <em>");
                    output = true;
                }
                else if ("_PAGENAME_".equals(keyval[0]))
                {
                    msg.append("<strong>PAGENAME:</strong> <em>");
                    output = true;
                }

                if (output)
                {
                    // Values are HTML-escaped because the tooltip is shown as markup next to the
                    // tags added above.
                    msg.append(StringEscapeUtils.escapeHtml(keyval[1]));
                    msg.append("</em><br />");
                }

            }
            hTips.put(id, msg.toString());
        }
        out.println("<style type=\"text/css\">");
        for (String id : hTips.keySet())
        {
            out.print("span#");
            out.print(escapeCSSid(id));
            if (interpolate)
            {
                // With interpolate set, a second selector for the URL-decoded form of the id is
                // added, so the rule matches the span whichever form its id takes in the page.
                out.print(", span#");
                out.print(escapeCSSid(id, true));
            }
            out.println(" {");
            out.println("border: 1px dashed #999;");
            out.println("}");

        }

        out.println("</style>");

        out.println("<script type=\"text/javascript\">");
        for (String id : hTips.keySet())
        {
            out.print("   inctips[unescape(\"");
            // The key is XML-unescaped here and wrapped in the browser's unescape call, and both
            // key and tooltip are JavaScript-escaped so quotes cannot end the string literals.
            out.print(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.unescapeXml(id)));
            out.print("\")] = \"");
            out.print(StringEscapeUtils.escapeJavaScript(hTips.get(id)));
            out.println("\";");
        }
        out.println("</script>");
    }

    /**
     * Returns the opening tag of each embedded link with its text replaced; for example <a
     * href="_CSEMBEDTYPE_=x">Click</a> yields <a href="_CSEMBEDTYPE_=x">render</a>.
     */
    public static List<String> getEmbeddedLinks(String fieldval)
    {
        List<String> aList = new ArrayList<String>(10);

        // The match is case-insensitive and may span lines; the lazy .*? ends each match at the
        // first closing tag, and [^>]+ before href needs at least one character, such as a space,
        // after "<a".
        Pattern pLink = Pattern.compile(
                "(<a[^>]+href=\"_CSEMBEDTYPE_[^>]+>).*?</a>",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher mLink = pLink.matcher(fieldval);
        while (mLink.find())
            aList.add(mLink.group(1) + "render</a>");

        return aList;
    }

    /**
     * Each browser is matched either by a substring of the user agent or, for Safari, by a
     * pattern; exactly one of the two is set and the other stays null.
     */
    public static enum SupportedBrowser
    {
        MSIE6("MSIE 6", "Internet Explorer 6"), MSIE7("MSIE 7",
                "Internet Explorer 7"), MSIE8("MSIE 8",
                "Internet Explorer 8"), FIREFOX2("Firefox/2", "Firefox 2"), FIREFOX3(
                "Firefox/3", "Firefox 3"), SAFARI(
                Pattern.compile(".*Version\\/5[\\d\\.\\s]+Safari.*"), "Safari 5");
        private final String userAgent;
        private final Pattern userAgentPattern;
        private final String description;

        private SupportedBrowser(String userAgent, String description)
        {
            this.userAgent = userAgent;
            this.userAgentPattern = null;
            this.description = description;
        }

        private SupportedBrowser(Pattern userAgentPattern, String description)
        {
            this.userAgent = null;
            this.userAgentPattern = userAgentPattern;
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        }

        public String getUserAgent()
        {
            return userAgent;
        }

        public Pattern getUserAgentPattern()
        {
            return userAgentPattern;
        }
    }

    /**
     * Reads the User-Agent header through variable resolution and returns true on the first
     * browser whose substring occurs in it or whose pattern matches all of it; a null header gives
     * false.
     */
    public static boolean isBrowserSupported(ICS ics)
    {
        String userAgent = ics.ResolveVariables("CS.Header.User-Agent");

        boolean isSupported = false;
        if (userAgent != null)
        {
            for (SupportedBrowser browser : SupportedBrowser.values())
            {
                if (browser.getUserAgent() != null)
                {
                    if (userAgent.indexOf(browser.getUserAgent()) != -1)
                    {
                        isSupported = true;
                        break;
                    }
                }
                else if (browser.getUserAgentPattern() != null)
                {
                    if (browser.getUserAgentPattern().matcher(userAgent)
                            .matches())
                    {
                        isSupported = true;
                        break;
                    }
                }
            }
        }
        return isSupported;
    }

    /**
     * Gets JSON representation of the argument list
     * 
     * @param args
     *            argument list
     * @return a JSON object of key : value
     */
    public static String getJsonFromList(FTValList args)
    {
        // Treats the value list as a map of string keys to string values through an unchecked
        // cast, then serializes it with toJson.
        return toJson((Map) args);
    }
    
    /**
     * Builds a JSON object in the map's key-set order; for example {a=1, b=x"y} gives {"a":
     * "1","b": "x\"y"}. Values are JavaScript-escaped but keys are written as they are.
     */
    public static String toJson(Map<String, String> args){
        if (args == null)
            return "{}";
        Set<String> keys = args.keySet();
        StringBuffer result = new StringBuffer();
        result.append("{");
        for (String key : keys){
            result.append("\"").append(key).append("\": ");
            result.append("\"").append(StringEscapeUtils.escapeJavaScript(args.get(key))).append("\"");
            result.append(",");
        }
        // The length exceeds one only when an entry was written, so an empty map stays "{}".
        if (result.length() > 1){
            result.deleteCharAt(result.length()-1); //remove the last comma
        }
        result.append("}");
        return result.toString();
    }

    /**
     * Builds a JSON array of JavaScript-escaped strings; [a, b] gives ["a","b"], and an empty list
     * gives "[]" because only the bracket precedes the closing one.
     */
    public static String toJsonArray(List<String> args){
        if (args == null)
            return "[]";
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        for (String value : args){
            buf.append("\"").append(StringEscapeUtils.escapeJavaScript(value)).append("\",");
        }
        if (buf.length() > 1 && buf.charAt(buf.length()-1) == ','){
            buf.deleteCharAt(buf.length()-1);
        }
        buf.append("]");
        return buf.toString();
    }
    
    /**
     * Builds a JSON object whose values are string arrays; {types=[x]} gives {"types":["x"]}.
     * Entries with a null list are left out entirely, and names are not escaped.
     */
    public static String toJsonArray(Map<String, List<String>> args){

        StringBuffer buf = new StringBuffer();
        buf.append("{");
        for (String argName : args.keySet()){
            List<String> argValues = args.get(argName);
            if(argValues != null){
                buf.append("\"").append(argName).append("\":");
                buf.append(toJsonArray(argValues));
                buf.append(","); 
            }
        }
        if (buf.length() > 1 && buf.charAt(buf.length()-1) == ','){
            buf.deleteCharAt(buf.length()-1);
        }
        buf.append("}");
        return buf.toString();
    }
    
    /**
     * @return the description of the association derived from its ID.
     */
    public static String getAssociationDescription(ICS ics, String assocName)
    {

        String description = null;       
        if ("Association-unnamed".equals(assocName))
        {
            description = translate(ics, "ralbevex/Alloy/UI/RankedMembers");
        }
        else if (assocName != null
                && assocName.startsWith("Association-named"))
        {
            try
            {
                IAssocNamedManager manager = AssocNamedManagerFactory
                        .make(ics);
                // The substring skips the prefix plus the one separator character after it, so the
                // remainder is the association's own name that the lookup filters on.
                IAssocNamed[] assoc = manager.getItems(null, null, null,
                        assocName.substring(
                                "Association-named".length() + 1),
                        null, null);               
                description = assoc[0].getDescription();
            }
            catch (AssetException e)
            {
                // A failed lookup is only logged; the description stays null and falls back to the
                // association name below.
                LogFactory.getLog("com.ralbevex.logging.cs").error(
                        "An error occurred while trying to get "
                                + "association " + assocName + ":\n"
                                + e.toString());
            }
        }
        else if (assocName != null
                && assocName.startsWith("Attribute_"))
        {
            description = assocName.substring("Attribute_".length());
        }
        else if ("Manualrecs".equals(assocName))
        {
            description = "Selected assets";
        }
        if (description == null)
        {
            description = assocName;
        }
        return description;
    }
    
    /**
     * Get the cgipath from futuretense.ini
     */
    public static String getCgiPath(ICS ics)
    {
        String cgiPath = null;

        // A successful LoadProperty is paired with RestoreProperty before returning; when loading
        // fails the result is null.
        if (ics.LoadProperty("futuretense.ini"))
        {
             cgiPath = ics.GetProperty(CGIPATH);
            ics.RestoreProperty(false);
        }
        else
        {
            LogFactory.getLog("com.ralbevex.logging.cs").error(
                    "InSite: Not marking field: could not load property file futurtense.ini.");
        }
        return cgiPath;
    }

    /**
     * Gets the config path for FCK editor
     */
    public static String getFckConfigPath(ICS ics)
    {
        // The config path is empty, so the result is the cgi path with a slash appended when it
        // lacks one; "/cs" gives "/cs/" and "/cs/" stays as is.
        String cgiPath = getCgiPath(ics);
        String sConfigPath = "";

        if (cgiPath.charAt(cgiPath.length() - 1) == '/'
                && sConfigPath.length() > 0 && sConfigPath.charAt(0) == '/')
        {
            sConfigPath = cgiPath + sConfigPath.substring(1);
        }
        else if (cgiPath.charAt(cgiPath.length() - 1) != '/'
                && (sConfigPath.length() == 0 || sConfigPath.charAt(0) != '/'))
        {
            sConfigPath = cgiPath + '/' + sConfigPath;
        }
        else
        {
            sConfigPath = cgiPath + sConfigPath;
        }
        return sConfigPath;
    }

    /**
     * Gets the base path for FCK editor
     */
    public static String getFckBasePath(ICS ics)
    {
        String sBasePath = "";
        // getCgiPath runs its own load and restore before the property load below begins.
        String cgiPath = getCgiPath(ics);

        if (ics.LoadProperty("futuretense.ini;futuretense_xcel.ini"))
        {
            sBasePath = ics.GetProperty("xcelerate.fckeditor.basepath");
            // A missing or empty property falls back to the cgi path plus "FCKEditor/"; with
            // "/cs/" that gives "/cs/FCKEditor/".
            if (!Utilities.goodString(sBasePath))
                sBasePath = cgiPath + "FCKEditor/";
            // A trailing slash is added when missing, so callers can append file names directly;
            // if the property files fail to load the result stays "".
            if (sBasePath.charAt(sBasePath.length() - 1) != '/')
                sBasePath += '/';
            ics.RestoreProperty(false);
        }

        return sBasePath;
    }

    /**
     * Gets the FCK editor parameters
     */
    public static void getFckParams(ICS ics, FTValList args)
    {
        // Both values are stored as string variables in the caller's list under these two names.
        args.setValString("cs_basepath", getFckBasePath(ics));
        args.setValString("cs_configpath", getFckConfigPath(ics));
    }

    /**
     * Handy method to manually execute translate switching
     * 
     * @param ics
     *            ics context
     * @param key
     *            the key to be translated
     * @return the translated value.
     */
    public static String translate(ICS ics, String key)
    {
        FTValList dummyList = new FTValList();
        String locale = ics.GetSSVar("locale");
        try
        {
            return TranslatorFactory.translate(ics, dummyList, locale,
                    key);
        }
        catch (AssetException e)
        {
            return "";
        }
    }

    
    /**
     * Creates its own ICS context; any exception, including one from the lookup, returns an empty
     * list.
     */
    public static List<String> getLegalChildTypes()
    {
        List<String> result = new ArrayList<String>(5);
        try
        {           
            ICS ics = Factory.newCS();
            result = getLegalChildTypes(ics);            
        }
        catch (Exception e)
        {
            // we don't care
        }
        return result;
    }
    

    /**
     * Lists the names of asset types flagged as able to be children, with a null locale.
     */
    public static List<String> getLegalChildTypes(ICS ics)
    {
        String locale=null;
        List<String> legalTypes = new ArrayList<String>();       
        FTValList args = new FTValList();
        args.setValString("canbechild", "T");
        IList assettypes = AssetType.List(ics, args, locale);      

        if (assettypes != null && assettypes.hasData())
        {
            for (int i = 0; i < assettypes.numRows(); i++)
            {
                try
                {
                    // IList rows are numbered from one, so loop index i selects row i + 1.
                    assettypes.moveTo(i + 1);
                    
                    // A row without an assettype column is skipped by the catch below, so the
                    // result can hold fewer names than there are rows.
                    legalTypes.add(assettypes.getValue("assettype"));
                    
                }
                catch (NoSuchFieldException e)
                {
                    // row is skipped
                }
            }
        }
       
        return legalTypes;
    }
    
    /**
     * Are we currently editing in site?
     * 
     * @return true if in site, false otherwise
     */
    public static boolean isEditMode(ICS ics)
    {
        if (!isEnabled(ics))
        {
            return false;
        }
        else
        {
            String rendermode = ics.GetVar("rendermode");
            return rendermode != null && rendermode.equals("insite");
        }
    }

    /**
     * Reads the flag once and caches it for all later calls. A missing property or any value but
     * "false" means enabled; if the property files cannot be loaded, false is cached as well.
     */
    public static boolean isEnabled(ICS ics)
    {

        // will not work if somebody tries to change the enable property programmatically.
        if (isEnabled != null)
        {
            return isEnabled;
        }

        // default assumes false
        Boolean enabled = Boolean.FALSE;

        if (ics.LoadProperty("futuretense.ini;futuretense_xcel.ini"))
        {
            String enableInsite = ics
                    .GetProperty("xcelerate.enableinsite");
            enabled = enableInsite == null
                    || !enableInsite.equals("false");
            ics.RestoreProperty(false);
        }

        isEnabled = enabled;
        return enabled;
    }
    
    /**
     * Looks up the descriptions of the given asset types
     * @param assetTypes a list of asset type names
     * @return a list of the known asset type descriptions in the order given
     */    
    public static List<String> getAssetTypeDescriptions(List<String> assetTypes)
    {       
        
        List<String> descriptions = new ArrayList<String>();
        try
        {                 
            Map<String, String> assetTypesMap = AssetUtil.getAssetTypeDescriptionMap();
            for (String assetType : assetTypes)
            {
                if(ANY.equals(assetType))
                {
                    descriptions.add(ANY_ASSET_TYPE);
                    continue;
                }
                String description = assetTypesMap.get(assetType);
                if( description != null)
                {
                       descriptions.add(description);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return descriptions;
    }
    
    /**
     * Looks up the descriptions of the given asset type and subtype combinations
     * @param assetTypeSubtypes a list of "type:subtype" combinations
     * @return a list of the known asset type/subtype descriptions in the order given
     */    
    public static List<String> getAssetTypeSubTypeDescriptions(List<String> assetTypeSubtypes)
    {       
        
        List<String> descriptions = new ArrayList<String>();
        try
        {                
            Map<String, String> assetTypesMap = AssetUtil.getAssetTypeDescriptionMap();
            for (String assetTypeSubtype : assetTypeSubtypes)
            {
                int colonIndex = assetTypeSubtype.indexOf(":");
                // An entry without a colon makes indexOf return -1 and substring throw; the catch
                // below then returns the descriptions gathered so far.
                String assetType = assetTypeSubtype.substring(0, colonIndex);
                String subtype = assetTypeSubtype.substring(colonIndex + 1);
                if(ANY.equals(assetType))
                {
                    descriptions.add(ANY_ASSET_TYPE);
                    continue;
                }
                String description = assetTypesMap.get(assetType);
                if( description != null)
                {
                    if (ANY.equals(subtype))
                    {
                        descriptions.add(description);
                    }
                    else
                    {
                        descriptions.add(description + " (" + subtype + ")");                   
                    }
                }             
            }            
        }
        catch (Exception e)
        {         
            e.printStackTrace();
        }
        return descriptions;
    }

}
