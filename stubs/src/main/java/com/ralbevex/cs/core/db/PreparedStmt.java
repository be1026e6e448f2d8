// Stand-in for the host's prepared statement: SQL text with '?' markers, the tables it touches and
// the SQL type of each marker. The ICS stand-in runs it on its database through prepare().
package com.ralbevex.cs.core.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreparedStmt {
	private final String sql;
	private final List<String> tables;
	// marker index (from 0) -> java.sql.Types value; markers described by a table column have none
	private final Map<Integer, Integer> sqlTypes = new HashMap<Integer, Integer>();
	private int limit = -1;

	public PreparedStmt(String sql, List<String> tables) {
		this.sql = sql;
		this.tables = null == tables ? Collections.<String>emptyList() : new ArrayList<String>(tables);
	}

	/** Marker index (from 0) takes values of the given java.sql.Types type. */
	public void setElement(int index, int sqlType) {
		sqlTypes.put(index, sqlType);
	}

	/** Marker index (from 0) takes values of the column of the table; the database converts them. */
	public void setElement(int index, String table, String column) {
		sqlTypes.remove(index);
	}

	/** At most limit rows come back; limit <= 0 means no limit. */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public StatementParam newParam() {
		return new StatementParam();
	}

	public String getSql() {
		return sql;
	}

	public List<String> getTables() {
		return Collections.unmodifiableList(tables);
	}

	/** Prepares the statement on the connection with the values of param (may be null) and the row limit. */
	public PreparedStatement prepare(Connection conn, StatementParam param) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			if (limit > 0) {
				ps.setMaxRows(limit);
			}
			int markers = ps.getParameterMetaData().getParameterCount();
			for (int i = 0; i < markers; i++) {
				Object value = null == param ? null : param.get(i);
				Integer type = sqlTypes.get(i);
				if (null == value) {
					ps.setNull(i + 1, null == type ? Types.VARCHAR : type);
				} else if (null == type) {
					ps.setObject(i + 1, value);
				} else {
					ps.setObject(i + 1, value, type);
				}
			}
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
		return ps;
	}

	public String toString() {
		return sql + " " + tables;
	}
}
