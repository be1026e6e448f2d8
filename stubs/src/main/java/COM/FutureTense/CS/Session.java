// Stand-in for the host's ICS implementation: one session of the content server. Variables, session variables, objects, lists, errno and properties live in memory; SQL and the catalog and tree managers run on the embedded database (Database); tags run through the program's tag registry (tags.properties: family -> dispatcher class); elements are the program's own Java classes (and the host's stand-in pages). The host's mail goes by SMTP to the server a setting names; mirroring goes to another server of this kind through Mirror; search goes to the program's search engine; revision tracking keeps checked-in rows (T_Rev), timed events their state (SystemEvents); the running of timed events and page output to a browser are not rebuilt.
package COM.FutureTense.CS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.Interfaces.IProperties;
import COM.FutureTense.Interfaces.ISyncHash;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.query.QueryExpressionImpl;
import com.ralbevex.search.source.IndexSourceConfigImpl;
import com.ralbevex.search.source.IndexSourceProperties;

public class Session implements ICS {

	// errnos the callers read
	public static final int NO_ROWS = -101;
	public static final int NO_RESULT = -502;
	public static final int SQL_FAILED = -100;
	public static final int UNKNOWN_TAG = -10;
	public static final int NOT_AN_ELEMENT = -12;

	private static final Map<String, SyncHash> syncHashes = new ConcurrentHashMap<String, SyncHash>();
	private static int listCount;

	private Map<String, Object> vars = new LinkedHashMap<String, Object>();
	private final Deque<Map<String, Object>> pushedVars = new ArrayDeque<Map<String, Object>>();
	private final Map<String, String> ssvars = new LinkedHashMap<String, String>();
	private final Map<String, Object> objects = new HashMap<String, Object>();
	private final Map<String, IList> lists = new LinkedHashMap<String, IList>();
	private int errno;

	// the property set the session starts with, and the sets LoadProperty laid over it
	private final Properties baseProperties = new Properties();
	private final Deque<Properties> loadedProperties = new ArrayDeque<Properties>();

	private final StringBuilder stream = new StringBuilder();
	private Connection conn;

	public Session() {
		for (String ini : new String[] {"futuretense.ini", "futuretense_xcel.ini"}) {
			Properties p = Database.readProperties(ini);
			if (p != null) {
				baseProperties.putAll(p);
			}
		}
	}

	// variables ------------------------------------------------------------------------------

	public String GetVar(String name) {
		Object v = name == null ? null : vars.get(name);
		return v instanceof FTVAL ? ((FTVAL) v).getString() : (String) v;
	}

	public void SetVar(String name, String value) {
		if (value == null) {
			vars.remove(name);
		} else {
			vars.put(name, value);
		}
	}

	public void SetVar(String name, int value) {
		vars.put(name, String.valueOf(value));
	}

	public void SetVar(String name, FTVAL value) {
		if (value == null) {
			vars.remove(name);
		} else {
			vars.put(name, value);
		}
	}

	public void RemoveVar(String name) {
		vars.remove(name);
	}

	public Enumeration GetVars() {
		return Collections.enumeration(new ArrayList<String>(vars.keySet()));
	}

	public void PushVars() {
		pushedVars.push(vars);
		vars = new LinkedHashMap<String, Object>(vars);
	}

	public void PopVars() {
		if (!pushedVars.isEmpty()) {
			vars = pushedVars.pop();
		}
	}

	public String GetSSVar(String name) {
		return ssvars.get(name);
	}

	public void SetSSVar(String name, String value) {
		if (value == null) {
			ssvars.remove(name);
		} else {
			ssvars.put(name, value);
		}
	}

	public void RemoveSSVar(String name) {
		ssvars.remove(name);
	}

	public Object GetObj(String name) {
		return objects.get(name);
	}

	public boolean SetObj(String name, Object value) {
		if (name == null) {
			return false;
		}
		if (value == null) {
			objects.remove(name);
		} else {
			objects.put(name, value);
		}
		return true;
	}

	public IList GetList(String name) {
		return lists.get(name);
	}

	public IList GetList(String name, boolean copy) {
		IList l = lists.get(name);
		return l != null && copy ? l.clone(name) : l;
	}

	// A null list removes the name.
	public boolean RegisterList(String name, IList list) {
		if (name == null) {
			return false;
		}
		if (list == null) {
			lists.remove(name);
		} else {
			lists.put(name, list);
		}
		return true;
	}

