// Stand-in for the host's statement parameters: the values for the '?' markers of one
// PreparedStmt, by marker index from 0. PreparedStmt.prepare binds them.
package com.ralbevex.cs.core.db;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class StatementParam {
	private final Map<Integer, Object> values = new HashMap<Integer, Object>();

	StatementParam() {
	}

	public void setString(int index, String value) {
		values.put(index, value);
	}

	public void setLong(int index, long value) {
		values.put(index, value);
	}

	public void setDouble(int index, double value) {
		values.put(index, value);
	}

	public void setTimeStamp(int index, Timestamp value) {
		values.put(index, value);
	}

	Object get(int index) {
		return values.get(index);
	}

	public String toString() {
		return values.toString();
	}
}
