package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.EmbeddedLink;

/**
 * render.stream
 * 
 *    Standard custom tag to stream the contents of a value, variable,
 * property or list column.
 * 
 * render.stream
 * <ul>
 *    <li> Attribute value
 *         Direct string to stream JIT.
 *    <li> Attribute variable
 *         Variable containing string to stream JIT.
 *    <li> Attribute ssvariable
 *         Request Scoped variable containing string to stream JIT.
 *    <li> Attribute property
 *         Property variable containing string to stream JIT.
 *    <li> Attribute list
 *         List variable containing string to stream JIT.
 *    <li> Attribute column
 *         Column name of string to stream JIT.
 *    <li> Attribute filecolumn
 *         Column name of file containing string to stream JIT.
 * </ul>
 */
public class Stream extends Base 
{
   private String  m_sValue = null;
    private String  m_sVariable = null;
    private String  m_sSSVariable = null;
    private String  m_sProperty = null;
    private String  m_sList = null;
    private String  m_sColumn = null;
    private String  m_sFileColumn = null;

    public void release() 
    {
        super.release();
        m_sValue = null;
        m_sVariable = null;
        m_sSSVariable = null;
        m_sProperty = null;
        m_sList = null;
        m_sColumn = null;
        m_sFileColumn = null;
    }

   /**
    * The value comes from the first set source, in the order value, variable, ssvariable,
    * property, list. Later sources are never tried, even when the chosen one yields null.
    */
   protected int doEndTag(ICS ics, boolean bDebug) throws Exception
   {
        String value = m_sValue;
        if( value == null ){
            if( m_sVariable != null ){
                value = ics.GetVar(m_sVariable);
            }else if( m_sSSVariable != null ){
                value = ics.GetSSVar(m_sSSVariable);
            }else if( m_sProperty != null ){
                value = ics.GetProperty(m_sProperty);
            }else if( m_sList != null ){
                // If the named list is not found, value stays null and the missing-argument error
                // below is raised.
                IList list = ics.GetList(m_sList, false);
                if( list != null ){
                    String columnname = m_sColumn;
                    if ( (columnname != null) && (columnname.length() > 0) ){
                        try
                        {
                            value = list.getValue(columnname);
                        }
                        catch (NoSuchFieldException noSuchField) 
                        {
                            value = null;
                        }
                    }
                    // filecolumn is read after column, so it wins when both are given. A failed
                    // filecolumn lookup also discards a value that column already found.
                    columnname = m_sFileColumn;
                    if ( (columnname != null) && (columnname.length() > 0) ){
                        try
                        {
                            value = list.getFileString(columnname);
                        }
                        catch (NoSuchFieldException noSuchField) 
                        {
                            value = null;
                        }
                    }
                }
            }
        }
        // A null value from any source is reported as a missing argument with -10004.
        if( value == null){
            String sMessage = "Error: Render:Stream: missing argument pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return super.doEndTag(ics, bDebug);
        }

        // An empty string is valid input: nothing is streamed and no error is set.
        if( value.length() > 0 ){
            EmbeddedLink link = new EmbeddedLink(ics, value);
            link.Stream();
        }
        return super.doEndTag(ics, bDebug);
   }
    
    /**
     * <li>attribute name = "value" <b>Optional</b>
     * <p>
     * Direct string to stream JIT.
     */
    public void setValue(String sValue)
    {
        m_sValue = sValue;
    }

    /**
     * <li>attribute name = "variable" <b>Optional</b>
     * <p>
     * Variable containing string to stream JIT.
     */
    public void setVariable(String sVariable)
    {
        m_sVariable = sVariable;
    }

    /**
     * <li>attribute name = "ssvariable" <b>Optional</b>
     * <p>
     * Request Scoped variable containing string to stream JIT.
     */
    public void setSsvariable(String sSSVariable)
    {
        m_sSSVariable = sSSVariable;
    }

    /**
     * <li>attribute name = "property" <b>Optional</b>
     * <p>
     * Property variable containing string to stream JIT.
     */
    public void setProperty(String sProperty)
    {
        m_sProperty = sProperty;
    }

    /**
     * <li>attribute name = "list" <b>Optional</b>
     * <p>
     * List variable containing string to stream JIT.
     */
    public void setList(String sList)
    {
        m_sList = sList;
    }

    /**
     * <li>attribute name = "column" <b>Optional</b>
     * <p>
     * Column name of string to stream JIT.
     */
    public void setColumn(String sColumn)
    {
        m_sColumn = sColumn;
    }

    /**
     * <li>attribute name = "filecolumn" <b>Optional</b>
     * <p>
     * Column name of file containing string to stream JIT.
     */
    public void setFilecolumn(String sColumn)
    {
        m_sFileColumn = sColumn;
    }
}
