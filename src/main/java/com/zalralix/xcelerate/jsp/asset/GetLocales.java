package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**
 * Gets a named asset instance object.
 * This tag supports the object, dimension and parent tags.
 * Depending on if any dimension or parent tags are specified the return object iwll be as follows:
 * <ul>
 * <li> No dimension or parent returns a Locale object of the specified name </li>
 * <li> Dimension tags specified only returns a locale type object of the specified name with the associated dimensions.</li>
 * <li> Parent tags specified only returns a Locale Tagged Prefix object of the specified name that has the associated parents.</li>
 * <li> Both parent and dimension tags returns a collection of the specified name, that has the associated parents and dimensions.</li>
 * </ul>
 * Note: when getting a locale, a locale string needs to be specified instead of an object id.
 * Setting the name parameters is optional.
 * Type should be one of: Locale, LocalePrefix, LocaleCollection, LocaleTaggedPrefix.
 * <pre>
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;The name of the locale to filter on, for example: <i>MyLoc</i></li>
 * <li><strong>type</strong> &nbsp;The type of locale to return.  Type must be: <i>Locale, LocalePrefix, LocaleCollection,or LocaleTaggedPrefix</i></li>
 * <li><strong>objectid</strong> &nbsp;The objectid of the locale to filter on, for example: <i>1234678</i></li>
 * <li><strong>list</strong> &nbsp;The list in which the results will be returned.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:getlocales type="Locale" list="loclist" objectid="12341999" name="MyLoc"/&gt;
 * &lt;asset:list list="loclist" pattern="#view1300"&gt;
 * <br>

 */
public class GetLocales extends AssetDimensionTags
{
    /**
     * Same base and parameter handling as GetLocale, but with method code 10. Results are named by
     * the list attribute rather than output.
     */
    public GetLocales()
    {
        setMethod(getlocales);
    }
    
    /**
     * Values go into jspParams unvalidated, keyed by the lowercase attribute name, exactly as in
     * GetLocale.
     */
    public void setName(String value)
    {
        jspParams.setValString("name",value);
    }
    
    public void setType(String value)
    {
        jspParams.setValString("type",value);
    }
    
    public void setObjectid(String value)
    {
        jspParams.setValString("objectid",value);
    }
    
    /**
     * list names the result list. GetLocale takes output for the same role.
     */
    public void setList(String value)
    {
        jspParams.setValString("list",value);
    }
}
