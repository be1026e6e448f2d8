package com.zalralix.xcelerate.jsp.siteplan;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.site.SitePlanNode;

/** jsp tag to execute the SitePlanNode's UnplacedAncestor()
* method */
public class UnplacedAncestor extends Base
{
  private String m_sName      = null;
  private String m_sOutput    = null;

  /** <code>release()</code> free resources
  */
  public void release()
  {
    // Tag handlers can be pooled and reused, so attributes are cleared before the base release.
    m_sName   = null;
    m_sOutput = null;
    super.release();
  }  // release()


  /** <code>doEndTag()</code> worker method
  @param   ics Content Server object
  @return  result of Base.doEndTag()
  */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    SitePlanNode oNode;

    // The lookup is null when no object has that name; a stored object that is not a SitePlanNode
    // makes the cast throw ClassCastException.
    if ((oNode = (SitePlanNode)(ics.GetObj(m_sName))) != null)
    {
      String sUnplacedAncestor = oNode.UnplacedAncestor(ics);
      ics.SetVar(m_sOutput, sUnplacedAncestor);
    }
    else
    {
      // When the object is missing, the output variable is left unset and the failure goes to the
      // log and to error code -10005.
      String sMessage = "Error: siteplan:unplacedancestor no object named "
                      + m_sName + " pagename:" + ics.GetVar("pagename");

      ics.LogMsg(sMessage);
      ErrorCode.Set(ics, -10005, sMessage);
    }

    // Both paths reach this, so the base end-tag handling runs even after an error.
    return super.doEndTag(ics, bDebug);
  } // doEndTag

  /** name of the SitePlanNode object to look up */
  public void setName    (String sName)    {m_sName = sName;}

  /** variable that receives the node's UnplacedAncestor() result */
  public void setOutput  (String sOutput)  {m_sOutput = sOutput;}
}  // end class
