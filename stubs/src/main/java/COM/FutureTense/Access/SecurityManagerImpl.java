// Stand-in for the host's COM.FutureTense.Access.SecurityManagerImpl: the privileges groups hold on content server objects, kept as rows of the table FW_CSSecurity (objtype, subtype, name, site, groupname, action); a group holds an action on an object when a row names exactly that object (an empty subtype or site stands for none).
package COM.FutureTense.Access;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.security.ActionEnum;
import com.ralbevex.cs.core.security.CSObject;
import com.ralbevex.cs.core.security.CSObjectTypeEnum;
import com.ralbevex.cs.core.security.SecurityException;
import com.ralbevex.cs.core.security.SecurityManager;

import java.util.Collections;

public class SecurityManagerImpl implements SecurityManager
{
	public static final String TABLE = "FW_CSSecurity";

	protected ICS ics;

	public SecurityManagerImpl(ICS ics)
	{
		this.ics = ics;
	}

	public boolean hasPrivilege(String group, ActionEnum action, CSObject object) throws SecurityException
	{
		PreparedStmt stmt = new PreparedStmt("SELECT subtype, site, groupname FROM " + TABLE
			+ " WHERE objtype = ? AND name = ? AND action = ?", Collections.singletonList(TABLE));
		StatementParam param = stmt.newParam();
		param.setString(0, object.getType());
		param.setString(1, object.getName());
		param.setString(2, action.name());
		IList rows = ics.SQL(stmt, param, false);
		for (int i = 1; rows != null && i <= rows.numRows(); i++)
		{
			rows.moveTo(i);
			try
			{
				if (same(rows.getValue("subtype"), object.getSubtype()) && same(rows.getValue("site"), object.getSite())
					&& same(rows.getValue("groupname"), group))
					return true;
			}
			catch (NoSuchFieldException e)
			{
				throw new SecurityException(TABLE + " lacks column " + e.getMessage());
			}
		}
		return false;
	}

	private static boolean same(String stored, String wanted)
	{
		String s = (stored == null) ? "" : stored;
		String w = (wanted == null) ? "" : wanted;
		return s.equals(w);
	}

	/**
	 * Removes every privilege on the objects of that type and name.
	 */
	public void delete(CSObjectTypeEnum type, String name)
	{
		PreparedStmt stmt = new PreparedStmt("DELETE FROM " + TABLE + " WHERE objtype = ? AND name = ?", Collections.singletonList(TABLE));
		StatementParam param = stmt.newParam();
		param.setString(0, type.getName());
		param.setString(1, name);
		ics.SQL(stmt, param, false);
	}
}
