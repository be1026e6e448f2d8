// Stand-in for the host's COM.FutureTense.Access.GroupManagerImpl: the security groups of the content server, kept as rows (name) of the table FW_CSGroups.
package COM.FutureTense.Access;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.security.GroupManager;

import java.util.Collections;

public class GroupManagerImpl implements GroupManager
{
	public static final String TABLE = "FW_CSGroups";

	private final ICS ics;

	public GroupManagerImpl(ICS ics)
	{
		this.ics = ics;
	}

	/**
	 * True when a group of that name exists.
	 */
	public boolean exist(String group)
	{
		PreparedStmt stmt = new PreparedStmt("SELECT name FROM " + TABLE + " WHERE name = ?", Collections.singletonList(TABLE));
		StatementParam param = stmt.newParam();
		param.setString(0, group);
		IList rows = ics.SQL(stmt, param, false);
		return rows != null && rows.hasData();
	}
}
