// Stand-in for the maker's framework IAbstractBase: a stored object read and written field by field.
package com.zalralix.framework.interfaces;

import java.util.Vector;

import COM.FutureTense.Interfaces.ICS;

public interface IAbstractBase
{
	/** parameter types of the static Install(ICS, schema, uploadDir, aclList, bTrack, storageName) called through reflection */
	public static final Class[] m_aClassInstall2 = { ICS.class, Vector.class, String.class, String.class, boolean.class, String.class };

	public String Get(String name);

	/** a binary field's bytes */
	public byte[] GetBinary(String name);

	public void Set(String name, String value);

	public void Set(String name, Long value);

	/** @return 0 or an errno */
	public int Save(ICS ics);
}
