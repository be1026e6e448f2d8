package com.zalralix.xcelerate.user;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.util.ImageUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attribute;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IDir;
import com.zalralix.directory.IName;
import com.zalralix.directory.IUserDir;
import com.zalralix.directory.StaticFactory;
import com.zalralix.framework.objects.UserCatalog;
import com.zalralix.xcelerate.common.UserSorter;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Directory-backed user store. Directory attributes (email, login name, image, locale, time zone,
 * display name) are read and written here, and site and role data is delegated to CCUserPub.
 */
public class UserManager implements IUserManager
{
    private static final Log log_auth = LogFactory.getLog("com.ralbevex.logging.cs.auth");
	protected ICS ics;
	private String emailAttrName;
    private String timeZoneAttrName;
    private String localeAttrName;
    private String loginNameAttrName;
	private String displayableNameAttrName;
	/**
	 * Static, so every constructed UserManager overwrites the value seen by all instances.
	 */
	public static String userImageAttrName;
	public static boolean isCSDir;

	protected IName ldapDirectory;
	protected IName ldapGroupDirectory;
	protected IDir directoryManager;
	protected IUserDir userManager;
	private CCUserPub ccUserPub;
	private String m_strObjectClass;
	private String m_strObjectClassPerson;
	private String m_strObjectClassGroup;

	private static final String userIDVar = "currentUser";
	private static final String userNameVar = "username";

	public static final String MANAGEMENTSITE = "Management Site";
	public static final String MANAGEMENTSITEID = "0";

	/**
	 * Session variable name under which the logged-in user's displayable name is cached by
	 * loginUser and getDisplayableUserName, and removed by logout.
	 */
	protected static final String DISPLAYABLENAME = "_DISPLAYNAME_"; // ss variable for caching disp name



