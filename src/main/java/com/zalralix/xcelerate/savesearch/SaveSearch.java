/*
 * Holds a saved search: fixed fields (id, name, owner, acl, pages, asset type, URL criteria,
 * sites, roles) plus an open set of qualifier name/value pairs kept in a linked list of SSItem
 * nodes. setValue replaces any existing node for a name, getAsString packs the list into
 * "name=value;" text with ';' and '%' escaped by '%', and setFromString parses that text back
 * through SStringStream. scatter and gather copy the fixed fields, sites and roles to and from ICS
 * variables under a "prefix:" namespace. readVariables captures the current ICS variables as
 * qualifiers.
 */
package com.zalralix.xcelerate.savesearch;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISiteList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SaveSearch implements Serializable,ISaveSearch
{

	private static final long serialVersionUID = -7564655627161332055L;
	private String id;
	private String name;
	private String critname;
	private String username;
	private String acl;
	private String frontpage;
	private String assettype;
	private String postpage;
	private String urlCritSTR;
	private String urlCritSTR_file;
	private String url_file;
	private ISiteList sites;
	private IRoleList roles;
	/**
	 * Head of the qualifier list; setValue prepends, so the most recently set pair comes first.
	 */
	private SSItem first;
	/**
	 * Collects ICS variables across readVariables calls; nothing in this class clears it, so later
	 * calls keep earlier entries unless they are excluded.
	 */
	private Hashtable hashstrs;
	
	public SaveSearch()
	{
	  id = null;
	  name = null;
	  critname = "def";
	  username = null;
	  acl = "yes";
	  frontpage = null;
	  assettype = null;
	  postpage = null;
	  urlCritSTR = null;
	  urlCritSTR_file = "urlfile";
	  url_file = "u_file";
	  sites = new SiteList();
	  roles = new RoleList(); 
	  first = null;
	  hashstrs = new Hashtable();
	}
	
	public String getValue(String inValueName)
	{
	  // Linear scan from the newest node; the first exact name match wins, and no match returns
	  // null.
	  for (SSItem ptr = first; ptr != null; ptr = ptr.getNext())
	  {
		if (ptr.getValueName().compareTo(inValueName)== 0)
		{
		  return ptr.getValue();
		}
	  }
	  return null;
	}
	
	// walks all items but always returns null
	public IList getAllVars()
	{
	  SSItem ptr = first;
	  String Varname = "";
	  String Value = "";
	  while (ptr!=null)
	  {
		  Varname = ptr.getValueName();
		  Value = ptr.getValue();
		  ptr=ptr.getNext();
	  }			  
		return null;
	}
	
	// remove the item with the given name
	private void deleteItem(String inValueName )
	{
	  // lastPtr trails ptr so a match can be unlinked; a match at the head moves first to its
	  // successor instead. Only the first match is removed, and a missing name leaves the list
	  // unchanged.
	  SSItem lastPtr = null;
	  for ( SSItem ptr = first; ptr != null; ptr = ptr.getNext() )
	  {
	  	if ( ptr.getValueName().compareTo(inValueName) == 0 )
	  	{
	  	 if ( lastPtr == null )
	  	 {
	  	   first = ptr.getNext();
	  	 }
	  	 else
			 {
	       lastPtr.setNext(ptr.getNext());
			 }
	  	return;
	  	}
	  	lastPtr = ptr;
	  }
	}
	 
	public void setValue(ICS ics, String inValueName, String inValue)
	{
	  // The old node is removed before the empty check, so setting null or "" deletes the pair
	  // instead of storing it.
	  deleteItem(inValueName); 
	  if (inValue == null || inValue.length() == 0)
		return;
	  
	  // Prepending puts the new value where getValue finds it first.
	  SSItem newValue = new SSItem(inValueName, inValue);
	  newValue.setNext(first);
	  first = newValue;
	}
	 
	// escapes ';' and '%' by prefixing them with '%'
	private String ConvertToPacked(String sString)
	{ 	
	   char byte_data;
	   StringBuffer sbSearchQualifier = new StringBuffer();
	   
	   int length = sString.length();
	   int i = 0;
	   // For example "a;b%" becomes "a%;b%%".
	   while(i < length)
	   {
		 byte_data = sString.charAt(i++);
	
		 if ( (byte_data == ';') || (byte_data == '%') )
		 {
		   sbSearchQualifier.append('%');
		 }
	
		 sbSearchQualifier.append(byte_data);
	   }
	   
	   return sbSearchQualifier.toString();
	}

	 
	 // converts the search sQualifier to the packed String of QualifierValue
	 // pairs separated by ';' and terminated with ';'
	 // an empty sQualifier would return ";"
	 public String getAsString()
	 {
	   StringBuffer sb = new StringBuffer();
	   for (SSItem ptr = first; ptr != null; ptr = ptr.getNext())
	   {
		 String valName = "";
		 valName = ptr.getValueName();
		 String val = "";
		 val = ptr.getValue();
		 if ( val.compareTo("")!=0)
		 { 
		   sb.append(valName);
		   sb.append('=');
		   sb.append(ConvertToPacked(val));
		   sb.append(';');
		 }  
	   }
	   // This extra ';' follows the last pair's own ';', giving the ";;" end marker setFromString
	   // stops on: a single pair a=x packs as "a=x;;".
	   sb.append(';');
	   return sb.toString();
	 }

	 // from given packed qualifier string
	 public void setFromString(ICS ics, String qualifierString) throws AssetException
	 { 
	   // Clearing first makes the parsed pairs replace all existing qualifiers.
	   first = null;
	   char k;
	   SStringStream ss = new SStringStream(qualifierString);
	   AssetException ae = null;
	   while (!ss.isAtEnd())
	   { 
		 k = ss.peekCharacter();
		 // A ';' where a name should start marks the end of the packed data.
		 if (k == ';')
		   break;
		 // Throws AssetException if no '=' remains.
		 String valueName = ss.readDelimitedString('=');
		 k = ss.peekCharacter();
		 // A ';' right after '=' is an empty value; parsing stops here, so pairs after it are not
		 // read. Text ending right after '=' throws from peekCharacter.
		 if (k == ';')
		   break;
		 StringBuffer sb = new StringBuffer();
		 while (true)
		 {
		   // Throws AssetException if the text ends before the closing ';'.
		   k = ss.readCharacter();
		   if (k == ';')
		   {
			 String myVal = sb.toString();
			 if (myVal != null)
			 { 
			   setValue(ics, valueName , myVal);
			 }
			 break;
		   }
		   // '%' makes the next character literal, so "%;" adds ';' and "%%" adds '%' instead of
		   // ending the value.
		   if (k == '%')
		   {
			 k = ss.readCharacter();
		   }
		   sb.append(k);
		 }    
	   }
	 } 
	 
	 public void scatter(ICS ics, String pref)
	 { 
	    
	   // Each field becomes the ICS variable pref + ':' + key; the keys differ from the field
	   // names (susername, sacl, url_file carries urlCritSTR_file) and gather reads the same keys.
	   String prefix = pref +":"; 
	   setVar(ics,prefix + "name",name); 
	   setVar(ics,prefix + "id",id); 
	   setVar(ics,prefix + "critname",critname);
	   setVar(ics,prefix + "susername",username);
	   setVar(ics,prefix + "sacl",acl);
	   setVar(ics,prefix + "sfrontpage",frontpage);
	   setVar(ics, prefix + "spostpage", postpage);
	   setVar(ics, prefix + "sassettype", assettype);
	   setVar(ics, prefix + "urlcritstr", urlCritSTR);
	   setVar(ics, prefix + "url_file", urlCritSTR_file);
	   // Sites and roles receive the prefix with its colon already appended.
	   sites.scatter(ics, prefix);
	   roles.scatter(ics, prefix);
	 }
	 
	 public void gather(ICS ics, String prefix)
	 { 
		// getVar turns absent or empty variables into null, so a missing variable overwrites even
		// defaults such as critname "def" with null.
		String prf=prefix+":";
		id=getVar(ics,prf+"id");
		name=getVar(ics,prf+"name");
		critname=getVar(ics,prf+"critname");
	    username=getVar(ics,prf+"susername");
	    acl=getVar(ics,prf+"sacl");
	    frontpage=getVar(ics,prf+"sfrontpage");
	    postpage=getVar(ics,prf+"spostpage");
	    urlCritSTR=getVar(ics,prf+"urlcritstr");
	    urlCritSTR_file=getVar(ics,prf+"url_file");
	    assettype = getVar(ics, prf + "sassettype");
	    sites.gather(ics,prf);
	    roles.gather(ics,prf);
		 return;
	 }
	 
	 
	  /*************  Some ics helpers ****************/
	   
	   public void setVar(ICS ics,String varName,String varValue)
	   { 
		   // Null is written as "", which getVar maps back to null.
		   if(varValue==null)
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
		   String x=ics.GetVar(varName);
		   
		   // A missing variable and an empty one both read as null.
		   if (x == null || x.length() == 0)
		   {return null;} 
		   else
		   {    
			return x;		      
		    }  
	   }
	    
		private void set(ICS ics, IList list)
	   { 
		   // Copies each row's name and value columns into ICS variables until moveToRow(1,0)
		   // returns false; a null or empty list does nothing, and a row whose read or set throws
		   // is skipped so the rest still copy.
		   if ( list != null && list.hasData())
	    {
		   do
			{
				try
				{  
				   String cname = list.getValue("name");
				   String cvalue = list.getValue("value");
				   ics.SetVar(cname, cvalue);
				  
				} catch ( Exception e )
				{
					;
				}

		  } while (list.moveToRow(1,0));    
	   }
	}
	   
	 private void get(ICS ics, String listvarname)
	   {
		   
		  name = getVar(ics, "name");
		  critname=getVar(ics,critname);
		  username=getVar(ics,"name");
		  acl=getVar(ics,"name");
		  frontpage=getVar(ics,"name");
		  postpage=getVar(ics, "name");
		  return;
	   }
	
	@Override
	public void tostring(ICS ics, String VarName, String value) {
		// An empty value removes the variable rather than storing ""; a null value would throw.
		if (value.compareTo("") == 0)
			ics.RemoveVar(VarName); 
		else
			ics.SetVar(VarName,value);
	}
	
	// parse and create a Hashtable
	private Hashtable ParseDelimitedStr(String inputStr,String exclStr)
	{
		// Splitting on both '=' and ';' makes tokens alternate key, value: "a=1;b=2" yields a to 1
		// and b to 2. The local table shadows the field, which stays untouched.
		StringTokenizer st = new StringTokenizer(inputStr,"=;");
		StringTokenizer exSt = new StringTokenizer(exclStr,";");
		Hashtable hashstrs = new Hashtable();
		while (st.hasMoreTokens())
	 	{ 
			String key = st.nextToken();
			String val = st.nextToken();
			hashstrs.put(key,val);					
		} 
		while (exSt.hasMoreTokens())
		{
			String exKey = exSt.nextToken();
			// An exact key match is removed and the prefix scan skipped; otherwise every key
			// starting with exKey goes, so excluding "wf" drops "wf:page" and "wf:step".
			if ( !(hashstrs.remove(exKey) == null)  )//if match is exact, remove it
			{
				continue;
			}
			Enumeration hashKeys = hashstrs.keys();		
			while (hashKeys.hasMoreElements())
			{
				String kvalue = (String) hashKeys.nextElement();
				if ((kvalue.startsWith(exKey))) //if it's a top node remove all children
				{
					hashstrs.remove(kvalue);
				}
			}
		}	
		return hashstrs;
	} 
	
	 // Read all the variables and store them in the internal hashtable and as qualifers to the search
	 // excludestr is a ';' separated list of variable name prefixes that you don't want to include in the QualifierSearch
	 // such as workflow:page or conttype
	public void readVariables(ICS ics, String varname, String excludestr, ISaveSearch ws)
	{
		StringBuffer sb = new StringBuffer();
		String url_file = "_file";
		// The result of GetVars is cast to an Enumeration of variable names, and each name's
		// current value is then read back with GetVar.
		Enumeration e = (Enumeration)ics.GetVars();
	
		while (e.hasMoreElements())
		{
			String myVar = (String) e.nextElement();
			String value = ics.GetVar(myVar);
			String exStr="no";
			if ( value != null && value != "") //if value is not null for the var
			{
				// Every non-empty variable enters hashstrs first and is taken out again if its
				// name starts with any excludestr token; deleteItem also drops a qualifier of that
				// name left by an earlier call.
				hashstrs.put(myVar,value);
				if (excludestr.compareTo("")!=0)
				{
					StringTokenizer st = new StringTokenizer(excludestr,";");
					while (st.hasMoreTokens())
					{ 
						String exKey = st.nextToken();
						if  (myVar.startsWith(exKey))
						{ 
							exStr = "yes";
							hashstrs.remove(myVar);
							deleteItem(myVar); 
							break;
						}
					}  
					if( exStr.compareTo("no") == 0 )
					{ 
						// Variables that match no exclusion become qualifiers, replacing any
						// earlier value.
						setValue(ics,myVar, value);
					}
				}
				else
				{ 
					setValue(ics,myVar, value);
				}						
			}						
		}
		
		// The packed string is built from hashstrs, not the qualifier list, so it includes entries
		// kept from earlier calls; Hashtable enumeration order leaves the pair order unfixed.
		Enumeration hashKeys = hashstrs.keys();		
 		while (hashKeys.hasMoreElements())
 		{ 
			String kvalue = (String) hashKeys.nextElement();
			String value = (String) hashstrs.get(kvalue);
			if (value.length() > 0)
			{
				sb.append(kvalue);
				sb.append("=");
				sb.append(ConvertToPacked(value));
				sb.append(";");
			}
		}
 	    
		// For varname "crit", this stores the packed text in crit, sets crit_file to "crit_file",
		// and records urlCritSTR as "crit" (the variable name, not the packed text) with
		// urlCritSTR_file "crit_file".
		String valString=sb.toString();  
		setVar(ics,varname,valString);
		setVar(ics,varname+url_file,varname+url_file);
		seturlCritSTR(varname,varname+url_file);
		
	} 
	 
	// sets every stored name/value pair as an ics variable
	public void setvariables(ICS ics, ISaveSearch ws)
	{
		SSItem ptr = first; 
		String Varname = "";
		String Value = "";
		while (ptr!=null)
		{ 
			Varname = ptr.getValueName();
			Value = ptr.getValue();
			setVar(ics,Varname,Value);
			ptr=ptr.getNext();
		}	
		return;			  
	}
	
	@Override
	public String getID() {
	    return id;
	}
	
	public void setID(String id) {
	    this.id = id;
	}

	@Override
	public void setUserName(String userName) {
	    username=userName;
	}

	@Override
	public String getacl() {
		return acl;
	}

	@Override
	public void setcritName(String critName) {
		critname=critName;
	}

	@Override
	public void setRoles(IRoleList roles) {
		this.roles=roles;
	}

	@Override
	public IRoleList getRoles() {
		return roles;
	}

	@Override
	public void setfrontPage(String frontPage) {
		frontpage=frontPage;
	}

	@Override
	public String getfrontPage() {
		return frontpage;
	}

	@Override
	public String getpostPage() {
		return postpage;
	}

	@Override
	public void setpostPage(String postPage) {
	    postpage=postPage;
	}

	@Override
	public void setAcl(String sacl) {
		acl=sacl;
	}

	@Override
	public void setSites(ISiteList sites) {
		this.sites=sites;
	}

	@Override
	public ISiteList getSites() {
		return sites;
	}

	@Override
	public void seturlCritSTR(String urlCritSTR, String urlCritSTR_file) {
		this.urlCritSTR=urlCritSTR;
		this.urlCritSTR_file=urlCritSTR_file;
	}

	@Override
	public String geturlCritSTR() {
		return urlCritSTR;
	}
 
	@Override
	public String geturlCritSTR_file() {
		return urlCritSTR_file;
	}

	@Override
	public String getAssetType() {
		return assettype;
	}

	@Override
	public void setAssetType(String assetType) {
		this.assettype=assetType;
	}

	@Override
	public String getUserName() {
		return username;
	}

	public void setacl(String acl) {
		 this.acl=acl;
	}

	@Override
	public String getCritName() {
		return critname;
	}
}
