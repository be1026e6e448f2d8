/*
 * Decodes a packed argument string, copies one named argument from it into a variable of the same
 * name, and writes the packed string to an output variable, either unchanged or with that
 * argument's clause removed. All four attributes must be set before the end tag; a missing one
 * logs an error, sets error code -10004 and ends without setting any variable. Removal re-encodes
 * the single argument and drops each &-separated clause that matches it textually.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

/**
 *  Tag sets or removes a argument given in a packed string into a "outvar"
 *  also unpacks the "unpack" argument from the given packedstring into  a variable with the same name
 *  if remove is true, it removes only the "unpack" part else it sets the packed string into out var
*/
public class UnpackArg extends Base
{
     private String m_sOutvar =null;
     private String m_sUnpack =null;
     private Boolean m_bRemove = null;
     private String m_sPacked =null;
     
    public void release()
    {
        m_sOutvar = null;
        m_bRemove = null;
        m_sUnpack = null;
        m_sPacked = null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {  
        
        if ((m_sUnpack == null))
        {
            ics.LogMsg("Error in render:unpackarg: missing argument 'unpack' pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return super.doEndTag(ics, bDebug);
        }
        if (m_bRemove == null)
        {
            ics.LogMsg("Error in render:unpackarg: missing argument 'remove' pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return super.doEndTag(ics, bDebug);
        }
        if ((m_sPacked == null))
        {
            ics.LogMsg("Error in render:unpackarg: missing argument 'packed' pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return super.doEndTag(ics, bDebug);
        }
        if ((m_sOutvar== null))
        {
            ics.LogMsg("Error in render:unpackarg: missing argument 'outvar' pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return super.doEndTag(ics, bDebug);
        }
        FTValList vl = new FTValList();
        ics.decode(m_sPacked, vl);
        if (m_bRemove){
            //prepare the value
           FTValList newVl = new FTValList();
           newVl.setValString(m_sUnpack, vl.getValString(m_sUnpack));
           // Only this argument is encoded, so rmClause has one clause's form; e.g. if rmClause is
           // "b=2", packed "a=1&b=2" leaves "a=1".
           String rmClause = ics.encode(null, newVl, false);
           String[] argArray = m_sPacked.split("&");
           StringBuffer sb = new StringBuffer();
           // needAmp puts an ampersand before each kept clause except the first, so no leading or
           // doubled separator appears.
           boolean needAmp = false;
           int i=0;
           while(i<argArray.length){
                String argClause = argArray[i++];
                if(!argClause.equals(rmClause)){
                    if(needAmp)
                        sb.append("&");
                    else
                        needAmp = true;
                    sb.append(argClause);
                }
           }
           String newVar = sb.toString();
           // When every clause was removed, the output variable is removed rather than set to an
           // empty string.
           if(newVar.length() ==0 )
               ics.RemoveVar(m_sOutvar);
           else
               ics.SetVar(m_sOutvar, newVar);
        }
        else {
            ics.SetVar(m_sOutvar, m_sPacked);
        }
        // Runs in both branches, so the unpacked variable is set whether or not remove is true.
        ics.SetVar(m_sUnpack,vl.getValString(m_sUnpack));
        return super.doEndTag(ics, bDebug);
    }

    public void setUnpack(String sOutStr)
    {
        m_sUnpack = sOutStr;
    }
    
    public void setPacked(String sPackedArgs)
    {
        m_sPacked = sPackedArgs;
    }
    
   public void setRemove(String remove)
    {
        // Boolean.valueOf gives true only for "true" in any case; any other non-null string, such
        // as "yes", gives false rather than leaving m_bRemove null.
        m_bRemove = Boolean.valueOf(remove);
    }
   
   public void setOutvar(String outvar)
    {
        m_sOutvar = outvar ;
    }
}
