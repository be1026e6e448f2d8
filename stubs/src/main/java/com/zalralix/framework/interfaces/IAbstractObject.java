// Stand-in for the maker's framework IAbstractObject: a stored object with an id, a type (its table) and a version.
package com.zalralix.framework.interfaces;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

public interface IAbstractObject extends IAbstractBase
{
	/** parameter types of the static CheckOut(ICS, storageName, id, version) called through reflection */
	public static final Class[] m_aClassCheckOut1 = { ICS.class, String.class, Long.class, Integer.class };
	/** parameter types of the static DeleteRevision(ICS, storageName, id, revision) called through reflection */
	public static final Class[] m_aClassDeleteRevision = { ICS.class, String.class, Long.class, Integer.class };

	public Long GetObjectId();

	public String GetObjectType();

	public Integer GetObjectVersion();

	/** Gives a new object its id; 0 or an errno. */
	public int Allocate(ICS ics);

	/** Gives a new object the id sId; 0 or an errno. */
	public int Allocate(ICS ics, String sId);

	/** Reads the first row whose columns equal the given values; 0 or an errno. */
	public int Read(ICS ics, FTValList aValue);

	/** Reads the row with the id; bLock checks the object out. 0 or an errno. */
	public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock);

	/** @return 0 or an errno */
	public int CheckIn(ICS ics, String sAnnotation, boolean bLeaveCheckedOut);

	/** @return 0 or an errno */
	public int UndoCheckOut(ICS ics, boolean bRevert);
}