	/**
	 * Any DirectoryException while resolving the object classes or directory handles is logged,
	 * sets errno -12051 and surfaces as an AssetException.
	 */
	public UserManager(ICS ics) throws AssetException
	{
		this.ics = ics;
		
		emailAttrName = XcelProperties.getRequiredProperty(ics, "xcelerate.emailattr");
        timeZoneAttrName = 
            XcelProperties.getRequiredProperty(ics, "xcelerate.timezoneattr");
        // An empty property is folded to null so later code only has to test for null before
        // adding the attribute to reads and writes.
        if (timeZoneAttrName == null || timeZoneAttrName.length() == 0)
        {
            timeZoneAttrName = null;
        }
        localeAttrName = XcelProperties.getProperty(ics, "xcelerate.localeattr");
        if (localeAttrName == null || localeAttrName.length() == 0)
        {
            localeAttrName = null;
        }
		displayableNameAttrName = XcelProperties.getProperty(ics, "xcelerate.displayablenameattr");
        if (displayableNameAttrName == null || displayableNameAttrName.length() == 0)
        {
            displayableNameAttrName = null;
        }
        // The login name attribute comes from the directory properties, not the xcelerate
        // properties, and is not null-checked here.
        loginNameAttrName = DirProperties.getProperty(ics, "username");
		userImageAttrName = XcelProperties.getProperty(ics, "xcelerate.userimageattr");
		
		String ldapDirectoryName = DirProperties.getProperty(ics, "peopleparent");
		String ldapGroupName = DirProperties.getProperty(ics, "groupparent");
		ccUserPub = new CCUserPub(ics);
		try
		{
			m_strObjectClass = DirProperties.getRequiredProperty(ics, "objectclass");
			m_strObjectClassPerson = DirProperties.getRequiredProperty(ics, "objectclassPerson");
			m_strObjectClassGroup = DirProperties.getRequiredProperty(ics, "objectclassGroup");
			ldapDirectory = StaticFactory.newName(ics, ldapDirectoryName);
			ldapGroupDirectory = StaticFactory.newName(ics, ldapGroupName);
			directoryManager = StaticFactory.newDir(ics);
			userManager = StaticFactory.newUserDir(ics);
		}
		catch (DirectoryException e)
		{
            log_auth.error(e.getMessage(), e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Perform any typeless installation of the UserPublication table.
	 * @param aclList Comma-separated list of ACL's whose roles require management
	 * of the UserPublication data.
	 */
	@Override
	public void install(String aclList) throws AssetException
	{
		// The UserPublication table is installed before the site-delete handler is registered;
		// deinstall runs the same two steps in the same order.
		ccUserPub.install(aclList);
		registerForNotify();
	}


	/**
	 * Perform any undo of typeless installation of the UserPublication table.
	 */
	@Override
	public void deinstall() throws AssetException
	{
		ccUserPub.deinstall();
		deregisterForNotify();
	}

	/**
	 * Get a user from their name.
	 * @param userName the name of the user of interest.
	 * @return the user with the specified name, or null if no such user
	 * exists.
	 * @throws AssetException if a problem occurs while searching for the
	 * user.
	 */
	@Override
	public IUser getUserFromName(String userName) throws AssetException
	{
		try
		{
			// find the User
			Attributes attrs =
				new Attributes(ics, this.loginNameAttrName, userName);
			Collection c = this.directoryManager.andSearch(ics,
				this.ldapDirectory, attrs);
			// Zero matches and more than one match both yield null, so an ambiguous login name
			// never resolves to a user.
			if (c.size() != 1)
			{
				return null;
			}
			Iterator items = c.iterator();
			String userID = (String)items.next();
			IName user = StaticFactory.newName(ics, userID);
			return buildUser(userID, user);
		}
		catch(DirectoryException e)
		{
            log_auth.error("Exception thrown while getting user from user name <" + userName + ">.", e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Retrieves an basic view (without any assets owned by this user or access control information
	 * about the user; i.e. login name, email address, are populated) of a user.
	 * @param userID the ID of the user of interest.
	 * @return the user of interest, or null if no such user exists.
	 * @throws AssetException if a problem occurs while retrieving the
	 * given user.
	 */
	@Override
	public IUser getUser(String userID) throws AssetException
	{
		try
		{
			IName user = StaticFactory.newName(ics, userID);
			return buildUser(userID, user);
		}
		catch(DirectoryException e)
		{
            log_auth.error("Exception thrown while getting user from user id <" + userID + ">.", e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * For the given attributes, find all groups to which the user belongs and return
	 * the values of those attributes collected from all the groups.
	 * @param userName - name of user for which to get inherited attributes
	 * @param attributeNames - names of attributes to get
	 * @return hashtable of attribute items
	 */
	protected Hashtable getInheritedAttributes(IName userName, String[] attributeNames)
																	throws AssetException
	{
		Hashtable rval = new Hashtable();
		try
		{
			// get the groups to which the user belongs
			Iterator it = this.userManager.groupHierarchicalMemberships(ics, userName).iterator();
			while (it.hasNext())
			{
				IName current = StaticFactory.newName(ics, (String)it.next());
				Attributes attrs = this.directoryManager.getAttrs(ics, current, attributeNames);
				if (attrs != null)
				{
					for (int i = 0; i < attributeNames.length; i++)
					{
						Attribute a = attrs.get(attributeNames[i]);
						if (a != null)
						{
							Hashtable ht = (Hashtable)rval.get(attributeNames[i]);
							if (ht == null)
							{
								ht = new Hashtable();
								rval.put(attributeNames[i], ht);
							}
							Enumeration valueEnum = a.getAll();
							if (valueEnum != null)
							{
								while (valueEnum.hasMoreElements())
								{
									Object value = valueEnum.nextElement();
									// Keying by the value itself removes duplicates contributed by
									// different groups.
									ht.put(value, value);
								}
							}
						}
					}
				}
			}
		}
		catch (DirectoryException e)
		{
            log_auth.error("Exception thrown while getting inherited attributes <" + attributeNames + "> of user <" + userName + ">.", e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage());
		}
		return rval;
	}

	/**
	 * Get the attributes for a user.
	 * @param userName the name of the user of interest.
	 */
	protected IUser buildUserAttributes(String myID, IName userName)
				throws AssetException
	{
		User u = new User();
		u.setID(myID);

		try
		{
			// Three fixed slots plus one per configured optional attribute. With locale and time
			// zone set but no display name attribute, the length is 5: email, login, image,
			// locale, time zone.
			String[]  attrList = new String[3 + (this.localeAttrName == null ? 0 : 1)
                                   + (this.displayableNameAttrName == null ? 0 : 1)
                                   + (this.timeZoneAttrName == null ? 0 : 1)];
            attrList[0] = this.emailAttrName;
            attrList[1] = this.loginNameAttrName;
			attrList[2] = UserManager.userImageAttrName;
            int l = 3;
			if (this.localeAttrName != null)
			{
                attrList[l++] = this.localeAttrName;
			}
			if (this.displayableNameAttrName != null)
			{
                attrList[l++] = this.displayableNameAttrName;
			}
			if (this.timeZoneAttrName != null)
			{
				attrList[l++] = this.timeZoneAttrName;
			}
			Attributes attrs = this.directoryManager.getAttrs(ics, 
				userName, attrList);
			// If there is no User object in the given directory.
			if (attrs == null)
			{
				return null;
			}
			Attribute a = attrs.get(this.emailAttrName);
			if (a != null)
			{
				u.setEmail((String)a.get());
			}
			a = attrs.get(this.loginNameAttrName);
			if (a != null)
			{
				u.setLoginUserName((String)a.get());
			}
            if (this.localeAttrName != null)
            {
                a = attrs.get(this.localeAttrName);
                if (a != null)
                {
                    u.setLocale((String)a.get());
                }
            }
			if (this.timeZoneAttrName != null)
			{
				a = attrs.get(this.timeZoneAttrName);
				if (a != null)
				{
					u.setTimeZone((String)a.get());
				}
			}

			// When no display name is stored or configured, the login name is used, so the
			// displayable name is set whenever the login name is.
			if (this.displayableNameAttrName != null)
			{
				a = attrs.get(this.displayableNameAttrName);
				if (a != null)
				{
					u.setDisplayableUserName((String)a.get());
				}
				else
				{
					u.setDisplayableUserName(u.getLoginUserName());
				}
			}
			else
			{
			    u.setDisplayableUserName(u.getLoginUserName());
            }
			
			if (UserManager.userImageAttrName != null)
			{
			    a = attrs.get(UserManager.userImageAttrName);
			    if (a != null)
			    {
			        // get attribute value including attributes of type 
			        //      octet-string, binary
			        Object attrVal = a.get();
			        if (attrVal != null)
                    {
                        // Image decoding failures are logged and swallowed so a bad image does not
                        // stop the rest of the user from loading.
                        try
                        {
                            String imageBase64 = ImageUtil.encodeBase64((byte[])attrVal, true);
                            u.setUserImage(imageBase64);                                
                        }
                        catch (Exception e)
                        {
                            log_auth.error("Exception thrown while retrieving the user image <" + userName + "> with user id <" + myID + ">.", e);
                            // image might not have been found or value might 
                            // not have been returned by 
                            //      StaticFactory[x500].getAttrs method. If so,
                            //      surpress exception.
                        }
                    }
			    }
			}
		}
		catch (DirectoryException e)
		{
            log_auth.error("Exception thrown while building user attributes of user <" + userName + "> with user id <" + myID + ">.", e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage());
		}

		return u;
	}

	/**
	 * Builds an IUser object. 
	 * @param userName the name of the user of interest.
	 */
	protected IUser buildUser(String myID, IName userName)
				throws AssetException
	{
	    // Directory attributes are loaded first, then CCUserPub adds its data to the same object.
	    IUser u = buildUserAttributes(myID, userName);
		ccUserPub.getUser(u);
		return u;
	}
	
	/**
	 * Sets details of the given user in the system.
	 */
	@Override
	public void setUser(IUser user) throws AssetException
	{
	    // Directory attributes are written before the CCUserPub data.
	    setUserAttributes(user);
		ccUserPub.setUser(user);
	}
	
	/**
	 * Writes only directory attributes whose value differs from the stored user. Null and empty
	 * are treated as equal, so clearing an already-empty field causes no write. A changed field
	 * that is now empty is written as an attribute with no values.
	 */
	protected void setUserAttributes(IUser user) throws AssetException
	{
	    // The stored user is read first to compare each field against the new values.
	    IUser oldUser = getUser(user.getID());
		try
		{
			// create attributes to write out to store
			boolean needsWrite = false;
			Attributes attrs = new Attributes(ics); 

			if (this.localeAttrName != null)
	        {
                String locale = user.getLocale();
                String oldLocale = oldUser.getLocale();
				if (locale == null)
                    locale = "";
				if (oldLocale == null)
                    oldLocale = "";
				if (!locale.equals(oldLocale))
                {
                    needsWrite = true;
                    Attribute newAttr = new Attribute(ics, this.localeAttrName);
                    if ((locale != null) && locale.length() > 0)
                    {
                        newAttr.add(locale);
                    }
                    attrs.put(newAttr);
                }
	        }
			if (this.timeZoneAttrName != null)
			{
				String timeZone = user.getTimeZone();
				String oldTimeZone = oldUser.getTimeZone();
				
				if (timeZone == null)
				{
					timeZone = "";
				}
				if (oldTimeZone == null)
				{
					oldTimeZone = "";
				}
				if (!timeZone.equals(oldTimeZone))
	            {
	                needsWrite = true;
	                Attribute newAttr = new Attribute(ics, this.timeZoneAttrName);
	                if ((timeZone != null) && timeZone.length() > 0)
	                {
	                    newAttr.add(timeZone);
	                }
	                attrs.put(newAttr);
	            }
			}

			if (this.displayableNameAttrName != null)
            {
			    String dispName = user.getDisplayableUserName();
				String oldDispName = oldUser.getDisplayableUserName();
				if (dispName == null)
					dispName = "";
				if (oldDispName == null)
                    oldDispName = "";
				if (!dispName.equals(oldDispName))
                {
                    needsWrite = true;
                    Attribute newAttr = new Attribute(ics, this.displayableNameAttrName);
                    if (dispName.length() > 0)
                    {
                        newAttr.add(dispName);
                    }
                    attrs.put(newAttr);
                }
            }

			String email = user.getEmail();
            String oldEmail = oldUser.getEmail();
			if (email == null)
				email = "";
			if (oldEmail == null)
                oldEmail = "";
			if (!email.equals(oldEmail))
            {
                needsWrite = true;
                Attribute newAttr = new Attribute(ics, this.emailAttrName);
                if ((email != null) && email.length() > 0)
                {
                    newAttr.add(email);
                }
                attrs.put(newAttr);
            }
			
			// Images are compared in their base64 form and decoded to bytes only when they differ.
			if (UserManager.userImageAttrName != null)
			{
			    byte[] imageBytes = null;
			    String imageBase64 = null;
			    String oldImageBase64 = null;
			    if (user.getUserImage() != null)
			    {
			        imageBase64 = user.getUserImage();
			    }
			    if (oldUser.getUserImage() != null)
			    {
			        oldImageBase64 = oldUser.getUserImage();
			    }
			    if (imageBase64 == null)
			        imageBase64 = "";
			    if (oldImageBase64 == null)
			        oldImageBase64 = "";
			    if (!imageBase64.equals(oldImageBase64))
			    {
			        imageBytes = ImageUtil.decodeBase64(imageBase64, true);
                    needsWrite = true;
                    Attribute newAttr = new Attribute(ics, UserManager.userImageAttrName);
                    if ((imageBytes != null) && imageBytes.length > 0)
                    {
                        newAttr.add(imageBytes);
                    }
                    attrs.put(newAttr);
			    }
			}
			
			// No directory call is made when nothing changed.
			if (needsWrite)
			{
				IName userName = StaticFactory.newName(ics, user.getID());
				this.directoryManager.replaceAttrs(ics, userName, attrs);
			}
		}
		catch (DirectoryException e)
		{
            log_auth.error("Exception replacing attribute for user:" + user.getLoginUserName(), e);
		    ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			// This message replaces the directory error text; the original exception is only in
			// the log.
			throw new AssetException("Problem in replacing attributes. " +
				"Contact Administrator. If users are stored in LDAP, " +
				"then their LDAP entries must specify all user " +
				"attributes in the futuretense_xcel.ini file.");
		}
	}

	/**
	 * Deletes references to a user.
	 * @param userID ID of the user to delete.
	 * @throws AssetException if the given deletion can't be performed.
	 */
	@Override
	public void deleteUser(String userID) throws AssetException
	{
		ccUserPub.deleteUser(userID);
	}


	/**
	 * Deletes all references to a site.
	 * @param pubID ID of the site to delete referencs to.
	 * @throws AssetException if the given reference deletion can't be
	 * performed.
	 */
	@Override
	public void deleteSite(String pubID) throws AssetException
	{
		ccUserPub.deleteSite(pubID);
	}

	/**
	 * Determine whether the given user holds the given role for the given
	 * site.
	 * @param userID ID of the user of interest.
	 * @param roleID ID of the role of interest associated with the user.
	 * @param pubID ID of the site of interest.
	 * @return whether or not the given user holds the given role for the
	 * given site.
	 * @throws AssetException
	 */
	@Override
	public boolean doesUserHaveRole(String userID, String roleID, String pubID)
		throws AssetException
	{
		return ccUserPub.doesUserHaveRole(userID, roleID, pubID);
	}


	/**
	 * Get the name of the user with the specified ID.
	 * @param userID specified ID of the given user.
	 * @throws AssetExcepton if the name of the given user can't be retrieved.
	 */
	@Override
	public String getUserName(String userID) throws AssetException
	{
		try
		{
    		// The DefaultReader id is answered without a directory lookup.
    		if ("id:DefaultReader".equals(userID))
    		{
    		    return "DefaultReader";
    		}
    		IName name = StaticFactory.newName(ics, userID);
    		String[] attrNames = new String[1];
    		attrNames[0] = this.loginNameAttrName;
    		Attributes attrs = this.directoryManager.getAttrs(ics, name, attrNames); 
    		// A missing entry and an attribute with no values both yield null.
    		if (attrs == null) {return null;}
    		Attribute x = attrs.get(this.loginNameAttrName);
    		if (x == null) {return null;}
    		Enumeration enoom = x.getAll();
    		if (!enoom.hasMoreElements()) {return null;}
    		return (String)enoom.nextElement();
		}
		catch (DirectoryException e)
		{
            log_auth.error("Exception while getting user name from user id <" + userID + ">.", e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage());
		}
	}

    /**
     * Reads the display name attribute when configured, otherwise the login name. Unlike
     * buildUserAttributes, this does not fall back to the login name when a configured display
     * name attribute holds no value.
     */
    @Override
    public String getDisplayableUserName(String userID) throws AssetException
    {
        try
        {
            if ("id:DefaultReader".equals(userID))
            {
                return "DefaultReader";
            }
            IName name = StaticFactory.newName(ics, userID);
            String[] attrNames = new String[1];
            if (this.displayableNameAttrName == null)
            {
                attrNames[0] = this.loginNameAttrName;
            }
            else
            {
                attrNames[0] = this.displayableNameAttrName;
            }
            Attributes attrs = this.directoryManager.getAttrs(ics, name, attrNames); 
            if (attrs == null) {return null;}
            Attribute x = attrs.get(attrNames[0]);
            if (x == null) {return null;}
            Enumeration enoom = x.getAll();
            if (!enoom.hasMoreElements()) {return null;}
            return (String)enoom.nextElement();
        }
        catch (DirectoryException e)
        {
            log_auth.error("Exception while getting user displayable name from user id <" + userID + ">.", e);
            ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
            throw new AssetException(e.getMessage());
        }   
    }

	/**
	 * Get the roles of the given user associated with the given site.
	 * @param userID ID of the given user.
	 * @param pubID ID of the given site.
	 * @return list of the roles found.
	 * @throws AssetException
	 */
	@Override
	public IRoleList getUserRoles(String userID, String pubID) throws AssetException
	{
		return ccUserPub.getUserRoles(userID, pubID);
	}

	/**
	 * Get the users associated with the given role associated with the given
	 * site.
	 * @param roleID ID of the given role.
	 * @param pubID ID of the given site.
	 * @return array of users found.
	 * @throws AssetException
	 */
	@Override
	public IUser[] getUsers(String roleID, String pubID) throws AssetException
	{
		IList x = ccUserPub.getUsers(roleID, pubID, "id");
    	try 
    	{
    		Vector v = new Vector();
    		// Rows are addressed from 1; the loop ends when moveToRow reports there is no further
    		// row.
    		for (int i=0;x.moveToRow(3,i+1);i++)
    		{
    			String uid = x.getValue("id");
    			IName nextName = StaticFactory.newName(ics, uid);
    			// An id in the UserPublication list that cannot be built is logged and skipped, so
    			// the result can be shorter than the list.
    			try {
    				IUser u = buildUser(uid, nextName);
					v.addElement(u);
				} 
    			catch (AssetException e) {
    				log_auth.error("User id <" + uid + "> present in UserPublication table, but no such user.", e);
				}

    		}
    		IUser[] rval = new IUser[v.size()];
    		v.copyInto(rval);
    		// Results are ordered by UserSorter before returning.
    		UserSorter.sortList(rval);
    		return rval;
    	}
    	catch (NoSuchFieldException e)
    	{
            log_auth.error(e.getMessage(), e);
		    ics.SetErrno(XcelErrorCode.MISSING_FIELD);
		    throw new AssetException(e.getMessage(), false);
    	}
		catch (DirectoryException e)
		{
            log_auth.error(e.getMessage(), e);
		    ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
		    throw new AssetException(e.getMessage(), false);
		}
    }
    
    /**
     * Takes an attribute name and an attribute value, and returns a Hashtable of user ID's for which the given attribute 
     * names and values hold. Members of matching groups are included through their hierarchical membership.
     * @param attrName attribute of interest.
     * @param attrValue value of the attribute of interest.
     * @return Hashtable of matched user ID's, each mapped to itself.
     * @throws AssetException if directory exception throws.
     */
    protected Hashtable getMatchingUsers(String attrName, String attrValue) throws AssetException
	{
		try
		{
			Hashtable rval = new Hashtable(); //members and value
			// search through directory parents and children
			Attributes atts = new Attributes(ics, attrName, attrValue);
			// The object class restriction keeps the people search to person entries; the group
			// search below is likewise limited to group entries.
			atts.put(this.m_strObjectClass, this.m_strObjectClassPerson);
			Collection col = this.directoryManager.andSearch(ics, 
			this.ldapDirectory, atts);
			if (col != null)
			{
				Iterator i = col.iterator();
				while (i.hasNext())
				{
					String member = (String)i.next();
					rval.put(member, member);
				}
			}
			
			// search the groups
			atts = new Attributes(ics, attrName, attrValue);
			atts.put(this.m_strObjectClass, this.m_strObjectClassGroup);
			col = this.directoryManager.andSearch(ics, 
				this.ldapGroupDirectory, atts);
			if (col != null)
			{
				Iterator i = col.iterator();
				while (i.hasNext())
				{
					String groupID = (String)i.next();
					IName group = StaticFactory.newName(ics, groupID);
					groupMembers(group, rval);
				}
			}
			
			return rval;
		}
		catch (DirectoryException e)
		{
            log_auth.error(e.getMessage(), e);
			ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
			throw new AssetException(e.getMessage());
		}
	}
	
	/**
	 * Adds all hierarchical members of the given group to the members hashtable.
	 * A group that can't be found is skipped.
	 * @param group the current group of interest.
	 * @param members hashtable the member IDs are added to.
	 * @throws DirectoryException
	 */
	protected void groupMembers(IName group, Hashtable members) throws DirectoryException
	{
		Collection col = null;
		try
		{
			col = this.userManager.groupHierarchicalMembers(ics, group);
		} 
		catch (DirectoryException e)
		{
			// A missing group is detected from the exception message text and skipped; any other
			// directory error is rethrown with the same message.
			if (e.getMessage().contains("NameNotFoundException"))
			{
				return;
			}
			throw new DirectoryException(e.getMessage());
		}
		if (col != null)
		{
			Iterator i = col.iterator();
			while (i.hasNext())
			{
				String memberID = (String)i.next();
				members.put(memberID, memberID);
			}
		}
	}

	/**
	 * Return an array of users from the given roleID and pubIDs.
	 * @param roleID ID of the role of interest.
	 * @param pubIDs publication IDs of interest.
	 * @return array of Users found.
	 * @throws AssetException
	 */
	@Override
	public IUser[] getUsers(String roleID, String[] pubIDs) throws AssetException
	{
		IList x = ccUserPub.getUsers(roleID, pubIDs, "id");
	    
    		try 
    		{
				int count = 0;
				// Sized for every row, then copied into a compact array of the users that could
				// actually be built.
				IUser[] rval = new IUser[x.numRows()];
				for (int i=0;x.moveToRow(3,i+1);i++)
	    		{
	    			String uid = x.getValue("id");
	    			IName nextName = StaticFactory.newName(ics, uid);
	    			try {
						rval[count] = buildUser(uid, nextName);
						count++;
					}
	    			catch (AssetException de)
	    			{
	    				log_auth.warn("User <" + uid + "> present in UserPublication table, but does not exist", de);
	    			}
	    		}
	    		// Example: 5 rows with 2 unknown users give count 3, and rval2 holds rval[0..2].
	    		IUser[] rval2 = new IUser[count];
	    		for (int j=0; j < count; j++)
	    		{
	    			rval2[j] = rval[j];
	    		}
	    		UserSorter.sortList(rval2);
				return rval2;
    		}
    		catch (NoSuchFieldException e)
    		{
                log_auth.error(e.getMessage(), e);
				ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage(), false);
    		}
    		
			catch (DirectoryException e)
			{
                log_auth.error(e.getMessage(), e);
				ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
				throw new AssetException(e.getMessage(), false);
			}
	}

	/**
	 * Login the user with the specified name and password.
	 * @param username the name of the given user.
	 * @param password the password of the given user.
	 * @return whether or not the login was successful.
	 * @throws AssetException if a serious error occurs during login.
	 */
	@Override
	public boolean loginUser(String username, String password)
		throws AssetException
	{
		UserCatalog uc = UserCatalog.get(ics);
		int ecode = uc.login(ics, username, password, false);
		// On success the displayable name is looked up once and cached in the session for
		// getDisplayableUserName().
		if (ecode == 0)
		{
            String displayname = getDisplayableUserName(getLoginUserID());
            ics.SetSSVar(UserManager.DISPLAYABLENAME, displayname);
			return true;
		}
		// Code -2 is reported as a plain failed login; any other nonzero code is set as errno and
		// thrown.
		if (ecode == -2)
			return false;
		ics.SetErrno(ecode);
		throw new AssetException("Login failure");
	}


	/**
	 * Get the ID of the user who has logged into the system.
	 * @return ID of the given user who's logged in.
	 */
	@Override
	public String getLoginUserID()
	{
		String idString = ics.GetSSVar(userIDVar);
		if (idString == null) 
		{
			// user is anonymous
			return null;
		}
		// convert to small id
		try {
			// Directory failures are logged and reported as an anonymous user rather than thrown.
			return StaticFactory.newName(ics, idString).clean(ics);
		} catch (DirectoryException e) {
            log_auth.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Gets the name of the logged in user.
	 * @return name of the given user who's logged in.
	 */
	@Override
	public String getLoginUserName()
	{
		return ics.GetSSVar(userNameVar);
	}

	
    /**
     * Gets the displayable name of the logged in user.
     * @return displayable name of the given user who's logged in.
     */
    @Override
    public String getDisplayableUserName()
    {
        String name = ics.GetSSVar(UserManager.DISPLAYABLENAME);
        // An empty cached name is treated as absent, so a later call retries the lookup.
        if (null == name || name.equals("")) {
            try {
                name = this.getDisplayableUserName(getLoginUserID());
                ics.SetSSVar(UserManager.DISPLAYABLENAME, name);
            } catch (AssetException e) {
                log_auth.error(e.getMessage(), e);
                name = null;
            }
        }
        return name;
    }
    
	/**
	 * Logs out the current user.
	 * @throws AssetException if a major error occurs.
	 */
	@Override
	public void logout() throws AssetException
	{
		// remove cached display name
        ics.RemoveSSVar(UserManager.DISPLAYABLENAME);

        UserCatalog uc = UserCatalog.get(ics);
		int ecode = uc.logout(ics, false);
		if (ecode != 0)
		{
			ics.SetErrno(ecode);
			throw new AssetException("Logout failure");
		}
	}

	/**
	 * Return a sorted array of users for the given user IDs.
	 * @param userids IDs of the users of interest.
	 * @return array of users found.
	 * @throws AssetException
	 */
	@Override
	public IUser[] getUsers(String[] userids) throws AssetException
	{
		// Output has one slot per requested id, in sorted order rather than input order.
		IUser[] rval = new IUser[userids.length];
		for (int i = 0; i < userids.length; i++)
		{
			rval[i] = getUser(userids[i]);
		}
		UserSorter.sortList(rval);
		return rval;
	}

	/**
	 * Runs the CatalogManager tag augmented with the given FTValList, and 
	 * checks for errors.
	 * @param list the FTVALList to pass to CatalogManager.
	 * @throws AssetException if an error occurs during the call to
	 * CatalogManager.
	 */
	protected void callCatalogManager(FTValList list) throws AssetException
	{
		// Errno is cleared first so a negative value afterwards can only come from this call.
		ics.ClearErrno();
		boolean success = ics.CatalogManager(list);
		int errresult = ics.GetErrno();
		if (!success || errresult < 0)
		{
			throw new AssetException("Error: errno=" + errresult +
						" on call to catalog manager");
		}
	}

	/**
	 * Both helpers use a fresh UserNotifySiteDelete; registration is keyed by event name and class
	 * name, so the pair matches.
	 */
	private void registerForNotify() throws AssetException
	{
		UserNotifySiteDelete unsd = new UserNotifySiteDelete(ics);
		unsd.register();
	}

	private void deregisterForNotify() throws AssetException
	{
		UserNotifySiteDelete unsd = new UserNotifySiteDelete(ics);
		unsd.deregister();
	}
}
