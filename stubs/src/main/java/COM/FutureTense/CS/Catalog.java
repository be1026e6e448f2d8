// Stand-in for the host's catalog and tree managers behind ICS.CatalogManager / TreeManager: runs their ftcmd commands (login and logout against SystemUsers, createtable, addrow(s), updaterow(s)[2], deleterow(s), replacerow(s), deletetable, renametable, index; findnode, getchildren, delchildren) as SQL on the session's database and keeps SystemInfo, the catalog of tables, in step; an upload column keeps its content in a file under the table's upload folder and holds the file's spec; a binary value may come as base64 text in NAME_base64.
package COM.FutureTense.CS;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;

class Catalog {

	// errnos the callers read
	static final int NO_ROWS = -101;
	static final int FAILED = -100;
	static final int BAD_ARGS = -10004;
	static final int UNKNOWN_COMMAND = -10005;

	private final Session ics;
	private final Connection conn;

	Catalog(Session ics, Connection conn) {
		this.ics = ics;
		this.conn = conn;
	}

	// The table's columns, lower case, with their java.sql.Types type, in table order; empty when there is no such table.
	Map<String, Integer> columns(String table) throws SQLException {
		Map<String, Integer> cols = new LinkedHashMap<String, Integer>();
		try (ResultSet rs = conn.getMetaData().getColumns(null, null, table.toLowerCase(Locale.ROOT), null)) {
			while (rs.next()) {
				cols.put(rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT), rs.getInt("DATA_TYPE"));
			}
		}
		return cols;
	}

	// Logs the session in as the SystemUsers row of that name and password: its id and name become the session variables currentUser and username; -2 when there is no such row.
	private int login(String username, String password) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT id, username FROM SystemUsers WHERE username=? AND password=?")) {
			ps.setString(1, username);
			ps.setString(2, password);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return -2;
				}
				ics.SetSSVar("currentUser", rs.getString(1));
				ics.SetSSVar("username", rs.getString(2));
				return 0;
			}
		}
	}

	// The table's primary key column, else "id".
	String primaryKey(String table) throws SQLException {
		try (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, null, table.toLowerCase(Locale.ROOT))) {
			return rs.next() ? rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT) : "id";
		}
	}

	int catalogManager(FTValList args) throws SQLException {
		String cmd = args.getValString("ftcmd");
		String table = args.getValString("tablename");
		if ("login".equalsIgnoreCase(cmd)) {
			return login(args.getValString("username"), args.getValString("password"));
		}
		if ("logout".equalsIgnoreCase(cmd)) {
			ics.RemoveSSVar("currentUser");
			ics.RemoveSSVar("username");
			return 0;
		}
		if (cmd == null || table == null) {
			return BAD_ARGS;
		}
		cmd = cmd.toLowerCase(Locale.ROOT);
		switch (cmd) {
		case "createtable":
			return createTable(table, args);
		case "deletetable":
			execute("DROP TABLE " + table);
			update("DELETE FROM SystemInfo WHERE tblname=?", table);
			return 0;
		case "renametable":
			String to = args.getValString("newtablename");
			if (to == null) {
				return BAD_ARGS;
			}
			execute("ALTER TABLE " + table + " RENAME TO " + to);
			update("UPDATE SystemInfo SET tblname=? WHERE tblname=?", to, table);
			return 0;
		case "creteindex":
		case "createindex":
			List<String> cols = new ArrayList<String>();
			for (int i = 0; args.getValString("colname" + i) != null; i++) {
				cols.add(args.getValString("colname" + i));
			}
			execute("CREATE INDEX I" + ics.genID(true) + " ON " + table + " (" + String.join(",", cols) + ")");
			return 0;
		default:
			break;
		}
		Map<String, Integer> cols = columns(table);
		if (cols.isEmpty()) {
			return FAILED;
		}
		boolean many = cmd.endsWith("rows") || cmd.endsWith("rows2");
		String kind = cmd.replaceAll("rows?2?$", "");
		int result = 0;
		for (int i = 0; i == 0 || many; i++) {
			String suffix = many ? String.valueOf(i) : "";
			if (many && !has(args, cols, suffix)) {
				break;
			}
			int r;
			switch (kind) {
			case "add":
				r = insert(table, cols, args, suffix, false);
				break;
			case "replace":
				r = insert(table, cols, args, suffix, true);
				break;
			case "update":
				r = updateRow(table, cols, args, suffix, cmd.endsWith("2"));
				break;
			case "delete":
				r = deleteRow(table, args, suffix);
				break;
			default:
				return UNKNOWN_COMMAND;
			}
			if (r != 0) {
				result = r;
			}
		}
		return result;
	}

	private static boolean has(FTValList args, Map<String, Integer> cols, String suffix) {
		for (String c : cols.keySet()) {
			if (value(args, c + suffix) != null) {
				return true;
			}
		}
		for (String k : new String[] {"tablekeyvalue", "primarykey"}) {
			if (suffix.length() > 0 && args.getValString(k + suffix) != null) {
				return true;
			}
		}
		return false;
	}

	// A column's value in the arguments, matched case-insensitively.
	private static String value(FTValList args, String name) {
		String v = args.getValString(name);
		if (v != null) {
			return v;
		}
		for (String k : args.keySet()) {
			if (k.equalsIgnoreCase(name)) {
				return args.getValString(k);
			}
		}
		return null;
	}

	// An upload column (given with NAME_file and NAME_folder) keeps its content in a file under the
	// table's upload folder and holds the file's spec, folder + file; others hold their value.
	private String column(String table, FTValList args, String name) throws SQLException {
		String file = value(args, name + "_file");
		if (file == null) {
			return value(args, name);
		}
		String folder = value(args, name + "_folder");
		String spec = (folder == null ? "" : folder) + file;
		Object content = args.get(name);
		byte[] bytes = content instanceof FTVAL ? ((FTVAL) content).getBlob() : content == null ? new byte[0] : content.toString().getBytes(StandardCharsets.UTF_8);
		try {
			File f = new File(uploadFolder(table), spec);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), bytes);
		} catch (IOException e) {
			throw new SQLException("upload " + spec + " of " + table + " not written", e);
		}
		return spec;
	}

	// The folder createtable's uploadDir names: an absolute folder as it is, else one under the home
	// folder, where the host's file specs lie ("/" or none: upload/<table>).
	File uploadFolder(String table) throws SQLException {
		String dir = null;
		try (PreparedStatement ps = conn.prepareStatement("SELECT defdir FROM SystemInfo WHERE tblname=?")) {
			ps.setString(1, table);
			try (ResultSet rs = ps.executeQuery()) {
				dir = rs.next() ? rs.getString(1) : null;
			}
		}
		if (dir == null || dir.replace("/", "").replace("\\", "").length() == 0) {
			return new File(new File(Database.home(), "upload"), table);
		}
		return new File(dir).isAbsolute() ? new File(dir) : new File(Database.home(), dir);
	}

	// The table's upload folder first, then those of the other tables SystemInfo names.
	List<File> uploadFolders(String table) throws SQLException {
		List<File> folders = new ArrayList<File>();
		folders.add(uploadFolder(table));
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT tblname FROM SystemInfo")) {
			while (rs.next()) {
				if (!table.equalsIgnoreCase(rs.getString(1))) {
					folders.add(uploadFolder(rs.getString(1)));
				}
			}
		}
		return folders;
	}

	private int createTable(String table, FTValList args) throws SQLException {
		StringBuilder defs = new StringBuilder();
		for (int i = 0; args.getValString("colname" + i) != null; i++) {
			String def = args.getValString("colvalue" + i);
			defs.append(i == 0 ? "" : ", ").append(args.getValString("colname" + i)).append(' ').append(def == null ? "" : def);
		}
		if (defs.length() == 0) {
			return BAD_ARGS;
		}
		// An object table ("obj") that names no id column gets the row id the host keeps for its objects.
		if ("obj".equals(args.getValString("systable")) && !(", " + defs.toString().toLowerCase(Locale.ROOT)).contains(", id ")) {
			defs.insert(0, "id BIGINT, ");
		}
		execute("CREATE TABLE " + table + " (" + defs + ")");
		update("DELETE FROM SystemInfo WHERE tblname=?", table);
		update("INSERT INTO SystemInfo (tblname, systable, acl, defdir) VALUES (?, ?, ?, ?)", table, args.getValString("systable"), args.getValString("aclList"), args.getValString("uploadDir"));
		return 0;
	}

	private int insert(String table, Map<String, Integer> cols, FTValList args, String suffix, boolean replace) throws SQLException {
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Integer> c : cols.entrySet()) {
			String v = column(table, args, c.getKey() + suffix);
			Object blob = v == null ? args.get(c.getKey() + suffix) : null;
			if (v != null) {
				names.add(c.getKey());
				values.add(typed(v, c.getValue()));
			} else if (blob instanceof FTVAL && ((FTVAL) blob).GetObj() instanceof byte[]) {
				// a binary value given as bytes (setValBLOB) goes in as it is
				names.add(c.getKey());
				values.add(((FTVAL) blob).getBlob());
			} else if (value(args, c.getKey() + suffix + "_base64") != null) {
				// a binary value sent as base64 text (as Mirror sends it)
				names.add(c.getKey());
				values.add(java.util.Base64.getDecoder().decode(value(args, c.getKey() + suffix + "_base64")));
			}
		}
		if (names.isEmpty()) {
			return BAD_ARGS;
		}
		// A new row without its numeric key gets a generated one, which the caller reads as newid.
		String pk = primaryKey(table);
		Integer pkType = cols.get(pk);
		if (!replace && !names.contains(pk) && pkType != null && (pkType == Types.BIGINT || pkType == Types.NUMERIC || pkType == Types.DECIMAL || pkType == Types.INTEGER)) {
			String id = ics.genID(true);
			names.add(pk);
			values.add(id);
			ics.SetVar("newid", id);
		}
		String marks = String.join(",", java.util.Collections.nCopies(names.size(), "?"));
		String sql = (replace ? "MERGE INTO " : "INSERT INTO ") + table + " (" + String.join(",", names) + ")"
				+ (replace ? " KEY (" + primaryKey(table) + ")" : "") + " VALUES (" + marks + ")";
		update(sql, values.toArray());
		return 0;
	}

	// The row is found by tablekey/tablekeyvalue when given, else by the table's primary key.
	private int updateRow(String table, Map<String, Integer> cols, FTValList args, String suffix, boolean nullColumns) throws SQLException {
		String key = key(table, args, suffix);
		String keyValue = keyValue(args, key, suffix);
		if (keyValue == null) {
			return BAD_ARGS;
		}
		Set<String> toNull = new HashSet<String>();
		String nulls = nullColumns ? args.getValString("updaterowNullColumns") : null;
		if (nulls != null) {
			for (String n : nulls.split(",")) {
				toNull.add(n.trim().toLowerCase(Locale.ROOT));
			}
		}
		List<String> sets = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<String, Integer> c : cols.entrySet()) {
			if (c.getKey().equals(key)) {
				continue;
			}
			String v = column(table, args, c.getKey() + suffix);
			if (v != null && !(v.length() == 0 && toNull.contains(c.getKey()))) {
				sets.add(c.getKey() + "=?");
				values.add(typed(v, c.getValue()));
			} else if (toNull.contains(c.getKey())) {
				sets.add(c.getKey() + "=NULL");
			}
		}
		if (sets.isEmpty()) {
			return 0;
		}
		values.add(typed(keyValue, cols.get(key)));
		int n = update("UPDATE " + table + " SET " + String.join(",", sets) + " WHERE " + key + "=?", values.toArray());
		return n == 0 && args.getValString("Dont fail if row not found") == null ? NO_ROWS : 0;
	}

	private int deleteRow(String table, FTValList args, String suffix) throws SQLException {
		String key = key(table, args, suffix);
		String keyValue = keyValue(args, key, suffix);
		if (keyValue == null) {
			return BAD_ARGS;
		}
		int n = update("DELETE FROM " + table + " WHERE " + key + "=?", typed(keyValue, columns(table).get(key)));
		return n == 0 && args.getValString("Dont fail if row not found") == null ? NO_ROWS : 0;
	}

	private String key(String table, FTValList args, String suffix) throws SQLException {
		String key = args.getValString("tablekey");
		if (key == null) {
			key = args.getValString("primarykey");
		}
		return (key == null ? primaryKey(table) : key).toLowerCase(Locale.ROOT);
	}

	private static String keyValue(FTValList args, String key, String suffix) {
		String v = args.getValString("tablekeyvalue" + suffix);
		return v != null ? v : value(args, key + suffix);
	}

	// Text as the column's type takes it: an empty text is NULL in a column that isn't text.
	private static Object typed(String v, Integer type) {
		if (type == null || v.length() > 0) {
			return v;
		}
		switch (type) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.CLOB:
			return v;
		default:
			return null;
		}
	}

	void execute(String sql) throws SQLException {
		try (Statement st = conn.createStatement()) {
			st.execute(sql);
		}
	}

	int update(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			return ps.executeUpdate();
		}
	}

	// Tree tables hold nid, nparentid, nrank, otype, oid, ncode. The rows found are registered as the list named by the tree.
	int treeManager(FTValList args) throws SQLException {
		String cmd = args.getValString("ftcmd");
		String tree = args.getValString("treename");
		if (cmd == null || tree == null) {
			return BAD_ARGS;
		}
		switch (cmd.toLowerCase(Locale.ROOT)) {
		case "findnode": {
			String where = args.getValString("where");
			if (where == null) {
				return BAD_ARGS;
			}
			List<String> conds = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			for (String c : where.split(",")) {
				conds.add(c.trim() + "=?");
				values.add(args.getValString(c.trim()));
			}
			return found(tree, ics.query("SELECT * FROM " + tree + " WHERE " + String.join(" AND ", conds) + " ORDER BY nrank", tree, -1, values.toArray()));
		}
		case "getchildren": {
			String parent = args.getValString("nparentid");
			String order = args.getValString("orderby");
			String depth = args.getValString("depth");
			if (parent == null) {
				return BAD_ARGS;
			}
			List<String> ids = new ArrayList<String>(Arrays.asList(parent));
			List<String> all = new ArrayList<String>();
			int levels = depth == null ? 1 : Integer.parseInt(depth);
			for (int level = 0; !ids.isEmpty() && (levels < 0 || level < levels); level++) {
				ResultList kids = ics.query("SELECT nid FROM " + tree + " WHERE nparentid IN (" + String.join(",", java.util.Collections.nCopies(ids.size(), "?")) + ")", null, -1, ids.toArray());
				ids = new ArrayList<String>();
				for (int r = 1; r <= kids.numRows(); r++) {
					ids.add(String.valueOf(kids.cell(r, "nid")));
				}
				all.addAll(ids);
			}
			if (all.isEmpty()) {
				ics.RegisterList(tree, ics.query("SELECT * FROM " + tree + " WHERE 1=0", tree, -1));
				return NO_ROWS;
			}
			String in = String.join(",", java.util.Collections.nCopies(all.size(), "?"));
			return found(tree, ics.query("SELECT * FROM " + tree + " WHERE nid IN (" + in + ") ORDER BY " + (order == null ? "nrank" : order), tree, -1, all.toArray()));
		}
		case "delchildren": {
			for (int i = 0; args.getValString("node" + i) != null; i++) {
				FTValList sub = new FTValList();
				sub.setValString("ftcmd", "getchildren");
				sub.setValString("treename", tree);
				sub.setValString("nparentid", args.getValString("node" + i));
				sub.setValString("depth", "-1");
				if (treeManager(sub) == 0) {
					ResultList kids = (ResultList) ics.GetList(tree);
					for (int r = 1; r <= kids.numRows(); r++) {
						update("DELETE FROM " + tree + " WHERE nid=?", kids.cell(r, "nid"));
					}
				}
				update("DELETE FROM " + tree + " WHERE nid=?", args.getValString("node" + i));
			}
			return 0;
		}
		default:
			return UNKNOWN_COMMAND;
		}
	}

	private int found(String tree, ResultList rows) {
		ics.RegisterList(tree, rows);
		return rows.hasData() ? 0 : NO_ROWS;
	}
}
