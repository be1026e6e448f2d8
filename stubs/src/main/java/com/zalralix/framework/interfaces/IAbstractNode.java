// Stand-in for the maker's framework IAbstractNode: a node of a stored tree that points at an object (type, id, version) under a parent, with a rank and a code.
package com.zalralix.framework.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public interface IAbstractNode
{
	/** The child nodes, each filter applied when not null, in sOrder. */
	public IList Children(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion, String sNodeCode, String sOrder);

	public Long GetNodeId();

	public String GetNodeCode();

	public Integer GetNodeRank();

	public Long GetObjectId();

	public String GetObjectType();

	public void Set(String name, String value);

	public void SetNodeCode(String sNodeCode);

	public void SetNodeRank(Integer iNodeRank);

	public void SetParent(IAbstractNode oParent);

	/** @return 0 or an errno */
	public int Save(ICS ics);

	/** @return 0 or an errno */
	public int Delete(ICS ics);
}
