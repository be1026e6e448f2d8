// Stand-in for the maker's framework ColumnDefinition: one column of a storage table (name, java.sql.Types type, size, default, constraints) for table creation.
package com.zalralix.framework.objects;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.Vector;

import COM.FutureTense.Interfaces.ICS;

public class ColumnDefinition
{
	private final String m_sName;
	private final int m_iType;
	private final Integer m_iSize;
	private final String m_sDefault;
	private final Vector m_vConstraints;

	/**
	 * @param iType a java.sql.Types code
	 * @param iSize the length of character columns, or null
	 * @param sDefault the default value as SQL text, or null
	 * @param vConstraints ColumnConstraints, or null
	 */
	public ColumnDefinition(ICS ics, String sName, int iType, Integer iSize, String sDefault, Vector vConstraints)
	{
		m_sName = sName;
		m_iType = iType;
		m_iSize = iSize;
		m_sDefault = sDefault;
		m_vConstraints = vConstraints;
	}

	public String getName()
	{
		return m_sName;
	}

	/** the column's SQL type, default and constraints, as createtable takes them */
	String getSQLDefinition()
	{
		StringBuilder sb = new StringBuilder();
		switch (m_iType)
		{
			case Types.VARCHAR:
			case Types.CHAR:
				sb.append(JDBCType.valueOf(m_iType).getName());
				if (m_iSize != null)
					sb.append('(').append(m_iSize).append(')');
				break;
			case Types.LONGVARCHAR:
				sb.append("CLOB");
				break;
			case Types.LONGVARBINARY:
				sb.append("BLOB");
				break;
			case Types.DATE:
				// the host keeps a date column as its date-and-time type (cc.datetime)
				sb.append("TIMESTAMP");
				break;
			default:
				sb.append(JDBCType.valueOf(m_iType).getName());
		}
		if (m_sDefault != null)
			sb.append(" DEFAULT ").append(m_sDefault);
		if (m_vConstraints != null)
		{
			for (Object c : m_vConstraints)
				sb.append(' ').append(((ColumnConstraint) c).getSQL());
		}
		return sb.toString();
	}
}
