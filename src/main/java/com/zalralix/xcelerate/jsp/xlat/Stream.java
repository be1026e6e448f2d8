package com.zalralix.xcelerate.jsp.xlat;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.basic.seed.TextFormat;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Iterator;
import java.util.Map;

/**
 * This class instantiates an ITranslator interface and uses its methods
 * to locate an alternate text translation of the given key into
 * the specified locale.
 * The result is streamed directly to the output. Failures are logged and
 * reported through the error code instead of being thrown.
 */
public class Stream extends Base {
    private String m_sKey = null;
    private String m_sEncode = null;
    private String m_sEvalAll = null;
    private String m_sEscape = null;
    private String m_sLocale = null;

    /**
     * Release local data members.
     */
    public void release() {
        // Reset every attribute so a reused tag instance does not carry values into its next use.
        super.release();
        m_sKey = null;
        m_sEncode = null;
        m_sEvalAll = null;
        m_sEscape = null;
        m_sLocale = null;
    }

    /**
     * Executed at doEndTag time
     */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
        try {
            // Get ITranslator instance
            ITranslator t = TranslatorFactory.make(ics);
            
            // Get the locale.
            String locale = m_sLocale;
            // Locale falls back from the attribute to the session variable "locale", then to
            // en_US; an empty string counts as unset at each step.
            if ((locale == null) || (locale.length() == 0)) {
                locale = ics.GetSSVar("locale");
            }
            if ((locale == null) || (locale.length() == 0)) {
                locale = "en_US";
            }

            // Get the text translation based on the key and locale.
            String rval = null;
            FTValList newValList =new FTValList();
            // Copy the tag attributes into a value list. An entry whose key is not a String or
            // whose value is null throws and is skipped, so the lookup still runs with the rest.
            Iterator iterator = this.attributes().entrySet().iterator();
            while (iterator.hasNext()){
              try{  
                  Map.Entry entry = (Map.Entry)iterator.next();
                  String subkey = (String)entry.getKey();
                  String value = entry.getValue().toString();
                  newValList.setValString(subkey,value);                    
              }catch(Exception e){}
            }

            // Only the exact string "false" selects the copied attribute list; any other value, or
            // none, passes ics itself.
            if(m_sEvalAll!=null && m_sEvalAll.equals("false")) {
               rval = t.getTranslation(newValList,
                                       locale,
		                       m_sKey,
		                       XcelProperties.getProperty(ics,"xcelerate.defaultlang"));
            }else{
               rval = t.getTranslation(ics,
		                       locale,
		                       m_sKey,
		                       XcelProperties.getProperty(ics,"xcelerate.defaultlang"));
            }
            // Escaping runs before encoding, so encoding also sees the added backslashes.
            if ((m_sEscape != null) && m_sEscape.equals("true") ) 
                rval = EscapeforScript(rval);
          
            // Encoding is on by default; only the exact string "false" turns it off.
            if ( (m_sEncode == null) || ( ! m_sEncode.equals("false") ) )
                rval = TextFormat.EncodeString(rval);
          
            // Do a ics.stream directly
            ics.StreamEvalBytes(rval);
                
            // Reached only on success. On any exception nothing is streamed; the failure is logged
            // and error code -10004 is set.
            ics.ClearErrno();
        } catch(Exception e) {
            ics.LogMsg("Exception in xlat:stream");
            ErrorCode.Set(ics, -10004);
        }        
        // The base end-tag handling runs on both the success and the failure path.
        return super.doEndTag(ics, bDebug);
    }

    /**
     * Escapes a given string by prepending backslashes
     * in front of single quote and double quote characters.
     *
     * @param input String to escape
     * @return The escaped String
     */
    public static String EscapeforScript(String input) {
        // Example: it's "x" becomes it\'s \"x\". Backslashes already in the input are not doubled.
        // Null input throws NullPointerException; empty input returns an empty string.
        StringBuffer sb = new StringBuffer() ;
        final int ENDINDEX = input.length() ;
        for(int i=0 ;i < ENDINDEX;) {
            char k = input.charAt(i++) ;
            if (k == '\'' || k == '"') {
                sb.append('\\');
            }
            sb.append(k);
        }
        return sb.toString();
    }

    public void setKey(String sKey) {
        m_sKey = sKey;
    }

    public void setEncode(String sEncode) {
        m_sEncode = sEncode;
    }

    public void setEvalall(String sEvalall) {
        m_sEvalAll = sEvalall;
    }
    
    public void setEscape(String sEscape) {
        m_sEscape = sEscape;
    }

       public void setLocale(String locale) {
        m_sLocale = locale;
    }
}