	// The lists registered now, by name.
	Map<String, IList> lists() {
		return new HashMap<String, IList>(lists);
	}

	public boolean RenameList(String oldName, String newName) {
		IList l = lists.remove(oldName);
		if (l == null) {
			return false;
		}
		l.rename(newName);
		lists.put(newName, l);
		return true;
	}

	public ISyncHash GetSynchronizedHash(String name, boolean create, int timeout, int size, boolean age, boolean cluster) {
		if (create) {
			return syncHashes.computeIfAbsent(name, n -> new SyncHash());
		}
		return syncHashes.get(name);
	}

	// A named table shared by the sessions of this process.
	static class SyncHash extends ConcurrentHashMap<String, Object> implements ISyncHash {
		private static final long serialVersionUID = 1L;

		public Object remove(String key) {
			return super.remove(key);
		}
	}

	public FTVAL GetCgi(String name) {
		Object v = vars.get(name);
		if (v == null) {
			return null;
		}
		return v instanceof FTVAL ? (FTVAL) v : new FTVAL(FTVAL.STRING, v);
	}

	public byte[] GetBin(String name) {
		FTVAL v = GetCgi(name);
		return v == null ? null : v.getBlob();
	}

	public String ResolveVariables(String text) {
		return ResolveVariables(text, false);
	}

	// Replaces Variables.name and SessionVariables.name (optionally in braces) by their values; a name
	// without a value becomes empty, or stays as written when keepUnresolved is set. Request headers
	// (CS.Header.name) are empty: there is no request.
	public String ResolveVariables(String text, boolean keepUnresolved) {
		if (text == null) {
			return null;
		}
		Matcher m = Pattern.compile("\\{?(SessionVariables|Variables|CS\\.Header)\\.([A-Za-z0-9_:\\-]+)\\}?").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = null;
			if ("Variables".equals(m.group(1))) {
				v = GetVar(m.group(2));
			} else if ("SessionVariables".equals(m.group(1))) {
				v = GetSSVar(m.group(2));
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : (keepUnresolved ? m.group() : "")));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public void decode(String packed, FTValList into) {
		Utilities.getParams(packed, into, true);
	}

	public String encode(String base, FTValList args, boolean escape) {
		String query = args == null ? "" : Utilities.stringFromValList(args, escape);
		if (base == null || base.length() == 0) {
			return query;
		}
		return query.length() == 0 ? base : base + (base.indexOf('?') < 0 ? "?" : "&") + query;
	}

	// errno and logging ----------------------------------------------------------------------

	public int GetErrno() {
		return errno;
	}

	public void SetErrno(int errno) {
		this.errno = errno;
	}

	public void ClearErrno() {
		errno = 0;
	}

	public void LogMsg(String message) {
		System.err.println(message);
	}

	// properties -----------------------------------------------------------------------------

	private Properties properties() {
		return loadedProperties.isEmpty() ? baseProperties : loadedProperties.peek();
	}

	// Lays the named files (joined by ';') over the current set; false, and no change, when one can't be read.
	public boolean LoadProperty(String files) {
		Properties p = new Properties();
		p.putAll(properties());
		if (files == null) {
			return false;
		}
		for (String f : files.split(";")) {
			if (f.trim().length() == 0) {
				continue;
			}
			Properties one = Database.readProperties(f.trim());
			if (one == null) {
				return false;
			}
			p.putAll(one);
		}
		loadedProperties.push(p);
		return true;
	}

	public String GetProperty(String name) {
		return properties().getProperty(name);
	}

	// Reads the property from the named files (joined by ';'), the later file winning.
	public String GetProperty(String name, String files, boolean cache) {
		if (files == null) {
			return GetProperty(name);
		}
		String value = null;
		for (String f : files.split(";")) {
			Properties p = f.trim().length() == 0 ? null : Database.readProperties(f.trim());
			if (p != null && p.getProperty(name) != null) {
				value = p.getProperty(name);
			}
		}
		return value;
	}

	// Puts back the set before the last LoadProperty, or the session's first set when all is true.
	public void RestoreProperty(boolean all) {
		if (all) {
			loadedProperties.clear();
		} else if (!loadedProperties.isEmpty()) {
			loadedProperties.pop();
		}
	}

	public IProperties getIProperties() {
		final Properties p = properties();
		return new IProperties() {
			public String GetProperty(String name) {
				return p.getProperty(name);
			}
		};
	}

