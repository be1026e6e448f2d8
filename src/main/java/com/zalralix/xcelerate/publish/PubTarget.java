package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IDistribution;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISatellites;
import com.zalralix.xcelerate.interfaces.ISiteList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 Concrete implementation of IPubTarget, household container for different attributes that form a publishing destination.

 Adds site/role gathering, cloning, scattering, unpack, etc...
 */

public class PubTarget implements IPubTarget
{
	/** pubTarget object id*/
	private String id=null;

	/** Pubtarget name*/
 	private String name=null;

	/** Pubtarget description*/
	private String description=null;

	/** Type of pubtarget */
 	private String type=null;

	/** Pubtarget destination*/
 	private String target=null;

	/** Field that holds the encoded parameters of this pubtarget*/
	private String factors=null;

	//SiteList
	/**List of sites associated with pubtarget*/
	private ISiteList sites=new SiteList();

	//AppRoles
	/**List of roles who can approve publishing to this pubtarget */
 	private IRoleList approles = new RoleList();

	//PubRoles
	/**List of roles who can publish to this pubtarget */
 	private IRoleList pubroles = new RoleList();

	//Satellite Servers
	/**List ot satellite servers associated with pubtarget */
	private ISatellites sats = new TargetSatellites();

	//Distribution files
	/**List of distribution files associated with pubtarget */
	private IDistribution dist = new TargetDistribution();
	
	/** Published assets tag*/	
	protected static final String PUBLISHEDASSETSCOUNT = "PUBLISHEDASSETSCOUNT";

	/**
	 default constructor
 	*/
	public PubTarget()
	{
	}

	/**
	 Creates and returns a copy of this object.
	 @return A copy of this object.
	 */
	public Object clone()
	{
		// Satellites and distribution files are not copied; the copy keeps the fresh
		// TargetSatellites and TargetDistribution from the field initialisers.
		PubTarget rval=new PubTarget();

		// -- Immutable Container contents
		rval.setDescription(this.description);
		rval.setFactors(this.factors);
		rval.setID(this.id);
		rval.setName(this.name);
		rval.setTarget(this.target);
		rval.setType(this.type);
		// The lists are cloned so that changing the copy's sites or roles leaves this object's
		// lists untouched, while the immutable strings above can be shared.
		rval.setSites((ISiteList)this.sites.clone());
		rval.setApprovalRoles((IRoleList)this.approles.clone());
		rval.setPublishRoles((IRoleList)this.pubroles.clone());
		return rval;
	}

	/**
	 Stores all attributes in this class in the request scope
	 @param ics CS context
	 @param prefix A prefix for the name of each attribute (to make the name(s) unique)
	 */
	public void scatter(ICS ics, String prefix)
	{
		//scatter individual variables
		// -- empty values are scattered as well, so that
		// -- no old hangover values remain

		setVar(ics,prefix+"id",id);
		setVar(ics,prefix+"name",name);
		setVar(ics,prefix+"description",description);
		// -- type could be null
		setVar(ics,prefix+"type",(type != null ? type.toString() : ""));
		// The var names here ("dest", "factors", and the "app"/"pub"/"satellites"/"distfiles"
		// prefixes) must match those read in gather, or the values will not carry across.
		setVar(ics,prefix+"dest",target);
		setVar(ics,prefix+"factors",factors);

		//scatter SiteList
		sites.scatter(ics,prefix);

		//scatter AppRoles
		approles.scatter(ics,prefix+"app");

		//scatter PubRoles
		pubroles.scatter(ics,prefix+"pub");

		//scatter Satellite Servers
		sats.scatter(ics,prefix+"satellites");

		//scatter Distribution Files
		dist.scatter(ics,prefix+"distfiles");
	}

	/**
	 Assigns values to attribues of an object from CS variables
	 @param ics CS context
	 @param prefix A prefix for the name of each attribute (to make the name(s) unique)
	 */
	public void gather(ICS ics, String prefix)
	{
		//gather individual variables
		name=getVar(ics,prefix+"name");
		// The id is not read back, so gather keeps whatever id this object already held.
		description=getVar(ics,prefix+"description");
		target=getVar(ics,prefix+"dest");
		factors=getVar(ics,prefix+"factors");
		type = getVar(ics,prefix+"type");

		//gather SiteList
		sites.gather(ics,prefix);

		//gather AppRoles
		approles.gather(ics,prefix+"app");

		//gather PubRoles
		pubroles.gather(ics,prefix+"pub");

		//gather Satellite Servers
		sats.gather(ics,prefix+"satellites");

		//gather Distribution Files
		dist.gather(ics,prefix+"distfiles");
	}

	/**
	 Explodes the factors string and sets its key/value pairs as CS vars.
	 @param ics CS context
	 @param prefix A prefix for the name of each attribute (to make the name(s) unique)
	 */
	public void unpack(ICS ics,String prefix)
	{
		//unpack this targets factors
		FTValList params=Utilities.getParams(this.getFactors());
		//see if there are any factors
		if (params!=null)
		{
			//get key/value pairs
			Enumeration e=params.keys();
			//for every key
			while (e.hasMoreElements())
			{
				//get the name
				String name=(String)e.nextElement();
				//get the value
				String value=params.getValString(name);
				//set the name/value pair as a CS var
				ics.SetVar(prefix+name,value);
			}
		}
	}


	/**
	 * Parses the factors string again on each call; for a missing key the result is whatever
	 * getValString returns.
	 */
	public String getFactor(String specificFactor)
	{
		//unpack this targets factors
		FTValList params=Utilities.getParams(this.getFactors());
		//get the value of the specified factor
		return (params.getValString(specificFactor));
	}


