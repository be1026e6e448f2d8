/*
 * Holds one start-menu item: identifying strings, asset type and subtype, an item type, three
 * input-form settings and seven lists of sites, roles, arguments, processes and participants.
 * scatter writes the whole item into ICS variables under a caller-given prefix, and gather reads
 * it back from the same names, so an item can travel through page variables. Each nested list
 * scatters and gathers itself under the prefix plus a fixed suffix. clone builds a copy with its
 * own lists. Getters and setters hand out and store list references directly.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.SiteList;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IInputArgList;
import com.zalralix.xcelerate.interfaces.IParticipantList;
import com.zalralix.xcelerate.interfaces.IProcessList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;

import java.io.Serializable;

public class StartMenuItem implements Serializable, IStartMenuItem 
{
	@Override
	public Object clone()
	{
		// The new item starts with fresh empty lists, which are overwritten by clones below.
		StartMenuItem rval = new StartMenuItem();
		rval.id = id;

		rval.uid = uid;
		rval.name = name;
		rval.description = description;
		rval.assetType = assetType;
		rval.assetSubtype = assetSubtype;
		rval.menuType = menuType;
	
		rval.processInputForm = processInputForm;
		rval.participantInputForm = participantInputForm;
		rval.siteAffinityInputForm = siteAffinityInputForm;
	
		
		// Each list is replaced by its own clone() result rather than shared. For ProcessList that
		// means a new Hashtable holding the same ids, so edits to the copy's workflow choices
		// leave this item untouched. Every list field must be non-null here, or a
		// NullPointerException is thrown.
		rval.legalSites = (ISiteList)legalSites.clone();
		rval.legalRoles = (IRoleList)legalRoles.clone();
		rval.legalArguments = (IInputArgList)legalArguments.clone();
		rval.workflowChoices = (IProcessList)workflowChoices.clone();
		rval.participantChoices = (IParticipantList)participantChoices.clone();
		rval.siteChoices = (ISiteList)siteChoices.clone();
		rval.arguments = (IArgumentList)arguments.clone();
		return rval;
	}
	
	@Override
	public void scatter(ICS ics, String prefix)
	{
		// Null strings are written as empty values. uid is not among the variables written, so
		// gather leaves it as it was.
		setVar(ics, prefix + "id", id);
		setVar(ics, prefix + "name", name);
		setVar(ics, prefix + "description", description);
		setVar(ics, prefix + "assettype", assetType);
		setVar(ics, prefix + "assetsubtype", assetSubtype);
		// Form ints are written as words. A value that is none of the three constants gives null,
		// which setVar stores as empty and gather later reads back as ALLOWED.
		setVar(ics, prefix + "processinput", formToString(processInputForm));
		setVar(ics, prefix + "participantinput", formToString(participantInputForm));
		setVar(ics, prefix + "siteinput", formToString(siteAffinityInputForm));
		setVar(ics, prefix + "itemtype", menuType);
		
		// Each list writes under the prefix plus its own suffix. With prefix "smi", the
		// ProcessList writes smiprocessesprocessTotal, then smiprocessesprocess0,
		// smiprocessesprocess1 and so on. These suffixes must match the ones used in gather.
		legalSites.scatter(ics, prefix + "legalsites");
		legalRoles.scatter(ics, prefix + "legalroles");
		legalArguments.scatter(ics, prefix + "legalargs");
		workflowChoices.scatter(ics, prefix + "processes");
		participantChoices.scatter(ics, prefix + "participants");
		siteChoices.scatter(ics, prefix + "sites");
		arguments.scatter(ics, prefix + "arguments");
	}
	
	@Override
	public void gather(ICS ics, String prefix)
	{
		// Any missing or empty variable comes back as null, so an empty string set before scatter
		// returns as null.
		id = getVar(ics, prefix + "id");
		name = getVar(ics, prefix + "name");
		description = getVar(ics, prefix + "description");
		assetType = getVar(ics, prefix + "assettype");
		assetSubtype = getVar(ics, prefix + "assetsubtype");		
		menuType = getVar(ics, prefix + "itemtype");
	
		// Missing, empty or unrecognised words all map to ALLOWED.
		processInputForm = stringToForm(getVar(ics, prefix + "processinput"));
		participantInputForm = stringToForm(getVar(ics, prefix + "participantinput"));
		siteAffinityInputForm = stringToForm(getVar(ics, prefix + "siteinput"));
		
		// Lists are refilled in place, not replaced, so a list object passed to a setter and held
		// elsewhere sees the gathered contents too. ProcessList clears its entries before reading.
		legalSites.gather(ics, prefix + "legalsites");
		legalRoles.gather(ics, prefix + "legalroles");
		legalArguments.gather(ics, prefix + "legalargs");
		workflowChoices.gather(ics, prefix + "processes");
		participantChoices.gather(ics, prefix + "participants");
		siteChoices.gather(ics, prefix + "sites");
		arguments.gather(ics, prefix + "arguments");
	}
	
	
	/**
	 * Helper function that does not allow nulls into ics var contents.
	 */
	private static void setVar(ICS ics, String varName, String varValue)
	{
		if (varValue == null)
		{
			ics.SetVar(varName, "");
		}
		else
		{
			ics.SetVar(varName, varValue);
		}
	}
	
		
	/**
	 * Helper function that returns null for missing or empty variables.
	 * 
	 */
	private static String getVar(ICS ics, String varName)
	{
		String x = ics.GetVar(varName);
		if (x == null || x.length() == 0)
		{
			return null;
		}
		return x;
	}
	
	
	/**
	 * Only the exact lowercase words "notallowed" and "required" are recognised. Null and anything
	 * else, including "allowed", yield ALLOWED.
	 */
	private static int stringToForm(String x)
	{
		if ("notallowed".equals(x))
		{
			return IStartMenuItem.NOT_ALLOWED;
		}
		else if ("required".equals(x))
		{
			return IStartMenuItem.REQUIRED;
		}
		return IStartMenuItem.ALLOWED;
	}
	
	
	/**
	 * Inverse of stringToForm for the three constants. A round trip keeps each of them unchanged.
	 */
	private static String formToString(int x)
	{
		switch (x)
		{
			case IStartMenuItem.NOT_ALLOWED :
			{
				return "notallowed";
			}
			case IStartMenuItem.ALLOWED :
			{
				return "allowed";
			}
			case IStartMenuItem.REQUIRED :
			{
				return "required";
			}		
		}
		return null;
	}
	
	

	
	private static final long serialVersionUID = -7541672054940390793L;


	private String id = null;
	private String uid = null;
	private String name = null;
	private String description = null;
	
	private String assetType = null;
	private String assetSubtype = null;
	
	
	private String menuType = null;
	/**
	 * Every list field starts as a new empty list, so scatter, gather and clone can call into it
	 * without null checks. A setter can later replace it with any object, including null.
	 */
	private ISiteList legalSites = new SiteList();
	private IRoleList legalRoles = new RoleList();
	/**
	 * These start at 0 until they are set or gathered. Gather always replaces them with one of the
	 * three constants.
	 */
	private int processInputForm = 0;
	private int participantInputForm = 0;
	private int siteAffinityInputForm = 0;
	
	private IInputArgList legalArguments = new InputArgList();
	private IProcessList workflowChoices = new ProcessList();
	private IParticipantList participantChoices = new ParticipantList();
	private ISiteList siteChoices = new SiteList();
	private IArgumentList arguments = new InputArgListMv();
	
	@Override
	public String getID()
	{
		return id;
	}
	
	@Override
	public void setID(String id)
	{
		this.id = id;
	}

	@Override
	public String getUid()
	{
		return uid;
	}
	
	@Override
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String getDescription()
	{
		return description;
	}
	
	@Override
	public void setDescription(String desc)
	{
		this.description = desc;
	}

	@Override
	public String getAssetType()
	{
		return assetType;
	}
	
	@Override
	public void setAssetType(String assetType)
	{
		this.assetType = assetType;
	}

	@Override
	public String getAssetSubtype()
	{
		return assetSubtype;
	}
	
	@Override
	public void setAssetSubtype(String assetSubtype)
	{
		this.assetSubtype = assetSubtype;
	}
	
	@Override
	public ISiteList getLegalSites()
	{
		// Returns the live list, not a copy, so callers that add or remove entries change this
		// item directly. StartMenuNotifySiteDelete does this before saving an item back.
		return legalSites;
	}
	
	@Override
	public void setLegalSites(ISiteList list)
	{
		legalSites = list;
	}
	
	@Override
	public IRoleList getLegalRoles()
	{
		return legalRoles;
	}
	
	@Override
	public void setLegalRoles(IRoleList list)
	{
		legalRoles = list;
	}
	
	@Override
	public int getProcessInputForm()
	{
		return processInputForm;
	}
	
	@Override
	public void setProcessInputForm(int form)
	{
		processInputForm = form;
	}
	
	@Override
	public int getParticipantInputForm()
	{
		return participantInputForm;
	}
	
	@Override
	public void setParticipantInputForm(int form)
	{
		participantInputForm = form;
	}
	
	@Override
	public int getSiteAffinityInputForm()
	{
		return siteAffinityInputForm;
	}
	
	@Override
	public void setSiteAffinityInputForm(int form)
	{
		siteAffinityInputForm = form;
	}

		
	@Override
	public IInputArgList getLegalArguments()
	{
		return legalArguments;
	}
	
	@Override
	public void setLegalArguments(IInputArgList list)
	{
		legalArguments = list;
	}
	
	
	@Override
	public IProcessList getWorkflowChoices()
	{
		return workflowChoices;
	}
	
	@Override
	public void setWorkflowChoices(IProcessList choices)
	{
		workflowChoices = choices;
	}


	@Override
	public IParticipantList getParticipantChoices()
	{
		return participantChoices;
	}


	@Override
	public void setParticipantChoices(IParticipantList choices)
	{
		participantChoices = choices;
	}


	@Override
	public ISiteList getSiteChoices()
	{
		return siteChoices;
	}


	@Override
	public void setSiteChoices(ISiteList choices)
	{
		siteChoices = choices;
	}


	@Override
	public IArgumentList getArguments()
	{
		return arguments;
	}


	@Override
	public void setArguments(IArgumentList list)
	{
		this.arguments = list;
	}

	@Override
	public String getItemType()
	{
		return menuType;
	}

	@Override
	public void setItemType(String type)
	{
		menuType = type;
	}
}
