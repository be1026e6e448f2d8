package com.ralbevex.mobility.jsp.tags;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.DeviceHelper;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * The &lt;siteplan&gt; tag retrieves the id of the site plan. 
 * Variables provided by pubid, d or site are used to retrieve the site plan.<br>
 * The output site plan id is put in the variable specified in "output" attribute.<br>
 * <br>
 * 
 * If no site information can be found this tag sets an error code (-3706) to notify user of the missing or invalid variable in the current context.<br>
 * All logging for these messages should is to the logging entries.<br>
 * 
 * 
 * 
 * Attribute - Required - Values	    - Description<br>
 * site	    - optional - String       - Name of the site.<br>
 * pubid	- optional - Number       - Id of the site.<br>
 * d	    - optional - String       - Suffix of the device group.<br>
 * output	- required - String       - Name of the output variable to write the id of the site plan.<br>
 * 
 * <br>
 * 
 * Example:<br>
 * &lt;mobility:deviceService.siteplan pubid="#SitePubId" d="iph" output="C_SiteplanId"/&gt;<br>
 * &lt;mobility:deviceService.siteplan site="ExampleSiteName" d="iph" output="C_SiteplanId"/&gt;<br>
 */
public class GetSitePlan extends Base
{
	
    private static final long serialVersionUID = -92076269684827940L;
    
    private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.mobility");

    private static final String PUBID = "pubid";
    private static final String SITE = "site";
    
    private String _d;
    private String site;
    private String pubid;
    
    //site plan id is retrieved into this variable
    private String output;
    
    public GetSitePlan() 
    {
        super(false);
    }
    
    /**
     * release() runs before Base.doEndTag because getSitePlanId writes resolved d and pubid back
     * into the fields. Without it, a reused instance would keep them and skip the lookup next
     * time.
     */
    protected int doEndTag( ICS ics, boolean bDebug) throws Exception
    {
    	//clear output variable
    	ics.RemoveVar(getOutput());
    	String sitePlanId = getSitePlanId(ics);
		// A null or empty id writes nothing, so the output variable stays removed.
		if(Utilities.goodString(sitePlanId))
		{
			ics.SetVar(getOutput(), sitePlanId);
		}
    	release();
        return super.doEndTag(ics, bDebug);
    }
    
    /**
     * d is taken from the attribute, then the "d" variable, then the current device's group
     * suffix. pubid is taken from the attribute, then the site attribute, then the "pubid"
     * variable, then the "site" variable.
     */
    private String getSitePlanId(ICS ics)
    {
    	// d parameter 
        if(getD() == null )
        {
            if(ics.GetVar("d") != null )
            setD(ics.GetVar("d"));
            else
            {
                Device device = DeviceTagsHelper.getDevice(ics);
                // With no device group, d stays null and getSitePlanID receives a null suffix.
                DeviceGroup dgroup = device.getDeviceGroup();
                if(dgroup != null)
                        setD(dgroup.getSuffix());
            }
        }

        //lookup site plan ID
        if(getPubid() ==null)
        {
            if(getSite() !=null)
            {
                // A site given as an attribute wins over any page variable, including "pubid". If
                // the name lookup yields null, the -3706 check below fires.
                setPubid(DeviceHelper.getSiteID(ics, getSite()));
            }
            else
            {
                if(ics.GetVar(PUBID)!=null)
                {
                    setPubid(ics.GetVar(PUBID));
                }
                else if (ics.GetVar(SITE)!=null)
                {
                    setPubid(DeviceHelper.getSiteID(ics, ics.GetVar(SITE)));
                }
            }
        }
        //cs site pubid is mandatory
        if(getPubid() == null)
        {
            // Only a missing pubid is an error here; a missing d is passed through.
            ics.SetErrno(-3706);
            log.error(" Missing or invalid site information in tag device:siteplan. Error no = " + ics.GetErrno());
            return null;
        }
        String sitePlanId = DeviceHelper.getSitePlanID(ics, getPubid(), getD());

		return sitePlanId;
    }

	public String getD() {
		return _d;
	}

	public void setD(String d) {
		this._d = d;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getPubid() {
		return pubid;
	}

	public void setPubid(String pubid) {
		this.pubid = pubid;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
	/**
	 * Also called from doEndTag, so all attributes, including resolved ones, are cleared after
	 * each run.
	 */
	public void release()
    {
        super.release();
        _d = null;
        site = null;
        output = null;
        pubid = null;
    }

}
