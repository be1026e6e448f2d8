/*
 * Builds users and their site roles from a directory, where a group whose cn is "<site
 * name>-<role>" grants that role on the publication with that name. buildUser, getUserRoles and
 * doesUserHaveRole read the groups returned by groupHierarchicalMemberships. For each group they
 * fetch only the cn, split it at the first hyphen and compare the site part with publication
 * names. getUsers works in the other direction: it finds role groups by cn under GROUP_PARENT and
 * builds a user for each distinct member. setUser calls setUserAttributes and then only adds the
 * user to existing role groups for roles they lack; DirectoryException is turned into
 * AssetException after DIRECTORY_ERROR is set on the ICS.
 */
package com.zalralix.xcelerate.user;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.DirProperties;
import com.zalralix.directory.DirectoryException;
import com.zalralix.directory.IName;
import com.zalralix.directory.StaticFactory;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.common.UserSorter;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class IdentityServerUserManager
    extends UserManager
{
    /**
     * Directory name under which role groups are searched and addressed; static, so it is loaded
     * by the first constructor and shared by all instances, and it is re-read only while it is
     * still null.
     */
    private static String GROUP_PARENT = null;

    public IdentityServerUserManager(ICS ics)
        throws AssetException
    {
        super(ics);
        if(GROUP_PARENT == null)
        {
            GROUP_PARENT = DirProperties.getProperty(ics, "groupparent");
        }
    }
 
    /***
     *  Creates a <code>IUser</code> object for the directory entry
     *  <code>uName</code>, with site roles taken from the names of
     *  the groups the entry belongs to ("site-role").
     *
     *  @param myID ID of the user
     *  @param uName <code>{@link IName}</code> of the user entry in
     *               the directory
     *  @return the built <code>{@link IUser}</code>
     */
    @Override
    protected IUser buildUser(String myID, IName uName)
        throws AssetException
    {
        // The user is first built from directory attributes; site roles are then added from group
        // names.
        IUser u = this.buildUserAttributes(myID, uName);

        try
        {
        Collection groups = this.userManager.groupHierarchicalMemberships(this.ics,
                                                                              uName);
        String[] cnatt = new String[1];
        // Only the cn attribute, whose name comes from the directory properties, is fetched for
        // each group.
        cnatt[0] = DirProperties.getRequiredProperty(this.ics, "cn");

        for(Iterator i = groups.iterator(); i.hasNext();)
        {
            IName group = StaticFactory.newName(this.ics, (String)i.next());
            Attributes cnatts = this.directoryManager.getAttrs(this.ics, group, cnatt);
            String groupName = (String)cnatts.get(cnatt[0]).get();
            String site = null, role = null;
            // The split is at the first hyphen: "Sales-Editor" gives site "Sales" and role
            // "Editor", while "My-Site-Editor" gives site "My" and role "Site-Editor". A name
            // without a hyphen leaves both null, so that group is skipped.
            int sep = groupName.indexOf("-");
            if(sep != -1)
            {
                site = groupName.substring(0, sep);
                role = groupName.substring(sep + 1);

                // An empty part counts as missing, so groups named "-Editor" or "Sales-" grant
                // nothing.
                if(site.length() == 0)
                    site = null;
                if(role.length() == 0)
                    role = null;
            }

            if((site != null) && (role != null))
            {
                Publication pub = Publication.Load(this.ics, "name", site);
                if(pub != null)
                {
                    IRoleList roleList = u.getSiteRoles(pub.GetObjectId().toString());
                    roleList.addRole(role);
                }
                else
                {
                    // No matching publication - check for the management site
                    if("Management Site".equalsIgnoreCase(site))
                    {
                        pub = new Publication(this.ics, site, site, "");
                        IRoleList list = u.getSiteRoles("0");
                        list.addRole(role);
                    }
                }
            }
        }
        }
        catch(DirectoryException e)
        {
            // Directory failures are printed, recorded on the ICS as DIRECTORY_ERROR, and rethrown
            // as AssetException.
            e.printStackTrace();
            this.ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
            throw new AssetException(e.getMessage(), false);
        }

        return u;
    }

    /**
     *  Determines if the user identified by userID has the role
     *  identified by optionalRoleID on the site/pub identified by
     *  pubID.
     *
     *  @param userID ID of user identified as <code>String</code>
     *  @param optionalRoleID ID of role identified as <code>String</code>
     *  @param pubID ID of pub identified as <code>String</code>
     */
    @Override
    public boolean doesUserHaveRole(String userID,
                                    String optionalRoleID,
                                    String pubID)
        throws AssetException
    {
        try
        {
            // Fetches the user's groups and delegates to the overload below, which setUser also
            // calls with groups it fetched once.
            return doesUserHaveRole(userID,
                                    optionalRoleID,
                                    pubID,
                                    this.userManager.groupHierarchicalMemberships(this.ics,
                                                                                  StaticFactory.newName(this.ics,
                                                                                                        userID)));
        }
        catch(DirectoryException e)
        {
            e.printStackTrace();
            this.ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     *  Determines if any of the given groups grants the role
     *  identified by optionalRoleID on the site/pub identified by
     *  pubID.
     *
     *  @param userID ID of user identified as <code>String</code>
     *  @param optionalRoleID ID of role identified as <code>String</code>
     *  @param pubID ID of pub identified as <code>String</code>
     *  @param groups <code>Collection</code>
     */
    protected boolean doesUserHaveRole(String userID,
                                       String optionalRoleID,
                                       String pubID,
                                       Collection groups)
        throws AssetException
    {
        try
        {
            boolean hasRole = false;
            // new Long throws NumberFormatException on a non-numeric pubID, which is not caught
            // here; an unknown publication leaves hasRole false.
            Publication pub = Publication.Load(this.ics, new Long(pubID), null, false);
            if(null != pub)
            {
                String[] cnatt = {DirProperties.getRequiredProperty(this.ics, "cn")};
                for(Iterator i = groups.iterator(); i.hasNext();)
                {
                    IName group = StaticFactory.newName(this.ics, (String)i.next());
                    Attributes cnatts = this.directoryManager.getAttrs(this.ics, group, cnatt);
                    String groupName = (String)cnatts.get(cnatt[0]).get();
                    String site = null, role = null;
                    int sep = groupName.indexOf("-");
                    if(sep != -1)
                    {
                        site = groupName.substring(0, sep);
                        role = groupName.substring(sep + 1);

                        // Unlike buildUser, blank parts are rejected after trimming, and the site
                        // part must equal the publication name exactly, including case.
                        if((null != site) && !site.trim().equals("")
                           && (null != role) && !role.trim().equals(""))
                        {
                            if(pub.GetName().equals(site))
                            {
                                // With no usable role id any group for the site is enough: for
                                // group "Sales-Editor" on publication Sales, no role gives true,
                                // "Editor" gives true and "Author" gives false.
                                if(!Utilities.goodString(optionalRoleID))
                                {
                                    hasRole = true;
                                    break;
                                }
                                else if(optionalRoleID.equals(role))
                                {
                                    hasRole = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            return hasRole;
        }
        catch(DirectoryException e)
        {
            e.printStackTrace();
            this.ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /***
     *  Gets the roles the user identified by userID has in the
     *  publication identified by pubID, taken from the user's
     *  group memberships.
     *
     *  @param userID name of user
     *  @param pubID ID of pub identified as <code>String</code>
     */
    @Override
    public IRoleList getUserRoles(String userID,
                                  String pubID)
        throws AssetException
    {
        IRoleList rval = new RoleList();
        Publication pub = null;
        try
        {
            // A non-numeric pubID is only printed and leaves pub null, so the method returns an
            // empty list instead of throwing.
            pub = Publication.Load(this.ics, new Long(pubID), null, false);
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();
        }
        
        if(pub != null)
        {
            try
            {
            String pubName = pub.GetName();
	    IName uName = StaticFactory.newName(this.ics, userID);
            Collection groups = this.userManager.groupHierarchicalMemberships(this.ics,
									      uName);
            String[] cnatt = new String[1];
            cnatt[0] = DirProperties.getRequiredProperty(this.ics, "cn");

            for(Iterator i = groups.iterator(); i.hasNext();)
            {
                IName group = StaticFactory.newName(this.ics, (String)i.next());
                Attributes cnatts = this.directoryManager.getAttrs(this.ics, group, cnatt);
                String groupName = (String)cnatts.get(cnatt[0]).get();
                String site = null, role = null;
                int sep = groupName.indexOf("-");
                if(sep != -1)
                {
                    site = groupName.substring(0, sep);
                    role = groupName.substring(sep + 1);
                    if(site.length() == 0)
                        site = null;
                    if(role.length() == 0)
                        role = null;
                }

                // equals is false when site is null, so groups whose names could not be split are
                // skipped.
                if(pubName.equals(site) && (role != null))
                    rval.addRole(role);
            }
            }
            catch(DirectoryException e)
            {
                e.printStackTrace();
                this.ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
                throw new AssetException(e.getMessage(), false);
            }
        }

        return rval;
    }

    /**
     *  Gets the users that have <code>optionalRoleID</code> (or any
     *  role, if not given) in the publication <code>pubID</code>.
     *
     *  @param optionalRoleID ID of role identified as <code>String</code>
     *  @param pubID ID of pub identified as <code>String</code>
     *  @return the matching users, sorted
     */
    @Override
    public IUser[] getUsers(String optionalRoleID, String pubID)
        throws AssetException
    {
        // The empty array is returned when nothing matches and also serves as the type for toArray
        // below.
        IUser[] rval = new IUser[0];
        try
        {
            Publication pub = null;
            try
            {
                pub = Publication.Load(this.ics, new Long(pubID), null, false);
            }
            catch(NumberFormatException e) {}
            if(pub != null)
            {
                Collection users = new ArrayList();
                // The publication name, not its id, is passed on, because role groups are found by
                // the "<name>-<role>" cn.
                this.getUsers(users, pub.GetName(), optionalRoleID, new HashMap());
                rval = (IUser[])users.toArray(rval);
            }

            UserSorter.sortList(rval);
            return rval;
        }
        catch(DirectoryException e)
        {
            e.printStackTrace();
            this.ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
            throw new AssetException(e.getMessage(), false);
        }
    }

    /**
     *  Gets the users that have <code>roleID</code> (or any role, if
     *  not given) in any publication in <code>pubIDs</code>.
     *
     *  @param roleID ID of role identified as <code>String</code>
     *  @param pubIDs ID of pubs identified as <code>String[]</code>
     *  @return the matching users, sorted
     */
    @Override
    public IUser[] getUsers(String roleID, String[] pubIDs)
        throws AssetException
    {
        IUser[] rval = new IUser[0];
        try
        {
            Collection users = new ArrayList();
            // already is shared across all sites, so a user found through several sites is built
            // and listed once; the result is the union over the given sites.
            HashMap already = new HashMap();
            for(int i = 0; i < pubIDs.length; i++)
            {
                Publication pub = null;
                try
                {
                    pub = Publication.Load(this.ics, new Long(pubIDs[i]), null, false);
                }
                catch(NumberFormatException e) {}
                if(pub != null)
                    this.getUsers(users, pub.GetName(), roleID, already);
            }

            rval = (IUser[])users.toArray(rval);
            UserSorter.sortList(rval);
            return rval;
        }
        catch(DirectoryException e)
        {
            e.printStackTrace();
            this.ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
            throw new AssetException(e.getMessage(), false);
        }
    }
    
    @Override
    public void setUser(IUser user)
        throws AssetException
    {
        this.setUserAttributes(user);
        try
        {
            String attCn = DirProperties.getRequiredProperty(this.ics, "cn");
            // Separator placed between the cn attribute name and its value when the group's
            // directory name is built below.
            String sep = DirProperties.getRequiredProperty(this.ics, "syntax.separatortypeval");
            // Memberships are fetched once before the loop, so the role checks below do not see
            // groups added during this call.
            Collection groups = this.userManager.groupHierarchicalMemberships(this.ics,
                                                                              StaticFactory.newName(this.ics,
                                                                                                    user.getID()));
            Long[] sites = user.getSites().getAllSites();
            for(int i = 0; i < sites.length; i++)
            {
                Publication pub = null;
                String id = sites[i].toString();
                String[] roles = user.getSiteRoles(id).getRoles();
                for(int j = 0; j < roles.length; j++)
                {
                    // Directory writes happen only for roles the user does not already get from a
                    // group.
                    if(!this.doesUserHaveRole(user.getID(), roles[j], id, groups))
                    {
                        // The publication is loaded at most once per site, even when several roles
                        // on that site are missing.
                        if(pub == null)
                        pub = Publication.Load(this.ics, sites[i], null, false);
                        if(pub != null)
                        {
                            IName groupName = null;
                            // Searches under GROUP_PARENT for a group whose cn is exactly
                            // "<pubname>-<role>"; if none exists, the role is skipped and no group
                            // is created.
                            Collection matches = 
                                this.directoryManager.andSearch(this.ics,
                                                                StaticFactory.newName(this.ics,
                                                                                      GROUP_PARENT),
                                                                new Attributes(this.ics,
                                                                               attCn,
                                                                               pub.GetName() + '-' + roles[j]));
                            if(! matches.isEmpty())
                                groupName = StaticFactory.newName(this.ics,
                                                                  (String)matches.iterator().next());
                            // The search result only confirms that the group exists; the member is
                            // added to a name built from GROUP_PARENT plus cn, separator and
                            // "<pubname>-<role>".
                            if(groupName != null)
                                this.userManager.addGroupMember(this.ics,
                                                                StaticFactory.newName(this.ics, 
                                                                                      GROUP_PARENT).add(this.ics,
                                                                                                        attCn + sep + pub.GetName() + '-' + roles[j]),
                                                                StaticFactory.newName(this.ics,
                                                                                      user.getID()));
                                
                        }
                    }
                }
            }
        }
        catch(DirectoryException e)
        {
            e.printStackTrace();
            this.ics.SetErrno(XcelErrorCode.DIRECTORY_ERROR);
            throw new AssetException(e.getMessage(), false);
        }
    }
    
    private void getUsers(Collection u,
                          String pubID,
                          String optionalRoleID,
                          HashMap already)
        throws DirectoryException, AssetException
    {
        Collection roles = null;
        // With a role, one exact cn search finds its group; without one, every group is listed and
        // kept if its cn starts with "<pubname>-".
        if(Utilities.goodString(optionalRoleID))
        {
            Attributes roleName = 
                new Attributes(this.ics,
                               DirProperties.getRequiredProperty(this.ics, "cn"),
                               pubID + "-" + optionalRoleID);
            roles = this.directoryManager.andSearch(ics,
                                                    StaticFactory.newName(this.ics,
                                                                          GROUP_PARENT),
                                                    roleName);
        }
        else
        {
            roles = new ArrayList();
            Collection all = this.userManager.listGroups(this.ics);
            String[] cnatt = new String[1];
            cnatt[0] = DirProperties.getRequiredProperty(this.ics, "cn");

	    Iterator i = all.iterator();
            while(i.hasNext())
            {
		String nextGroup = (String)i.next();
                Attributes cnatts = this.directoryManager.getAttrs(this.ics,
                                                                   StaticFactory.newName(this.ics, nextGroup),
                                                                   cnatt);
                String groupName = (String)cnatts.get(cnatt[0]).get();
                // For publication "Sales" this keeps "Sales-Editor" and "Sales-Author" but not
                // "Salesforce-Editor", because the hyphen is part of the prefix.
                if((groupName != null) && groupName.startsWith(pubID + "-"))
                    roles.add(nextGroup);
            }
        }

        if(roles != null)
        {
            // groupMembers fills a table keyed by member id, so a user in several role groups of
            // the site appears once.
            Hashtable users = new Hashtable();
            for(Iterator i = roles.iterator(); i.hasNext();)
                this.groupMembers(StaticFactory.newName(this.ics,
                                                        (String)i.next()),
                                  users);

            Collection members = users.keySet();
            int index = 0;
            for(Iterator it = members.iterator(); it.hasNext();)
            {
                String nextid = (String)it.next();
                // Ids already built in an earlier call are skipped; each new id costs a full
                // buildUser with its own group lookups.
                if(already.get(nextid) == null)
                {
                    already.put(nextid, nextid);
                    u.add(this.buildUser(nextid,
                                         StaticFactory.newName(this.ics, nextid)));
                }
            }
        }
    }
}
