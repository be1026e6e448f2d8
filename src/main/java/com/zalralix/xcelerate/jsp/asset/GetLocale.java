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
 * <li><strong>output</strong> &nbsp;The list in which the results will be returned.</li>
 * <li><strong>prefix</strong> &nbsp;The prefix of the locale to filter on, for example: <i>share</i></li>
 * </ul>
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:getlocale type="Locale" output="loclist" objectid="12341999" name="MyLoc"/&gt;
 * &lt;asset:list list="loclist" pattern="#view1300"&gt;
 *
 */
public class GetLocale extends AssetDimensionTags
{
    /**
     * All attributes are stored in jspParams for the AssetDimensionTags base to act on. The code
     * handed to setMethod is what sets this tag apart from GetLocales (10) and GetRelatives (9),
     * which share that base.
     */
    public GetLocale()
    {
        setMethod(getlocale);
    }

    /**
     * Each setter stores the raw attribute string under its lowercase attribute name. Nothing is
     * parsed or checked here, so an objectid stays text.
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
     * prefix is accepted by this tag but not by GetLocales.
     */
    public void setPrefix(String value)
    {
        jspParams.setValString("prefix",value);
    }

}