	//---------------------------------------------------------------
	// Internal methods
	//---------------------------------------------------------------
     private static void setVar(ICS ics,String varName,String varValue)
     {
		// Null is written as "" so that a value left from an earlier scatter with the same prefix
		// is overwritten rather than kept.
		if (varValue==null)
		{
			ics.SetVar(varName,"");
		}
		else
		{
			ics.SetVar(varName,varValue);
		}
     }

     private static String getVar(ICS ics,String varName)
     {
		String x = ics.GetVar(varName);

		// Empty and missing vars both come back as null, so a null field written as "" by scatter
		// reads back as null after gather.
		if (( x == null ) || (x.length() == 0))
		{
			return (null);
		}

		return (x);
     }

	//---------------------------------------------------------------
	// Accessor Methods
	//---------------------------------------------------------------
	 public String getID()
	 {
		  return this.id;
	 }

	 public void setID(String id)
	 {
		  this.id=id;
	 }

	 public void setName(String name)
	 {
		  this.name=name;
	 }

	 public String getName()
	 {
		  return this.name;
	 }

	 public void setDescription(String description)
	 {
		  this.description=description;
	 }

	 public String getDescription()
	 {
		  return this.description;
	 }

	 public void setType(String type)
	 {
		  this.type=type;
	 }

	 public String getType()
	 {
		  return this.type;
	 }

	 public void setTarget(String target)
	 {
		  this.target=target;
	 }

	 public String getTarget()
	 {
		  return this.target;
	 }

	 public void setFactors(String factors)
	 {
		this.factors=factors;
	 }

	 public String getFactors()
	 {
		  return (this.factors);
	 }

	//---------------------------------------------------------------
	// Accessor Methods for model objects
	//---------------------------------------------------------------

	 public void setSites(ISiteList sites)
	 {
		  this.sites=sites;
	 }

	 public ISiteList getSites()
	 {
		  return this.sites;
	 }

	 public void setApprovalRoles(IRoleList roles)
	 {
		  this.approles = roles;
	 }

	 public IRoleList getApprovalRoles()
	 {
		  return this.approles;
	 }

	 public void setPublishRoles(IRoleList roles)
	 {
		  this.pubroles = roles;
	 }

	 public IRoleList getPublishRoles()
	 {
		  return this.pubroles;
	 }

	 public void setSats(ISatellites ts)
	 {
		  this.sats = ts;
	 }

	 public ISatellites getSats()
	 {
		  return this.sats;
	 }


	 public void setDist(IDistribution td)
	 {
		  this.dist = td;
	 }

	 public IDistribution getDist()
	 {
		  return this.dist;
	 }

	/**
	 * returns the list parameters as a single String
	 * this method will filter out the "REMOTEPASS" value with asterik characters
	 */
	 public String getFactorsHidePassword()
	 {
	   if (this.factors != null && this.factors.length() > 0)
	   {
		   if (this.factors.indexOf("REMOTEPASS") != -1)
		   {
			   String factorsHiddenPassword = new String();
			   int begin = this.factors.indexOf("REMOTEPASS");
			   int end = this.factors.indexOf("&", begin);

			   // Only the first "REMOTEPASS" is masked, and the code assumes "=" follows it; the
			   // value up to the next "&" is replaced. Example: "A=1&REMOTEPASS=pw&B=2" becomes
			   // "A=1&REMOTEPASS=********&B=2", and with no later "&" everything after the mask is
			   // dropped.
			   factorsHiddenPassword = this.factors.substring(0, begin + "REMOTEPASS=".length()) + "********" + (end == -1 ? "" : this.factors.substring(end));

			   return factorsHiddenPassword ;
		   }
	   }

	   return this.factors ;
	 }

	 /**
	  * This method is to check the number of published assets in the publishedAssets table for this pubtarget.
	  * @param ics
	  * @return String
	  */

	public String getPublishedAssetsCount(ICS ics) throws NoSuchFieldException {

		// The tables the statement reads are passed along with it to PreparedStmt.
		List<String> tbls = new ArrayList<String>();
		String assetcount = PUBLISHEDASSETSCOUNT;
		tbls.add("PubTarget");
		tbls.add("PubKeyTable");
		tbls.add("PublishedAssets");

		// Counts this target's published assets by joining PublishedAssets to PubKeyTable on the
		// pub key, and PubKeyTable to PubTarget on the target id.
		PreparedStmt stmt = new PreparedStmt("Select Count(pa."+PublishedTable.getIDColumn()+") AS " + PUBLISHEDASSETSCOUNT +
				" FROM "+ "PubTarget" + " pt,"+"PubKeyTable"+ " pk," +"PublishedAssets" + " pa where pa." + PublishedTable.getPubKeyColumn() + "=pk."+PubKeyTable.getIDColumn() +" AND pk."
				+PubKeyTable.getTargetIDColumn()+"=pt."+"id"+" AND pt."+"id"+"="+this.getID() ,tbls);

	    IList result  = ics.SQL(stmt, null, false);
	    // A result with no rows is reported as "0" rather than null.
	    if(!result.hasData()) return "0";
	    // When cc.forcelower is "true" the column label is looked up in lower case, to match the
	    // form the result columns take under that setting.
	    String forceLower = ics.GetProperty("cc.forcelower");
	    if ("true".equals(forceLower)) assetcount = assetcount.toLowerCase();
	    return result.getValue(assetcount) ;
	}



}
