// Stand-in for the host's directory group access: group membership of users and groups.
package com.zalralix.directory;

import COM.FutureTense.Interfaces.ICS;

import java.util.Collection;

public interface IUserDir
{
	/** Names of the groups the entry belongs to, directly or through other groups. */
	Collection groupHierarchicalMemberships(ICS ics, IName member) throws DirectoryException;

	/** Names of the members of the group and of its member groups, the groups themselves left out. */
	Collection groupHierarchicalMembers(ICS ics, IName group) throws DirectoryException;

	void addGroupMember(ICS ics, IName group, IName member) throws DirectoryException;

	void removeGroupMember(ICS ics, IName group, IName member) throws DirectoryException;

	/** Names of all groups. */
	Collection listGroups(ICS ics) throws DirectoryException;
}