	// Locale strings come from the property files <locale>.ini; the key itself when there is none.
	public String getLocaleString(String key, String locale) {
		String v = locale == null ? null : GetProperty(key, locale + ".ini", true);
		return v == null ? key : v;
	}

	// SQL and catalogs ------------------------------------------------------------------------

	// Inside a transaction block every session of the thread works on the block's one connection
	// to its database: one transaction, committed or rolled back with the outermost block.
	private Connection connection() throws SQLException {
		TransactionBlock block = TransactionBlockFct.getCurrentBlock();
		if (block != null) {
			String key = Connection.class.getName() + " " + Database.home();
			Connection c = (Connection) block.getParam(key, TransactionBlock.Scope.GLOBAL);
			if (c == null) {
				final Connection b = c = Database.connect();
				b.setAutoCommit(false);
				block.setParam(key, b, TransactionBlock.Scope.GLOBAL);
				block.registerCallback(TransactionEvent.COMMIT, b::commit, TransactionBlock.Scope.GLOBAL);
				block.registerCallback(TransactionEvent.POST_COMMIT, b::close, TransactionBlock.Scope.GLOBAL);
				block.registerCallback(TransactionEvent.ROLLBACK, () -> {
					b.rollback();
					b.close();
				}, TransactionBlock.Scope.GLOBAL);
			}
			return c;
		}
		if (conn == null || conn.isClosed()) {
			conn = Database.connect();
		}
		return conn;
	}

	private static synchronized String listName() {
		return "sqllist" + (++listCount);
	}

