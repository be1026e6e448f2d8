/*
 * Stores publish sessions in the PubSession table, one row per session with its type, one-letter
 * status code, user, start and end dates and message count, and reads them back as ISession
 * objects. Status codes are converted by statusToInt and intToStatus, and every query or update
 * goes through that mapping. A MessageTable, a PubProgressTable and a PubHistoryTable are created
 * with the same ICS, and their rows are removed by session id together with the session. Tables
 * are created with install and dropped with deinstall, which also install and drop the message
 * table.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.realtime.PubMain;
import com.ralbevex.realtime.messaging.PubHistoryTable;
import com.ralbevex.realtime.messaging.PubProgressTable;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISession;
import com.zalralix.xcelerate.interfaces.ISessionTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionTable extends BaseTable implements ISessionTable {

	protected static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");
	protected static final String tableName="PubSession";
	protected static final String idField="id";
	protected static final String typeField="cs_sessiontype";
	protected static final String statusField="cs_status";
	protected static final String userField="cs_sessionuser";
	protected static final String startDateField="cs_sessiondate";
	protected static final String endDateField="cs_enddate";
	protected static final String msgField="cs_msgcount";
	protected static final String logFileField="cs_logfile";

	/**
	 * Per-session message rows; installed, dropped and cleared along with this table.
	 */
	protected MessageTable messageTable;
	
	private PubProgressTable logTable;
	private PubHistoryTable historyTable;

    public SessionTable(ICS ics) {
        super(ics, tableName);
        
        messageTable = new MessageTable(ics);

        logTable = new PubProgressTable(ics);
        historyTable = new PubHistoryTable(ics);
    }
    
    protected static final String VALUE_R = "R";
    protected static final String VALUE_F = "F";
    protected static final String VALUE_D = "D";
    protected static final String VALUE_I = "I";
    protected static final String VALUE_W = "W";
    protected static final String VALUE_C = "C";
    /**
     * Creates the table through the catalog manager using database-specific type names read from
     * required properties, so a missing property stops the install before any table exists.
     */
    @Override
	public void install() throws AssetException {
        FTValList list=new FTValList();

        String editorAcl=XcelProperties.getRequiredProperty(getICS(),"xcelerate.editrole");
        // Both the configured editor role and SiteGod get access to the new table.
        String aclList=editorAcl+',' +"SiteGod";

        String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";

        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String charValue = XcelProperties.getRequiredProperty(getICS(), "cc.char");
        String dateValue = XcelProperties.getRequiredProperty(getICS(), "cc.datetime");
        String intValue = XcelProperties.getRequiredProperty(getICS(), "cc.integer");
        String blobValue = XcelProperties.getRequiredProperty(getICS(), "cc.blob");

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        list.setValString("colname0", typeField);
        list.setValString("colvalue0", varcharValue + "(32)" + notNullDescriptor);

        list.setValString("colname1", statusField);
        list.setValString("colvalue1", charValue + "(1)" + notNullDescriptor);

        list.setValString("colname2", userField);
        list.setValString("colvalue2", varcharValue + "(64)" + nullDescriptor);

        list.setValString("colname3", startDateField);
        list.setValString("colvalue3", dateValue + nullDescriptor);

        list.setValString("colname4", endDateField);
        list.setValString("colvalue4", dateValue + nullDescriptor);

        list.setValString("colname5", msgField);
        list.setValString("colvalue5", intValue + notNullDescriptor);

        list.setValString("colname6", logFileField);
        // The log file column gets no null descriptor.
        list.setValString("colvalue6", blobValue);

        this.callCatalogManager(list);

        // make an index on cs_sessiontype, cs_status
        executeSQL("CREATE INDEX I"+getICS().genID(true) + " ON " + getTableName() + " (" + typeField + "," + statusField + ")");

        // The message table is installed only after this table and its index exist.
        messageTable.install(null);
    }

    /**
     * Drops the message table first, then this table, even if the first step fails.
     */
    @Override
	public void deinstall() throws AssetException {
    	AssetException ae = null;
    	int errcode = 0;
    	try {
			messageTable.deinstall();
		} catch (AssetException e) {
			ae = e;  // hold this exception
			// The errno is saved here because the later catalog call can overwrite it, and it is
			// restored just before the held exception is rethrown.
			errcode = getICS().GetErrno();
			// finish deinstalling this table first
		}
        FTValList list=new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        this.callCatalogManager(list);

        if (ae != null){
        	getICS().SetErrno(errcode);
        	throw ae;
        }
    }


    /**
     * Maps a stored one-letter code to an ISession status constant, for example "W" gives
     * STATUS_WAITING_FOR_USER_ACTION. Any other code gives -1, and a null status throws
     * NullPointerException.
     */
    public static int statusToInt(String status){
        if (status.equals(VALUE_R))
            return ISession.STATUS_RUNNING;
        if (status.equals(VALUE_F))
            return ISession.STATUS_FAILED;
        if (status.equals(VALUE_D))
            return ISession.STATUS_DONE;
        if (status.equals(VALUE_I))
            return ISession.STATUS_INITIALIZED;
        if (status.equals(VALUE_W))
            return ISession.STATUS_WAITING_FOR_USER_ACTION;
        if (status.equals(VALUE_C))
        	return ISession.STATUS_CANCELLED;
        return -1;
    }


    /**
     * Inverse of statusToInt; an unknown status value gives null.
     */
    public static String intToStatus(int status){
        switch(status){
            case ISession.STATUS_RUNNING:
                return VALUE_R;
            case ISession.STATUS_FAILED:
                return VALUE_F;
            case ISession.STATUS_DONE:
                return VALUE_D;
            case ISession.STATUS_INITIALIZED:
                return VALUE_I;
            case ISession.STATUS_WAITING_FOR_USER_ACTION:
                return VALUE_W;
            case ISession.STATUS_CANCELLED:
                return VALUE_C;

        }
        return null;
    }


    
    /**
     * Wraps a single status in an array; a null status means no status filter.
     */
    @Override
	public ISession[] getSessions(String type, Integer status, String owner) throws AssetException{
    	Integer[] statusArray = status == null ? null : new Integer[] { status };
    	return getSessions(type,statusArray,owner);
    }
    
    
    
    
    /**
     * Each non-null argument adds one condition, ANDed together. A null or empty statuses array
     * adds none. For example, type "P" with statuses {RUNNING, DONE} and a null owner gives "WHERE
     * cs_sessiontype=? AND cs_status IN(?,?)". Results are ordered newest start date first.
     */
    public ISession[] getSessions(String type, Integer[] statuses, String owner ) throws AssetException{
        StringBuilder sb=new StringBuilder();

        boolean hasWhere=false;

        if (type!=null){
            sb.append(" WHERE ").append(typeField).append("=?");
            hasWhere=true;
        }
        if (statuses!=null && statuses.length > 0){
            if (hasWhere)
                sb.append(" AND ");
            else{
                sb.append(" WHERE ");
                hasWhere=true;
            }
            sb.append(statusField).append(" IN(");
            for (Integer temp : statuses) {
				// One placeholder per status; the trailing comma is removed below.
				sb.append("?,");
			}
            sb.deleteCharAt(sb.length() - 1); // remove the last ,
            sb.append(")");
        }

        if (owner!=null){
            if (hasWhere)
                sb.append(" AND ");
            else{
                sb.append(" WHERE ");
                hasWhere=true;
            }
            sb.append(userField).append("=?");
        }
     

        List<String> tbls = new ArrayList<String>();
        tbls.add(getTableName());
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + getTableName()+ sb.toString() +
            " ORDER BY " + startDateField + " DESC", tbls);

        StatementParam data = stmt.newParam();
        int paramCount = 0;

        // Parameters must be bound in the same order the conditions were appended: type, then each
        // status, then owner.
        if (type != null){
            stmt.setElement(paramCount, Types.VARCHAR);
            data.setString(paramCount, type);
            paramCount++;
        }

        // An empty array binds nothing here, which matches the omitted IN clause.
        if (statuses != null){
        	for (Integer status : statuses) {
                stmt.setElement(paramCount, Types.VARCHAR);
                data.setString(paramCount, intToStatus(status));
                paramCount++; 
			}
        }

        if (owner != null){
            stmt.setElement(paramCount, Types.VARCHAR);
            data.setString(paramCount, owner);
            paramCount++;
        }

        IList x=getICS().SQL(stmt, data, true);

        if (!x.hasData())
            return new ISession[0];

        ISession[] rval=new ISession[x.numRows()];
        // Rows are addressed from 1, so row i+1 fills slot i until moveToRow fails.
        for (int i=0;x.moveToRow(3,i+1);i++)
            rval[i]=buildSession(x);
        return rval;
    }




    /**
     * Turns the current row into a Session. A missing column sets errno to MISSING_FIELD, and a
     * message count that is not a number sets BAD_VALUE; both are rethrown as AssetException.
     */
    private ISession buildSession(IList x) throws AssetException{
        try{
            String user=x.getValue(userField);
            // An empty user string is returned as null.
            if (user!=null && user.length()==0)
                user=null;
            return new Session(x.getValue(idField),
                x.getValue(typeField),
                statusToInt(x.getValue(statusField)),
                user,
                x.getValue(startDateField),
                x.getValue(endDateField),
                Integer.parseInt(x.getValue(msgField)));
        }catch(NoSuchFieldException e){
            e.printStackTrace();
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage(),false);
        }catch(NumberFormatException e){
            e.printStackTrace();
            getICS().SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException(e.getMessage(),false);
        }
    }




    //returns the new session id
    @Override
	public String createSession(String type, String owner) throws AssetException{
        FTValList list=new FTValList();
        list.setValString("ftcmd", "addrow");
        list.setValString("tablename", getTableName());
        list.setValString(typeField, type);
        list.setValString(userField, owner);
        list.setValString(statusField, intToStatus(ISession.STATUS_INITIALIZED));
        list.setValString(msgField,"0");
        list.setValString(startDateField, Util.formatJdbcDate(new Date()));

        this.callCatalogManager(list);
        return getICS().GetVar("newid");
    }




    @Override
	public void endSession(String id) throws AssetException{
        // Ending, cancelling and failing all stamp the end date with the current time.
        changeSessionStatus(id,intToStatus(ISession.STATUS_DONE),true);
    }
    
    @Override
	public void cancelSession(String id) throws AssetException{
        changeSessionStatus(id,intToStatus(ISession.STATUS_CANCELLED),true);
    }

    @Override
	public void failSession(String id) throws AssetException{
        changeSessionStatus(id,intToStatus(ISession.STATUS_FAILED),true);
        // At debug level, the stack of the caller is captured through a new Exception and logged,
        // so the code path that failed the session shows up.
        if (log.isDebugEnabled()) {
			StringWriter pw = new StringWriter();
			new Exception().printStackTrace(new PrintWriter(pw));
		    log.debug("Failed session "+id+" at "+pw.getBuffer().toString());
        }
    }
    
    
    @Override
	public void deleteSession(String id) throws AssetException{
        // Errors are ignored by default.
        deleteSession(id,true);
    }
    
    @Override
	public void deleteSession(String id, boolean ignoreErrors) throws AssetException{
        deleteMessage(id);

        try {
			new PubMain().cleanup(getICS(), id, ignoreErrors);
		} catch (Exception e) {
			throw new AssetException(e);
		}
        executeSQL("DELETE FROM "+getTableName()+" WHERE "+idField+"="+id);

    }

    /**
     * The status here is the stored one-letter code, not an ISession constant; this form leaves
     * the end date unchanged.
     */
    public void changeSessionStatus(String id, String status) throws AssetException{
        changeSessionStatus(id,status,false);
    }

    public void changeSessionStatus(String id, String status, boolean touchDate) throws AssetException{
        // When touchDate is true, the same UPDATE also sets the end date to the current time.
        executeSQL("UPDATE "+getTableName()+" SET "+statusField+"="+quoteSQLString(status)+
            (touchDate ? ","+endDateField+"="+prepareSQLDate(Util.formatJdbcDate(new Date())) : "")
            +" WHERE "+idField+"="+id);
    }






    //returns -1 if there are not sessions with the specified id...
    @Override
	public int getSessionStatus(String sessionID) throws AssetException{
        // Also returns -1 when the stored code is not one that statusToInt knows.
        List<String> tbls = new ArrayList<String>();
        tbls.add(getTableName());
        PreparedStmt stmt = new PreparedStmt("SELECT "+statusField+" FROM "+getTableName()+
            " WHERE "+idField+"=?", tbls);
        stmt.setElement(0, Types.VARCHAR);
        StatementParam data = stmt.newParam();
        data.setString(0, sessionID);
        IList x=getICS().SQL(stmt, data, false);
        if (!x.hasData())
            return -1;
        try{
            x.moveToRow(3,1);
            return statusToInt(x.getValue(statusField));
        }catch(NoSuchFieldException e){
            e.printStackTrace();
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage(),false);
        }
    }


    @Override
	public boolean isRunningSession(String sessionType) throws AssetException{
        List<String> tbls = new ArrayList<String>();
        tbls.add(getTableName());
        PreparedStmt stmt = new PreparedStmt("SELECT 1 FROM "+getTableName()+
            " WHERE "+typeField+"=? AND "+statusField+" IN  (?,?,?)", tbls);
        // Index 0 is the session type; the three status codes fill indexes 1 to 3.
        int i=0;
        stmt.setElement(i, Types.VARCHAR);
        StatementParam data = stmt.newParam();
        data.setString(i++, sessionType);
        for (Integer status : new Integer[]{ISession.STATUS_RUNNING, ISession.STATUS_WAITING_FOR_USER_ACTION, ISession.STATUS_INITIALIZED}) {
	        stmt.setElement(i, Types.VARCHAR);
	        data.setString(i++, intToStatus(status));
        }

        IList x=getICS().SQL(stmt, data, false);
        return x.hasData();
    }




    @Override
	public void logMessage(String sessionID, String message) throws AssetException{
       // Empty strings are passed for the message type and status.
       logMessage(sessionID, message,"","");
    }

    
    @Override
	public void logMessage(String sessionID, String message,String type,String status) throws AssetException{
        // The third value passed to addMessage is always 0 from this class.
        messageTable.addMessage(sessionID,message,0,type,status);
    }

    @Override
	public String[] getMessages(String sessionID) throws AssetException{
        return messageTable.getMessages(sessionID);
    }


    
    @Override
	public void deleteMessage(String sessionID) throws AssetException{
        // The progress and history rows for the session are cleared here too, so deleteSession
        // removes all three.
        messageTable.deleteMessages(sessionID);
        
        logTable.delete(sessionID);
        historyTable.delete(sessionID);

    }

    
    
    /**
     * Replaces only the log file column of the given row, through an updaterow catalog command.
     */
    public void setLogFile(String id, FTVAL bytes) throws AssetException{
        FTValList list=new FTValList();
        list.setValString("ftcmd", "updaterow");
        list.setValString("tablename", getTableName());
        list.setValString("id",id);
        list.setVal(logFileField,bytes);
        this.callCatalogManager(list);
    }
    /**
     * convenience method to get last publish date for
     * given target, assetType and assetID
     * @param target
     * @param assetType
     * @param assetId
     * @return date string if found else null
     */
	@Override
	public String getLastPublishDate(String target, String assetType, String assetId) {
		  // Looks for the newest SAVED message whose text is "type:id", for example "Page:123", in
		  // any session whose context has the given target. Returns null when no result comes
		  // back, and a missing lastdate column is rethrown unchecked.
		  String dateStr=null;
		  String sql = "select MAX(m.cs_logdate) as lastdate"
				+ " from PubMessage m, PubContext c"
				+ " where m.cs_text=?"
				+ " and m.cs_status='SAVED'"
				+ " and m.cs_sessionid=c.cs_sessionid "
				+ "AND c.cs_target=?";
		  List<String> tbls = new ArrayList<String>();
		  tbls.add("PubMessage");
		  tbls.add("PubContext");
		  PreparedStmt stmt = new PreparedStmt(sql, tbls);
		  stmt.setElement(0, Types.VARCHAR);
		  stmt.setElement(1, Types.VARCHAR);
		  StatementParam data = stmt.newParam();
		  data.setString(0, assetType + ":" + assetId);
		  data.setString(1, target);
		  IList ilistResult = getICS().SQL(stmt, data, true);
		  if (ilistResult != null && ilistResult.hasData()) {
		      try {
		         dateStr = ilistResult.getValue("lastdate");
		      } catch (NoSuchFieldException ex) {
		        throw new RuntimeException(ex);
		      }
		  }
		 return dateStr;
	 }
}
