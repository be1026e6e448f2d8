// Stand-in for the host's home folder and database: property files are read from the home folder (system property cs.home, default ./cshome), else from the classpath; the database is an embedded H2 file that futuretense.ini's cs.dbfile names, its system tables made from schema.sql at first start.
package COM.FutureTense.CS;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class Database {

	public static final String HOME = "cs.home";
	public static final String DBFILE = "cs.dbfile";

	// databases whose system tables are known to stand
	private static final Set<String> started = new HashSet<String>();

	// the home of a second server that serves from this JVM (Receiver), for the threads serving it
	private static final ThreadLocal<File> threadHome = new InheritableThreadLocal<File>();

	// A second process on the same home reaches the database through the server of the process that
	// opened it first (AUTO_SERVER), on this machine only.
	static {
		System.setProperty("h2.bindAddress", "127.0.0.1");
	}

	private Database() {
	}

	public static File home() {
		File h = threadHome.get();
		return h != null ? h : new File(System.getProperty(HOME, "cshome")).getAbsoluteFile();
	}

	// The current thread (and the threads it starts) works in the given home; null goes back to cs.home.
	static void setThreadHome(File home) {
		threadHome.set(home == null ? null : home.getAbsoluteFile());
	}

	// Reads a property file from the home folder, else from the classpath; null when neither has it.
	// ${cs.home} in a value is the home folder (as the host's installer writes its folders in full).
	public static Properties readProperties(String fileName) {
		File f = new File(home(), fileName);
		try (InputStream in = f.isFile() ? new FileInputStream(f) : Database.class.getClassLoader().getResourceAsStream(fileName)) {
			if (in == null) {
				return null;
			}
			Properties p = new Properties();
			p.load(in);
			for (String k : p.stringPropertyNames()) {
				p.setProperty(k, p.getProperty(k).replace("${" + HOME + "}", home().getPath()));
			}
			return p;
		} catch (IOException e) {
			return null;
		}
	}

	// A new connection to the database that futuretense.ini names; makes the system tables at first start.
	public static Connection connect() throws SQLException {
		Properties ini = readProperties("futuretense.ini");
		String file = ini == null ? null : ini.getProperty(DBFILE);
		if (file == null) {
			throw new SQLException("no " + DBFILE + " in futuretense.ini");
		}
		File db = new File(file).isAbsolute() ? new File(file) : new File(home(), file);
		String url = "jdbc:h2:file:" + db.getPath() + ";DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=VALUE,KEY,USER;AUTO_SERVER=TRUE";
		Connection conn = DriverManager.getConnection(url, "sa", "");
		synchronized (started) {
			if (!started.contains(url)) {
				if (!hasTable(conn, "systeminfo")) {
					runSchema(conn);
				}
				started.add(url);
			}
		}
		return conn;
	}

	static boolean hasTable(Connection conn, String table) throws SQLException {
		try (ResultSet rs = conn.getMetaData().getTables(null, null, table.toLowerCase(), null)) {
			return rs.next();
		}
	}

	private static void runSchema(Connection conn) throws SQLException {
		String schema;
		try (InputStream in = Database.class.getResourceAsStream("schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException("schema.sql unreadable", e);
		}
		try (Statement st = conn.createStatement()) {
			StringBuilder sql = new StringBuilder();
			for (String line : schema.split("\n")) {
				if (!line.trim().startsWith("--")) {
					sql.append(line).append('\n');
				}
			}
			for (String s : sql.toString().split(";")) {
				if (s.trim().length() > 0) {
					st.execute(s);
				}
			}
		}
	}
}