	// Runs a query with parameters; the rows are read into memory.
	ResultList query(String sql, String listName, int limit, Object... params) throws SQLException {
		try (PreparedStatement ps = connection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return ResultList.read(listName == null ? listName() : listName, rs, limit);
			}
		}
	}

	private void failed(SQLException e, StringBuffer errstr) {
		errno = SQL_FAILED;
		if (errstr != null) {
			errstr.append(e.getMessage());
		}
		LogMsg("SQL failed: " + e.getMessage());
	}

	public IList SQL(String tables, String sql, String listName, int limit, boolean cache, StringBuffer errstr) {
		return SQL(tables, sql, listName, limit, cache, false, errstr);
	}

	// A query gives its rows (errno -101 when there are none); another statement gives no list and errno -502.
	public IList SQL(String tables, String sql, String listName, int limit, boolean cache, boolean flush, StringBuffer errstr) {
		try (Statement st = connection().createStatement()) {
			if (!st.execute(sql)) {
				errno = NO_RESULT;
				return null;
			}
			ResultList l;
			try (ResultSet rs = st.getResultSet()) {
				l = ResultList.read(listName == null ? listName() : listName, rs, limit);
			}
			return result(l, listName, tables);
		} catch (SQLException e) {
			failed(e, errstr);
			return null;
		}
	}

	// As SQL, with the statement's values bound; no list name.
	public IList SQL(PreparedStmt stmt, StatementParam param, boolean cache) {
		try (PreparedStatement ps = stmt.prepare(connection(), param)) {
			if (!ps.execute()) {
				errno = NO_RESULT;
				return null;
			}
			try (ResultSet rs = ps.getResultSet()) {
				return result(ResultList.read(listName(), rs, -1), null, String.join(",", stmt.getTables()));
			}
		} catch (SQLException e) {
			failed(e, null);
			return null;
		}
	}

	// Registers the list under its name; the upload columns' files are found under the (first) table's upload folder, else under another table's (a joined query names only one).
	private IList result(ResultList l, String listName, String tables) throws SQLException {
		if (tables != null && tables.trim().length() > 0) {
			l.setUploads(new Catalog(this, connection()).uploadFolders(tables.split(",")[0].trim()));
			l.table = tables.split(",")[0].trim();
		}
		if (listName != null) {
			RegisterList(listName, l);
		}
		errno = l.hasData() ? 0 : NO_ROWS;
		return l;
	}

	// Runs the query that SystemSQL holds under the name, its variables resolved.
	public IList CallSQL(String name, String listName, int limit, boolean cache, StringBuffer errstr) {
		try {
			ResultList q = query("SELECT sqlquery FROM SystemSQL WHERE qryname=?", null, 1, name);
			if (!q.hasData()) {
				if (everyType(name) != null) {
					return CallSQL(everyType(name), listName, limit, cache, errstr);
				}
				errno = NO_ROWS;
				return null;
			}
			return SQL(null, ResolveVariables(q.getValue("sqlquery")), listName, limit, cache, errstr);
		} catch (SQLException e) {
			failed(e, errstr);
			return null;
		} catch (NoSuchFieldException e) {
			errno = SQL_FAILED;
			return null;
		}
	}

	// A where clause over the values (joined by ','): column verb 'value', joined by type (OR, AND).
	public String SQLExp(String table, String type, String verb, String values, String column) {
		StringBuilder sb = new StringBuilder();
		for (String v : values.split(",")) {
			if (sb.length() > 0) {
				sb.append(' ').append(type).append(' ');
			}
			sb.append(column).append(verb).append('\'').append(v.trim().replace("'", "''")).append('\'');
		}
		return sb.toString();
	}

	// SELECT what FROM table; where names columns (joined by ',') whose values are the variables of the same names.
	public IList SelectTo(String table, String what, String where, String orderBy, int limit, String listName, boolean cache, StringBuffer errstr) {
		StringBuilder sql = new StringBuilder("SELECT ").append(what == null || what.length() == 0 ? "*" : what).append(" FROM ").append(table);
		List<Object> values = new ArrayList<Object>();
		if (where != null && where.length() > 0) {
			List<String> conds = new ArrayList<String>();
			for (String c : where.split(",")) {
				conds.add(c.trim() + "=?");
				values.add(GetVar(c.trim()));
			}
			sql.append(" WHERE ").append(String.join(" AND ", conds));
		}
		if (orderBy != null && orderBy.length() > 0) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		try {
			return result(query(sql.toString(), listName, limit, values.toArray()), listName, table);
		} catch (SQLException e) {
			failed(e, errstr);
			return null;
		}
	}

	// The table's columns: COLNAME, COLTYPE (the host's notation: "(text)", "(integer)", "(double)", "(date/time)", "(binary)"), COLSIZE.
	// An upload column, a text column named with the prefix "url" in a table made with an upload folder, is " (upload):".
	public IList CatalogDef(String table, String listName, StringBuffer errstr) {
		try {
			boolean uploads = query("SELECT defdir FROM SystemInfo WHERE tblname=? AND defdir IS NOT NULL", null, 1, table).hasData();
			List<Object[]> rows = new ArrayList<Object[]>();
			try (ResultSet rs = connection().getMetaData().getColumns(null, null, table.toLowerCase(Locale.ROOT), null)) {
				while (rs.next()) {
					String name = rs.getString("COLUMN_NAME").toLowerCase(Locale.ROOT);
					String type = colType(rs.getInt("DATA_TYPE"), rs.getInt("DECIMAL_DIGITS"));
					rows.add(new Object[] {name, uploads && name.startsWith("url") && "(text)".equals(type) ? " (upload):" : type, rs.getInt("COLUMN_SIZE")});
				}
			}
			if (rows.isEmpty()) {
				errno = NO_ROWS;
				return null;
			}
			return result(new ResultList(listName == null ? listName() : listName, new ArrayList<String>(List.of("colname", "coltype", "colsize")), rows), listName, null);
		} catch (SQLException e) {
			failed(e, errstr);
			return null;
		}
	}

	private static String colType(int type, int scale) {
		switch (type) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
			return "(integer)";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return scale == 0 ? "(integer)" : "(double)";
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "(double)";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "(date/time)";
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "(binary)";
		default:
			return "(text)";
		}
	}

	// -1 for a table the catalog doesn't hold, else 0.
	public int GetCatalogType(String table) {
		try {
			return query("SELECT tblname FROM SystemInfo WHERE tblname=?", null, 1, table).hasData() ? 0 : -1;
		} catch (SQLException e) {
			failed(e, null);
			return -1;
		}
	}

	public boolean CatalogManager(FTValList args) {
		try {
			errno = new Catalog(this, connection()).catalogManager(args);
		} catch (SQLException e) {
			failed(e, null);
		}
		return errno == 0 || errno == NO_ROWS;
	}

	public boolean TreeManager(FTValList args) {
		try {
			errno = new Catalog(this, connection()).treeManager(args);
		} catch (SQLException | NumberFormatException e) {
			errno = SQL_FAILED;
			LogMsg("TreeManager failed: " + e.getMessage());
		}
		return errno == 0 || errno == NO_ROWS;
	}

	// Results are not cached, so there is nothing to flush.
	public boolean FlushCatalog(String table) {
		return true;
	}

	// Unique ids from the database's sequence, so they stay unique across runs.
	public String genID(boolean cluster) {
		try {
			return String.valueOf(query("SELECT NEXT VALUE FOR SystemIDs AS id", null, 1).cell(1, "id"));
		} catch (SQLException e) {
			throw new IllegalStateException("no id: " + e.getMessage(), e);
		}
	}

	// The program's search engine answers: the index source the call names (the global asset index when
	// it names none) is searched by the engine the call names, else by the source's, for the text in the
	// source's default search field; a hit is a row of its unique id and the source's fields. No rows
	// where none is set up.
	public IList Search(String index, String what, String relevance, String queryParser, int limit, FTValList args, String listName, String engine, String charset, StringBuffer errstr) {
		String name = Utilities.goodString(index) ? index : IndexSourceProperties.GLOBAL;
		IndexSourceMetadata source = new IndexSourceConfigImpl(this).getConfiguration(name);
		SearchEngine found = source == null ? null : new SearchEngineConfigImpl(this).getEngine(Utilities.goodString(engine) ? engine : source.getSearchEngineName());
		if (found == null) {
			errno = NO_ROWS;
			return null;
		}
		QueryExpression q = new QueryExpressionImpl(source.getDefaultSearchField(), Operation.CONTAINS, what);
		if (limit > 0) {
			q.setMaxResults(limit);
		}
		Set<String> names = new LinkedHashSet<String>(Collections.singleton(source.getUniqueIDField()));
		names.addAll(source.getFieldNames());
		List<String> columns = new ArrayList<String>(names);
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			for (SearchResult<ResultRow> hits = found.search(Collections.singletonList(name), q); hits.hasNext();) {
				ResultRow hit = hits.next();
				Object[] row = new Object[columns.size()];
				for (int i = 0; i < row.length; i++) {
					IndexData d = hit.getIndexData(columns.get(i));
					row[i] = d == null ? null : d.getData();
				}
				rows.add(row);
			}
			return result(new ResultList(listName == null ? listName() : listName, columns, rows), listName, null);
		} catch (SearchEngineException | SQLException e) {
			errno = SQL_FAILED;
			if (errstr != null) {
				errstr.append(e.getMessage());
			}
			LogMsg("search of " + name + " failed: " + e.getMessage());
			return null;
		}
	}

	// Revision tracking, plainly: a tracked table T keeps its checked-in rows in T_Rev, numbered by rt_revision.
	// The history of the asset (of every asset of the type when id is empty) is its revisions, the newest first, in the
	// list that format names: asset, versionnum, versiondate and createdby (the row's updateddate and updatedby as it was
	// checked in), lockedby (no check-out is kept: empty). The other filters are not applied. Null when the type isn't tracked.
	public IList RTHistory(String assetType, String id, String since, String user, String action, String tag, String format) {
		boolean one = id != null && id.length() > 0;
		try {
			String sql = "SELECT id AS asset, rt_revision AS versionnum, updateddate AS versiondate, updatedby AS createdby, NULL AS lockedby FROM "
					+ assetType + "_Rev" + (one ? " WHERE id=?" : "") + " ORDER BY rt_revision DESC";
			return result(one ? query(sql, format, -1, Long.valueOf(id)) : query(sql, format, -1), format, null);
		} catch (SQLException | NumberFormatException e) {
			errno = NO_ROWS;
			return null;
		}
	}

	// The row of revision `revision` (the latest when null) of the object id.
	public IList RTRetrieveRevision(String table, String id, Integer revision, String listName) {
		try {
			ResultList l = revision == null
					? query("SELECT * FROM " + table + "_Rev WHERE id=? ORDER BY rt_revision DESC", listName, 1, Long.valueOf(id))
					: query("SELECT * FROM " + table + "_Rev WHERE id=? AND rt_revision=?", listName, 1, Long.valueOf(id), revision);
			return result(l, listName, table);
		} catch (SQLException | NumberFormatException e) {
			errno = NO_ROWS;
			return null;
		}
	}

	public boolean IsTracked(String table) {
		try (ResultSet rs = connection().getMetaData().getTables(null, null, (table + "_Rev").toLowerCase(Locale.ROOT), null)) {
			return rs.next();
		} catch (SQLException e) {
			return false;
		}
	}

	// Starts (or ends) keeping the revisions of a table.
	public int track(String table, boolean on) {
		try (Statement st = connection().createStatement()) {
			if (on) {
				st.execute("CREATE TABLE IF NOT EXISTS " + table + "_Rev AS SELECT * FROM " + table + " WHERE 1=0");
				st.execute("ALTER TABLE " + table + "_Rev ADD COLUMN IF NOT EXISTS rt_revision INTEGER");
			} else {
				st.execute("DROP TABLE IF EXISTS " + table + "_Rev");
			}
			return 0;
		} catch (SQLException e) {
			failed(e, null);
			return errno;
		}
	}

	// Checks in the object's row as it is saved now: its next revision.
	public int commitRevision(String table, Long id) {
		try (PreparedStatement ps = connection().prepareStatement("INSERT INTO " + table + "_Rev SELECT t.*, (SELECT COALESCE(MAX(rt_revision), 0) + 1 FROM "
				+ table + "_Rev WHERE id=?) FROM " + table + " t WHERE t.id=?")) {
			ps.setObject(1, id);
			ps.setObject(2, id);
			return ps.executeUpdate() == 1 ? 0 : NO_ROWS;
		} catch (SQLException e) {
			failed(e, null);
			return errno;
		}
	}

	public boolean IsTrackedNewFormat(String table) {
		return false;
	}

	// The host's timed events are kept in SystemEvents (eventname, enabled true or false); they are not run.
	public IList ReadEvent(String name, String listName) {
		try {
			return result(query("SELECT * FROM SystemEvents WHERE eventname=?", listName, 1, name), listName, "SystemEvents");
		} catch (SQLException e) {
			failed(e, null);
			return null;
		}
	}

	public boolean EnableEvent(String name) {
		return setEvent(name, "true");
	}

	public boolean DisableEvent(String name) {
		return setEvent(name, "false");
	}

	// false, errno -101, when there is no such event.
	private boolean setEvent(String name, String enabled) {
		try {
			errno = new Catalog(this, connection()).update("UPDATE SystemEvents SET enabled=? WHERE eventname=?", enabled, name) == 1 ? 0 : NO_ROWS;
		} catch (SQLException e) {
			failed(e, null);
		}
		return errno == 0;
	}

	// Mirroring sends the rows to another server of this kind (Mirror): the list's rows into the target table.
	public int Mirror(IList list, String host, String user, String password, String contextPath, String iniFile, int port, boolean useProxy, String proxyServer, String proxyPort, String proxyUser, String proxyPassword, boolean https, int httpVersion, String target, StringBuffer errstr) {
		return Mirror.send(this, Collections.singletonList(list), target, null, host, user, password, contextPath, iniFile, port, useProxy, proxyServer, proxyPort, proxyUser, proxyPassword, https, errstr);
	}

	// Each list's rows into the table it was read from, and each tree node with the nodes below it.
	public int Mirror(Vector data, Vector trees, String target, String user, String password, String contextPath, String iniFile, int port, boolean useProxy, String proxyServer, String proxyPort, String proxyUser, String proxyPassword, boolean https, int httpVersion, StringBuffer errstr) {
		return Mirror.send(this, data, null, trees, target, user, password, contextPath, iniFile, port, useProxy, proxyServer, proxyPort, proxyUser, proxyPassword, https, errstr);
	}

	// tags, elements, pages -------------------------------------------------------------------

	private static Properties tags;

	private static synchronized Properties tags() {
		if (tags == null) {
			tags = new Properties();
			try (InputStream in = Session.class.getClassLoader().getResourceAsStream("tags.properties")) {
				if (in != null) {
					tags.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException("tags.properties unreadable", e);
			}
		}
		return tags;
	}

	// family.Command: the public static String Command(ICS, FTValList) of the family's dispatcher; errno -10 for an unknown tag.
	public String runTag(String tag, FTValList args) {
		errno = 0;
		int dot = tag == null ? -1 : tag.indexOf('.');
		Method m = dot < 0 ? null : command(tag.substring(0, dot), tag.substring(dot + 1));
		if (m == null) {
			LogMsg("unknown tag " + tag);
			errno = UNKNOWN_TAG;
			return null;
		}
		try {
			return (String) m.invoke(null, this, args == null ? new FTValList() : args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(tag + " failed", e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(tag, e);
		}
	}

	private static Method command(String family, String command) {
		String cls = null;
		for (String f : tags().stringPropertyNames()) {
			if (f.equalsIgnoreCase(family)) {
				cls = tags().getProperty(f).trim();
			}
		}
		if (cls == null) {
			return null;
		}
		try {
			for (Method m : Class.forName(cls).getMethods()) {
				if (m.getName().equalsIgnoreCase(command) && Modifier.isStatic(m.getModifiers()) && m.getReturnType() == String.class
						&& m.getParameterCount() == 2 && m.getParameterTypes()[0] == ICS.class && m.getParameterTypes()[1] == FTValList.class) {
					return m;
				}
			}
		} catch (ClassNotFoundException e) {
			return null;
		}
		return null;
	}

	// The host's elements and queries under OpenMarket/Xcelerate/AssetType/<type>/ serve every asset type (the caller
	// names the type in the variable AssetType): what the host has for a type alone is named with the type, else the
	// name without it serves. Null for another name.
	private static final Pattern PER_TYPE = Pattern.compile("(OpenMarket/Xcelerate/AssetType/)[^/]+/([^/]+)");

	private static String everyType(String name) {
		Matcher m = PER_TYPE.matcher(name);
		return m.matches() ? m.group(1) + m.group(2) : null;
	}

	// An element is one of the program's Java classes, named with '.' or '/'; a folder named by a Java
	// keyword (UI/Insite/Widgets/default/single) is the package of that name with '_' after it.
	static Class<?> elementClass(String name) {
		if (name == null) {
			return null;
		}
		try {
			String[] parts = name.split("[/.]");
			for (int i = 0; i < parts.length - 1; i++) {
				parts[i] += javax.lang.model.SourceVersion.isKeyword(parts[i]) ? "_" : "";
			}
			return Class.forName(String.join(".", parts));
		} catch (ClassNotFoundException | LinkageError e) {
			return everyType(name) == null ? null : elementClass(everyType(name));
		}
	}

	public boolean IsElement(String name) {
		return elementClass(name) != null;
	}

	// Runs the element class with the arguments; errno is the element's.
	public boolean CallElement(String name, FTValList args) {
		errno = 0;
		Class<?> c = elementClass(name);
		if (c == null || callClass(c, args == null ? new FTValList() : args) == null) {
			errno = NOT_AN_ELEMENT;
			return false;
		}
		return errno >= 0;
	}

	// A page is the SiteCatalog row of the name, whose rootelement is run as an element.
	public boolean InsertPage(String name, FTValList args) {
		String element = name;
		try {
			ResultList page = query("SELECT rootelement FROM SiteCatalog WHERE pagename=?", null, 1, name);
			if (page.hasData()) {
				element = page.getValue("rootelement");
			}
		} catch (SQLException | NoSuchFieldException e) {
			LogMsg("no page " + name + ": " + e.getMessage());
		}
		return CallElement(element, args);
	}

	// The page's entry, registered when the SiteCatalog holds the page.
	public PageData getPageData(String pagename) {
		boolean registered = false;
		try {
			registered = pagename != null && query("SELECT pagename FROM SiteCatalog WHERE pagename=?", null, 1, pagename).hasData();
		} catch (SQLException e) {
			LogMsg("no page " + pagename + ": " + e.getMessage());
		}
		return new PageData(pagename, registered);
	}

	// What the page streams.
	public String ReadPage(String name, FTValList args) {
		int mark = stream.length();
		boolean ok = InsertPage(name, args);
		String text = stream.substring(mark);
		stream.setLength(mark);
		return ok ? text : null;
	}

	/**
	 * Calls a class the host runs: a seed (Execute(vIn, vOut) with the ICS as _ICS, after SetAppLogic
	 * when it has one; its text streamed and vOut's values set as variables), or a class with
	 * execute(ICS) (static, or on a new instance).
	 * Gives back the result as text ("" for none), null when the class has neither.
	 */
	public String callClass(Class<?> c, FTValList args) {
		try {
			Method execute = method(c, "Execute", FTValList.class, FTValList.class);
			if (execute != null) {
				Object seed = c.getDeclaredConstructor().newInstance();
				Method appLogic = method(c, "SetAppLogic", IPS.class);
				if (appLogic != null) {
					final ICS self = this;
					appLogic.invoke(seed, new IPS() {
						public ICS GetICSObject() {
							return self;
						}
					});
				}
				FTValList in = args.copy();
				in.setVal("_ICS", new FTVAL(FTVAL.OBJECT, this));
				FTValList out = new FTValList();
				String text = (String) execute.invoke(seed, in, out);
				if (text != null) {
					StreamText(text);
				}
				for (String k : out.keySet()) {
					SetVar(k, out.getValString(k));
				}
				return text == null ? "" : text;
			}
			for (Method m : c.getMethods()) {
				if (m.getName().equalsIgnoreCase("execute") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == ICS.class) {
					Object target = Modifier.isStatic(m.getModifiers()) ? null : c.getDeclaredConstructor().newInstance();
					Object r = m.invoke(target, this);
					return r == null ? "" : r.toString();
				}
			}
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(c.getName() + " failed", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(c.getName(), e);
		}
	}

	private static Method method(Class<?> c, String name, Class<?>... types) {
		try {
			return c.getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	// The host's users and roles are not rebuilt: the runner's session is the administrator's.
	public boolean UserIsMember(String roles) {
		return true;
	}

	// The mail goes by SMTP to the server that futuretense.ini's cs.emailhost names (host:port), from
	// cs.emailreturnto, to each address of to and cc (joined by ','); the text only, no attachments.
	public boolean SendMail(String to, String subject, String body, String replyTo, String contentType, String cc, FTValList headers) {
		String server = GetProperty("cs.emailhost");
		if (server == null || server.length() == 0 || to == null) {
			LogMsg("mail to " + to + " not sent: no cs.emailhost");
			return false;
		}
		int colon = server.lastIndexOf(':');
		String from = GetProperty("cs.emailreturnto");
		try (Socket socket = new Socket(colon < 0 ? server : server.substring(0, colon), colon < 0 ? 25 : Integer.parseInt(server.substring(colon + 1)))) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			List<String> lines = new ArrayList<String>();
			lines.add("HELO localhost");
			lines.add("MAIL FROM:<" + (from == null ? "" : from) + ">");
			for (String rcpt : ((cc == null ? to : to + "," + cc)).split(",")) {
				if (rcpt.trim().length() > 0) {
					lines.add("RCPT TO:<" + rcpt.trim() + ">");
				}
			}
			lines.add("DATA");
			StringBuilder data = new StringBuilder("From: " + (from == null ? "" : from) + "\r\nTo: " + to + "\r\n");
			data.append(cc == null ? "" : "Cc: " + cc + "\r\n").append(replyTo == null ? "" : "Reply-To: " + replyTo + "\r\n");
			data.append("Subject: ").append(subject).append("\r\nContent-Type: ").append(contentType == null ? "text/plain" : contentType);
			data.append("\r\n\r\n").append(body == null ? "" : body.replace("\r\n.", "\r\n..")).append("\r\n.");
			lines.add(data.toString());
			lines.add("QUIT");
			if (!in.readLine().startsWith("2")) {
				return false;
			}
			for (String line : lines) {
				out.write(line + "\r\n");
				out.flush();
				String reply = in.readLine();
				if (reply == null || reply.startsWith("4") || reply.startsWith("5")) {
					LogMsg("mail to " + to + " refused: " + reply);
					errno = -1;
					return false;
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			LogMsg("mail to " + to + " not sent: " + e);
			errno = -1;
			return false;
		}
	}

	// The request this session serves comes to the Receiver on this machine that serves its home, at the
	// port cs.receiverport names.
	public Object getIServlet() {
		return new COM.FutureTense.Servlet.ServletRequest("http", "127.0.0.1", Integer.parseInt(GetProperty(Receiver.PORT)));
	}

	public void setAttribute(String name, Map<String, String> value) {
		objects.put(name, value);
	}

	// output and caching --------------------------------------------------------------------

	public void StreamText(String text) {
		if (text != null) {
			stream.append(text);
		}
	}

	public void StreamEvalBytes(String text) {
		StreamText(ResolveVariables(text, true));
	}

	public void StreamBinary(byte[] data, int offset, int length) {
		stream.append(new String(data, offset, length));
	}

	public void StreamHeader(String name, String value) {
	}

	public void FlushStream() {
	}

	public void DisableCache() {
	}

	public void DisableFragmentCache() {
	}

	// What the session streamed since the last call, which is then cleared.
	public String takeStream() {
		String s = stream.toString();
		stream.setLength(0);
		return s;
	}

	public void close() {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			LogMsg(e.getMessage());
		}
		conn = null;
	}
}
