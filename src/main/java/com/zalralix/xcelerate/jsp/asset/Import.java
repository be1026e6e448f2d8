package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.TextTo;

/**
 * Imports an asset from XML data.
 * <pre>
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;The name assigned to the asset.</li>
 * <li><strong>prefix</strong> &nbsp;The name prefix to be used in naming the Blob objects that will hold
 * the asset's attribute values.</li>
 * </ul>
 *
 * <strong>Optional Variables:</strong>
 * <ul>
 * <li><strong>file</strong> &nbsp;The full path/name of the file containing the XML to import.</li>
 * <li><strong>subtype</strong> &nbsp;The name of the asset subtype. If not specified, it will be determined.</li>
 * <li><strong>pubid</strong> &nbsp;The id of the Publication assigned the asset.</li>
 * <li><strong>readattrvalue</strong> &nbsp;Whether Blob attribute values should be read from their XML file.
 * Setting this value to no will reduce the time to import an asset.</li>
 * </ul>
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:import prefix="Import" name="Article1Manager" xml="&lt;Asset TYPE=\"Article\" SUBTYPE=\"Basic\"/&gt;"/&gt;
 * &lt;asset:exists name="Article1Manager" prefix="test_exists"/&gt;
 * &lt;cs x-workaround="1"&gt;
 * &lt;div id="test_exists_true"&gt;
 * Test Exists True!
 * &lt;/div&gt;
 * &lt;/cs&gt;
 * &lt;cs:ftcs&gt;
 * <br>
 *
 */
public class Import extends Base
{
   private String m_sName = null;
   private String m_sPrefix = null; 
   private String m_sXML = null;
   private String m_sPubid = null;
   private String m_sSubtype = null;
   private String m_sFile = null;
   /**
    * Defaults to true, meaning Blob attribute values are read from their XML file.
    */
   private boolean m_sReadAttrValue = true;
   public void release()
   {
      m_sName = null;
      m_sPrefix = null;
      m_sXML = null;
      m_sPubid = null;
      m_sSubtype = null;
      m_sFile = null;
      super.release();
   }

   protected int doEndTag(ICS ics, boolean bDebug) throws Exception
   {
      // Import fills an asset object already stored in ICS under name. It does not create one, so
      // a missing object is reported as -10005.
      IAsset manager = (IAsset)ics.GetObj(m_sName);
      if ( manager != null )
      {
          // At least one of file or xml is required. Both may be given, and both are passed on to
          // Import.
          if(m_sFile == null && m_sXML == null)
          {
            String sMessage = "Error: asset:import file or xml argument required  pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10004,sMessage);
          }
          else
          {
              // pubid is converted with TextTo.aLong. A null subtype lets Import determine it.
              // errno is cleared only when Import reports success; otherwise its error code
              // stands.
              boolean bImported = manager.Import(ics,m_sSubtype,m_sPrefix,m_sXML,null,TextTo.aLong(m_sPubid),m_sFile,m_sReadAttrValue);
              // Update control variables to signify success.
              if ( bImported ) ics.ClearErrno();
          }
      }
      else
      {
         String sMessage = "Error: asset:import no object named "+m_sName+" pagename:"+ics.GetVar("pagename");
         ics.LogMsg(sMessage);
         ErrorCode.Set(ics,-10005,sMessage);
      }
      return super.doEndTag(ics,bDebug);
   }

   /**
    * The name assigned to the asset.
    */
   public void setName(String sName) {m_sName=sName;}
   
   /**
    * The name prefix to be used in naming the Blob objects that will hold the asset's attribute values.
    */
   public void setPrefix(String sPrefix) {m_sPrefix=sPrefix;}
   
   /**
    * The XML containing asset information to import.
    */
   public void setXml(String sXML) {m_sXML=sXML;}
   
   /**
    * The name of the asset subtype. If not specified, it will be determined.
    */
   public void setSubtype(String sSubtype) {m_sSubtype = sSubtype;}
   
   /**
    * The id of the Publication assigned the asset.
    */
   public void setPubid(String pubid) {m_sPubid = pubid;}
   
   /**
    * The full path/name of the file containing the XML to import.
    */
   public void setFile(String file) {m_sFile = file;}
   
   /**
    * Whether Blob attribute values should be read from their XML file. Setting this value to no will reduce the time to import an asset.
    */
   public void setReadattrvalue(boolean readattrvalue) {m_sReadAttrValue = readattrvalue;}
}
