// Stand-in for the host's mirror transport behind ICS.Mirror: logs in to the destination server's
// CatalogManager servlet (http[s]://host[:port] + context path + "CatalogManager", inifile) and sends each
// row of the lists, and each tree node with the nodes below it, as a replacerow command the destination's
// catalog runs (a binary value as base64 text in NAME_base64); a table the destination lacks is made
// there first with createtable, from this database's definition of it. Each answer is written to the
// output as a result comment (<!--FTCS|||err=..|||result=..|||-->); a failure gives a negative return.
package COM.FutureTense.CS;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import COM.FutureTense.Interfaces.FTTreeNode;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.FormPoster;
import COM.FutureTense.Util.ftStatusCode;

final class Mirror {

	// the errno of a mirror that failed without an answer saying why, as the callers report it
	static final int FAILED = -12011;

	private final Session ics;
	private final FormPoster poster = new FormPoster();
	private final String url;
	private final StringBuffer out;
	// the tables made at the destination by this mirror
	private final Set<String> made = new HashSet<String>();

	private Mirror(Session ics, String url, StringBuffer out) {
		this.ics = ics;
		this.url = url;
		this.out = out;
	}

	// Sends the rows of the lists into table (each list's own table when null) and the trees' nodes; 0 when all arrived.
	static int send(Session ics, List<IList> lists, String table, List<FTTreeNode> trees, String host, String user, String password, String contextPath, String iniFile, int port,
			boolean useProxy, String proxyServer, String proxyPort, String proxyUser, String proxyPassword, boolean https, StringBuffer out) {
		String url = (https ? "https://" : "http://") + host + (port != 0 && port != 80 ? ":" + port : "") + (contextPath == null ? "/" : contextPath) + "CatalogManager"
				+ (iniFile == null ? "" : "?inifile=" + URLEncoder.encode(iniFile, StandardCharsets.UTF_8));
		Mirror m = new Mirror(ics, url, out);
		if (useProxy && proxyServer != null) {
			m.poster.setProxy(proxyServer);
			m.poster.setProxyPort(Integer.parseInt(proxyPort));
			m.poster.setProxyUser(proxyUser);
			m.poster.setProxyPassword(proxyPassword);
		}
		if (!m.poster.setURL(url)) {
			out.append("mirror: bad URL ").append(url);
			return FAILED;
		}
		ftStatusCode status = new ftStatusCode();
		if (!m.poster.login(true, status, user, password)) {
			out.append("mirror: login to ").append(url).append(" failed: ").append(status.getReason());
			return status.getErrorID() < 0 ? status.getErrorID() : FAILED;
		}
		try {
			int err = 0;
			for (int i = 0; lists != null && i < lists.size() && err == 0; i++) {
				IList list = lists.get(i);
				String to = table != null ? table : list instanceof ResultList ? ((ResultList) list).table : null;
				if (to == null) {
					out.append("mirror: list ").append(list.getName()).append(" names no table");
					return FAILED;
				}
				err = m.rows(to, list);
			}
			for (int i = 0; trees != null && i < trees.size() && err == 0; i++) {
				// the node, then the nodes below it, level by level
				String tree = trees.get(i).getTree();
				ResultList level = ics.query("SELECT * FROM " + tree + " WHERE nid=?", null, -1, trees.get(i).getNode());
				while (level.hasData() && err == 0) {
					err = m.rows(tree, level);
					List<Object> ids = new ArrayList<Object>();
					for (int r = 1; r <= level.numRows(); r++) {
						ids.add(level.cell(r, "nid"));
					}
					level = ics.query("SELECT * FROM " + tree + " WHERE nparentid IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")", null, -1, ids.toArray());
				}
			}
			return err;
		} catch (SQLException | NoSuchFieldException e) {
			out.append("mirror: ").append(e.getMessage());
			return FAILED;
		} finally {
			m.poster.reset();
			m.poster.setURL(url);
			m.poster.login(false, new ftStatusCode(), user, password);
		}
	}

