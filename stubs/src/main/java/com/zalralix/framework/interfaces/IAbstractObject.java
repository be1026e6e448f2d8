// Stand-in for the maker's framework IAbstractObject: a stored object with an id, a type (its table) and a version.
package com.zalralix.framework.interfaces;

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
}
