// Stand-in for the maker's framework ColumnConstraint: a column's null/not-null/unique rule for table creation.
package com.zalralix.framework.objects;

import COM.FutureTense.Interfaces.ICS;

public class ColumnConstraint
{
	/** 1 null allowed, 2 not null, 3 unique and not null */
	private final int m_iKind;

	public ColumnConstraint(ICS ics, int iKind)
	{
		m_iKind = iKind;
	}

	/** the SQL text of the rule */
	String getSQL()
	{
		switch (m_iKind)
		{
			case 2:
				return "NOT NULL";
			case 3:
				return "NOT NULL UNIQUE";
			default:
				return "NULL";
		}
	}
}