	// Each row of the list as one replacerow; the first row that the destination's missing table refuses makes the table and goes again.
	private int rows(String table, IList list) throws SQLException, NoSuchFieldException {
		if (list == null || !list.hasData()) {
			return 0;
		}
		list.moveTo(1);
		do {
			FTValList row = new FTValList();
			row.setValString("ftcmd", "replacerow");
			row.setValString("tablename", table);
			for (int c = 0; c < list.numColumns(); c++) {
				String name = list.getColumnName(c);
				Object v = list.getObject(name);
				if (v instanceof byte[]) {
					row.setValString(name + "_base64", Base64.getEncoder().encodeToString((byte[]) v));
				} else {
					row.setValString(name, v == null ? "" : v.toString());
				}
			}
			int mark = out.length();
			int err = post(row);
			if (err == Catalog.FAILED && made.add(table.toLowerCase())) {
				out.setLength(mark);
				err = post(createTable(table));
				err = err == 0 ? post(row) : err;
			}
			if (err != 0) {
				return err;
			}
		} while (list.moveToRow(1, 0));
		list.moveTo(1);
		return 0;
	}

	// The createtable command for the table as this database defines it: its columns with their types, its key, its SystemInfo entry.
	private FTValList createTable(String table) throws SQLException {
		FTValList cmd = new FTValList();
		cmd.setValString("ftcmd", "createtable");
		cmd.setValString("tablename", table);
		ResultList info = ics.query("SELECT systable, acl, defdir FROM SystemInfo WHERE tblname=?", null, 1, table);
		cmd.setValString("systable", (String) info.cell(1, "systable"));
		cmd.setValString("aclList", (String) info.cell(1, "acl"));
		cmd.setValString("uploadDir", (String) info.cell(1, "defdir"));
		ResultList key = ics.query("SELECT k.column_name FROM information_schema.table_constraints t JOIN information_schema.key_column_usage k"
				+ " ON k.constraint_name=t.constraint_name AND k.table_name=t.table_name WHERE t.table_name=? AND t.constraint_type='PRIMARY KEY'", null, 1, table.toLowerCase());
		ResultList cols = ics.query("SELECT column_name, data_type, character_maximum_length, numeric_precision, numeric_scale, is_nullable FROM information_schema.columns"
				+ " WHERE table_name=? ORDER BY ordinal_position", null, -1, table.toLowerCase());
		for (int r = 1; r <= cols.numRows(); r++) {
			String name = (String) cols.cell(r, "column_name");
			String type = (String) cols.cell(r, "data_type");
			if (type.startsWith("CHARACTER") && !type.endsWith("LARGE OBJECT")) {
				type += "(" + cols.cell(r, "character_maximum_length") + ")";
			} else if (type.equals("NUMERIC") || type.equals("DECIMAL")) {
				type += "(" + cols.cell(r, "numeric_precision") + "," + cols.cell(r, "numeric_scale") + ")";
			}
			if (name.equals(key.cell(1, "column_name"))) {
				type += " PRIMARY KEY";
			}
			cmd.setValString("colname" + (r - 1), name);
			cmd.setValString("colvalue" + (r - 1), type + ("NO".equals(cols.cell(r, "is_nullable")) ? " NOT NULL" : ""));
		}
		return cmd;
	}

	// Posts one command; its answer goes to the output as a result comment. Gives the answer's errno, FAILED when there is none.
	private int post(FTValList cmd) {
		poster.reset();
		poster.setURL(url);
		for (String name : cmd.keySet()) {
			poster.addTextValue(name, cmd.getValString(name));
		}
		ftStatusCode status = new ftStatusCode();
		if (!poster.post() || !status.setFromData(poster.getResponse())) {
			out.append("<!--FTCS|||err=" + FAILED + "|||result=failure|||command=").append(cmd.getValString("ftcmd")).append("|||reason=").append(poster.getResponse()).append("|||-->\n");
			return FAILED;
		}
		int err = status.getResult() ? Math.max(status.getErrorID(), 0) : Math.min(status.getErrorID(), -1);
		out.append("<!--FTCS|||err=").append(err).append("|||result=").append(status.getStrResult()).append("|||command=").append(status.getCommand())
				.append("|||tablename=").append(cmd.getValString("tablename")).append("|||-->\n");
		return err;
	}
}
