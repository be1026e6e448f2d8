// Stand-in for the host's COM.FutureTense.Interfaces.ICS: the content server session handed to the code (variables, lists, objects, errno, properties, SQL and catalogs, tags and elements).
package COM.FutureTense.Interfaces;

import COM.FutureTense.ContentServer.PageData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

public interface ICS {
	// variables, session variables, objects, lists
	String GetVar(String name);
	void SetVar(String name, String value);
	void SetVar(String name, int value);
	void SetVar(String name, FTVAL value);
	void RemoveVar(String name);
	Enumeration GetVars();
	void PushVars();
	void PopVars();
	String GetSSVar(String name);
	void SetSSVar(String name, String value);
	void RemoveSSVar(String name);
	Object GetObj(String name);
	boolean SetObj(String name, Object value);
	IList GetList(String name);
	IList GetList(String name, boolean copy);
	boolean RegisterList(String name, IList list);
	boolean RenameList(String oldName, String newName);
	ISyncHash GetSynchronizedHash(String name, boolean create, int timeout, int size, boolean age, boolean cluster);
	FTVAL GetCgi(String name);
	byte[] GetBin(String name);
	String ResolveVariables(String text);
	String ResolveVariables(String text, boolean keepUnresolved);
	void decode(String packed, FTValList into);
	String encode(String base, FTValList args, boolean escape);

	// errno and logging
	int GetErrno();
	void SetErrno(int errno);
	void ClearErrno();
	void LogMsg(String message);

	// properties
	boolean LoadProperty(String files);
	String GetProperty(String name);
	String GetProperty(String name, String files, boolean cache);
	void RestoreProperty(boolean all);
	IProperties getIProperties();
	String getLocaleString(String key, String locale);

	// SQL and catalogs
	IList SQL(String tables, String sql, String listName, int limit, boolean cache, StringBuffer errstr);
	IList SQL(String tables, String sql, String listName, int limit, boolean cache, boolean flush, StringBuffer errstr);
	IList SQL(PreparedStmt stmt, StatementParam param, boolean cache);
	IList CallSQL(String name, String listName, int limit, boolean cache, StringBuffer errstr);
	String SQLExp(String table, String type, String verb, String values, String column);
	IList SelectTo(String table, String what, String where, String orderBy, int limit, String listName, boolean cache, StringBuffer errstr);
	IList CatalogDef(String table, String listName, StringBuffer errstr);
	int GetCatalogType(String table);
	boolean CatalogManager(FTValList args);
	boolean TreeManager(FTValList args);
	boolean FlushCatalog(String table);
	String genID(boolean cluster);
	IList Search(String index, String what, String relevance, String queryParser, int limit, FTValList args, String listName, String engine, String charset, StringBuffer errstr);
	IList RTHistory(String assetType, String id, String since, String user, String action, String tag, String format);
	IList RTRetrieveRevision(String table, String id, Integer revision, String listName);
	boolean IsTracked(String table);
	boolean IsTrackedNewFormat(String table);
	IList ReadEvent(String name, String listName);
	boolean EnableEvent(String name);
	boolean DisableEvent(String name);
	int Mirror(IList list, String host, String user, String password, String contextPath, String iniFile, int port, boolean useProxy, String proxyServer, String proxyPort, String proxyUser, String proxyPassword, boolean https, int httpVersion, String target, StringBuffer errstr);
	int Mirror(Vector data, Vector trees, String target, String user, String password, String contextPath, String iniFile, int port, boolean useProxy, String proxyServer, String proxyPort, String proxyUser, String proxyPassword, boolean https, int httpVersion, StringBuffer errstr);

	// tags, elements, pages
	String runTag(String tag, FTValList args);
	boolean CallElement(String name, FTValList args);
	boolean IsElement(String name);
	boolean InsertPage(String name, FTValList args);
	String ReadPage(String name, FTValList args);
	PageData getPageData(String pagename);
	boolean UserIsMember(String roles);
	boolean SendMail(String to, String subject, String body, String replyTo, String contentType, String cc, FTValList headers);
	Object getIServlet();
	void setAttribute(String name, Map<String, String> value);

	// output and caching
	void StreamText(String text);
	void StreamEvalBytes(String text);
	void StreamBinary(byte[] data, int offset, int length);
	void StreamHeader(String name, String value);
	void FlushStream();
	void DisableCache();
	void DisableFragmentCache();
	void close();
}
