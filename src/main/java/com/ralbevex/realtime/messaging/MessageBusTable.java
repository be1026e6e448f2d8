/*
 * Stores bus messages as rows of one database table and creates that table the first time any
 * operation runs. send writes a whole batch of messages in a single addrows catalog call, giving
 * each row a new generated id, a shared send time, an expiry time of send time plus TTL, and the
 * payload as UTF-8 bytes. receive selects unexpired rows that match the optional recipient and
 * channel filters, in id order, and rebuilds them as MessageImpl objects. It then deletes the rows
 * it read, except those addressed to __ALL__, together with every expired row. truncate clears the
 * table or one channel; send, receive and truncate each call init first, which runs install once
 * per instance.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MessageBusTable extends BaseTable {

	/**
	 * Column names of the bus table; install, send, receive and messageFromIList all address
	 * columns through these constants, so a rename must be made here only.
	 */
	protected static final String _RECIPIENT_FIELD = "recipient";

	protected static final String _SENDER_FIELD = "sender";

	protected static final String _MSGID_FIELD = "messageid";

	protected static final String _CHANNELID_FIELD = "channelid";

	protected static final String _ID_FIELD = "id";

	protected static final String _TYPE_FIELD = "msgtype";

	protected static final String _PAYLOAD_FIELD = "payload";

	protected static final String _EXPIRATION_FIELD = "etime";

	protected static final String _DATESENT_FIELD = "sendtime";

	protected static final String _MSGSEQ_FIELD = "msqseqno";

	
	/**
	 * Table name handed to BaseTable in the constructor.
	 */
	private static final String MSGBUS_TABLE="FW_MsgBus";
	
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.messaging");

	MessageBusTable(final ICS ics) {
		super(ics, MSGBUS_TABLE);
	}

	/**
	 * Does nothing when SystemInfo already lists the table. Otherwise it describes the ten columns
	 * as numbered colname/colvalue pairs, 0 to 9, and submits one createtable command. The SQL
	 * type names come from the cc.bigint, cc.datetime, cc.varchar and cc.blob properties.
	 */
	public void install(final String aclList) throws AssetException{
		if (!isTableExist(getTableName())) {
			final FTValList lst = new FTValList();

			lst.setValString("ftcmd", "createtable");
			lst.setValString("aclList", aclList);
			lst.setValString("tablename", getTableName());
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", "/");

			final String longValue = XcelProperties.getRequiredProperty(
					getICS(), "cc.bigint");
			final String dateValue = XcelProperties.getRequiredProperty(
					getICS(), "cc.datetime");
			final String varcharValue = XcelProperties.getRequiredProperty(
					getICS(), "cc.varchar");
			final String blobValue = XcelProperties.getRequiredProperty(
					getICS(), "cc.blob");

			// The id column is the primary key; receive orders by it, and deletion addresses rows
			// by it.
			lst.setValString("colname" + 0,_ID_FIELD);
			lst.setValString("colvalue" + 0, longValue
					+ "(32) PRIMARY KEY NOT NULL");

			lst.setValString("colname" + 1, _RECIPIENT_FIELD);
			lst.setValString("colvalue" + 1, varcharValue
					+ "(255) NOT NULL");

			lst.setValString("colname" + 2, _SENDER_FIELD);
			lst.setValString("colvalue" + 2, varcharValue
					+ "(255) NOT NULL");

			lst.setValString("colname" + 3, _MSGID_FIELD);
			lst.setValString("colvalue" + 3, varcharValue
					+ "(32) NULL");

			lst.setValString("colname" + 4, _TYPE_FIELD);
			lst.setValString("colvalue" + 4, varcharValue
					+ "(32) NOT NULL");

			// Both etime and sendtime are NOT NULL, so send must fill them for every row. receive
			// keeps rows with etime at or after now, and getExpiredIds picks rows with etime
			// before now.
			lst.setValString("colname" + 5, _EXPIRATION_FIELD);
			lst.setValString("colvalue" + 5, dateValue + " NOT NULL");

			lst.setValString("colname" + 6, _PAYLOAD_FIELD);
			lst.setValString("colvalue" + 6,blobValue);

			lst.setValString("colname" + 7,_CHANNELID_FIELD);
			lst.setValString("colvalue" + 7, varcharValue
					+ "(32) NULL");

			lst.setValString("colname" + 8,_DATESENT_FIELD);
			lst.setValString("colvalue" + 8, dateValue + " NOT NULL");

			lst.setValString("colname" + 9,_MSGSEQ_FIELD);
			lst.setValString("colvalue" + 9, longValue
					+ "(32) NULL");
			
			callCatalogManager(lst);

		}

	}
	
	
	/**
	 * Reports true when the SystemInfo query returns any row for the table name; a null or empty
	 * result counts as absent.
	 */
	private boolean isTableExist(final String tableName) {
		final String existsQry = "SELECT * from SystemInfo where tblname='"
				+ tableName + "'";
		boolean ret = false;
		final PreparedStmt stmt = new PreparedStmt(existsQry,
				Collections.singletonList("SystemInfo"));
		final StatementParam param = stmt.newParam();
		final IList result = getICS().SQL(stmt, param, false);
		if (null != result && result.hasData())
			ret = true;

		return ret;
	}
	
	

	/**
	 * Returns false for a null or empty list without touching the table. Otherwise all rows go
	 * into one FTValList whose keys carry the row index as suffix (id0, sender0, id1, sender1 and
	 * so on). A failed catalog call or encoding error is logged and gives false. A failure in init
	 * is thrown as RuntimeException, not returned.
	 */
	boolean send(final List<Message> messages){
		init();
		if (null==messages||messages.size()==0)
			return false;
		
		boolean retval=true;
		String id = null;

		try {
			final FTValList lst = new FTValList();

			// One clock reading serves the whole batch, so every row gets the same sendtime. For
			// example, now = 1,000,000 ms and a TTL of 60,000 ms give an etime of 1,060,000 ms.
			final long currentTimeMillis = System.currentTimeMillis();

			int i = 0;
			for (final Message msg : messages) {
				lst.setValString("ftcmd", "addrows");
				lst.setValString("tablename", getTableName());

				 id = getICS().genID(true);
				 

				lst.setValString(_ID_FIELD + i, id);
				lst.setValString(_SENDER_FIELD.toLowerCase() + i, msg
						.getSender());
				// receive reads this text back with MessageType.valueOf, so it must match a
				// constant name.
				lst.setValString(_TYPE_FIELD.toLowerCase() + i, msg.getType()
						.toString());
				lst.setValString(_RECIPIENT_FIELD  + i, msg.getRecipient());
				lst.setValString(_MSGID_FIELD  + i,
						msg.getMessageId());
				lst.setValString(_CHANNELID_FIELD + i, msg.getChannelId());
				lst.setValString(_EXPIRATION_FIELD  + i, Util
						.formatJdbcDate(new Date(currentTimeMillis
								+ msg.getTTLMillis())));
				lst.setValString(_DATESENT_FIELD  + i, Util
						.formatJdbcDate(new Date(currentTimeMillis)));
				// Stored as UTF-8 bytes; messageFromIList decodes them with the same charset.
				lst.setValBLOB(_PAYLOAD_FIELD + i, 
						msg.getPayload().getBytes("UTF-8"));
				lst.setValString(_MSGSEQ_FIELD + i, String.valueOf(msg.getSeqNo()));
				i = i + 1;
			}

				callCatalogManager(lst);
			

		} catch (final AssetException e) {
			log.error("Cannot write to message bus", e);
			retval= false;
		} catch (final UnsupportedEncodingException e) {
			log.error("Cannot write to message bus", e);
			retval= false;
		} 
		
		return retval;

	}

	

	
	/**
	 * Never returns null; failures are logged and leave an empty or partial list. A null filter
	 * matches every unexpired row. Placeholders are bound in the order they appear: index 0 is the
	 * current time, then one per recipient, then the channel. For recipients [a, b] and channel c
	 * the query is "... etime>=? AND recipient IN (?,?) AND channelid=? ORDER BY id", with a at
	 * index 1, b at 2 and c at 3.
	 */
	List<Message> receive(Filter filter){
		init();
		List<Message> messages = new ArrayList<Message>();
		
		List<String> recipients = null != filter ? filter
				.getRecipients() : null;
		String jobid = null != filter ? filter.getChannelId() : null;
		
		List<String> tbls = new ArrayList<String>();
		tbls.add(getTableName());

		StringBuilder qry = new StringBuilder();
		qry.append("select * from " + getTableName() + " where "
				+ _EXPIRATION_FIELD + ">=?");

		if (null != recipients && recipients.size() > 0) {
			qry.append(" AND " + _RECIPIENT_FIELD + " IN (");
			for (int i = 0; i < recipients.size(); i++) {
				qry.append("?");
				if (i < recipients.size() - 1) {
					qry.append(",");
				}
			}

			qry.append(")");
		}

		if (Utilities.goodString(jobid)) {
			qry.append(" AND " + _CHANNELID_FIELD + "=?");

		}

		qry.append(" ORDER BY " + _ID_FIELD);

		PreparedStmt stmt = new PreparedStmt(qry.toString(), tbls);
		stmt.setElement(0, java.sql.Types.TIMESTAMP);
		StatementParam data = stmt.newParam();
		data.setTimeStamp(0, new Timestamp(System.currentTimeMillis()));
		int i = 1;
		// An empty recipient list adds no IN clause and binds nothing here, so indexes stay in
		// step with the query.
		if (null != recipients) {
			for (String recipient : recipients) {
				stmt.setElement(i, java.sql.Types.VARCHAR);
				data.setString(i, recipient);
				i++;
			}
		}

		if (Utilities.goodString(jobid)) {
			stmt.setElement(i, java.sql.Types.VARCHAR);
			data.setString(i, jobid);
			i++;
		}

		IList res = null;
		try {
			res = getICS().SQL(stmt, data, false);

			List<String> consumedMsgIDs = new ArrayList<String>();

			Message m;

			// IList rows are numbered from 1.
			for (int y = 1; null != res && y <= res.numRows(); y++) {
				res.moveTo(y);
				m = messageFromIList(res);
				messages.add(m);
				
				// messages addressed to all recipients are not deleted on read
				if(!"__ALL__".equals(m.getRecipient())){
					consumedMsgIDs.add(res.getValue(_ID_FIELD));
				}
			}
			
			//delete messages
			deleteMessages(consumedMsgIDs);
			

		} catch (AssetException e) {
			log.error("Cannot read from message bus", e);
		} catch (NoSuchFieldException e) {
			log.error("Cannot read from message bus", e);
		} catch (UnsupportedEncodingException e) {
			log.error("Unexpected error while reading resultset", e);
		} finally {
			// Releases the result list whether or not reading or deletion failed.
			if (null != res)
				res.flush();
		}
		return messages;
	}

	
	
	/**
	 * With a non-blank jobId only that channel's rows are deleted; otherwise every row goes. The
	 * id is inlined as a literal through quoteSQLString, not bound as a parameter. Errors are
	 * logged, not thrown.
	 */
	void truncate(String jobId){
		init();
		try {
		StringBuilder sql = new StringBuilder();
			sql.append("delete from ");
			sql.append(getTableName());
		if (Utilities.goodString(jobId)) {
			sql.append(" WHERE ");
			sql.append(_CHANNELID_FIELD);
			sql.append("=");
			sql.append(quoteSQLString(jobId));
		}

		executeSQL(String.valueOf(sql), getTableName());
		
		} catch (AssetException e) {
			log.error("Cannot delete from message bus table", e);
		}
		
	}

	
	/**
	 * Adds the expired ids into the caller's list, so that list changes, then sends one deleterows
	 * command keyed id0..idN. Ids can appear twice when a row read by receive has since expired.
	 */
	private void deleteMessages(List<String> toRemove) throws AssetException {
		List<String> expiredIds = getExpiredIds();
		toRemove.addAll(expiredIds);

		if (toRemove.size() == 0) {
			return;
		}

		final FTValList lst = new FTValList();
		lst.setValString("ftcmd", "deleterows");
		lst.setValString("tablename",
				getTableName());
		lst.setValString("Dont fail if row not found", "true");

		for (int i = 0; i < toRemove.size(); i++) {
			lst.setValString(_ID_FIELD + i, toRemove.get(i));
		}

			callCatalogManager(lst);
		

	}
	/**
	 * Rows with etime exactly equal to now are not expired here, but receive still reads them,
	 * since it uses >=.
	 */
	private List<String> getExpiredIds() {
		List<String> ids = new ArrayList<String>();

		List<String> tbls = new ArrayList<String>();
		tbls.add(getTableName());
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM "
				+ getTableName() + " WHERE "
				+ _EXPIRATION_FIELD + "<?", tbls);
		stmt.setElement(0, java.sql.Types.TIMESTAMP);

		StatementParam data = stmt.newParam();
		data.setTimeStamp(0, new Timestamp(System.currentTimeMillis()));
		IList res = querySQL(stmt, data, false);
		try {
			for (int y = 1; y <= res.numRows(); y++) {
				res.moveTo(y);
				ids.add(res.getValue(_ID_FIELD));
			}
		} catch (NoSuchFieldException e) {
			log.error("Unexpected error while reading resultset", e);
		}
		return ids;
	}

	
	/**
	 * Long.valueOf on the sequence column and the byte[] cast assume send wrote both values.
	 */
	private Message messageFromIList(IList list)
			throws NoSuchFieldException, UnsupportedEncodingException {

		Message m = new MessageImpl();
		m.setSender(list.getValue(_SENDER_FIELD));
		m.setRecipient(list.getValue(_RECIPIENT_FIELD));
		m.setMessageId(list.getValue(_MSGID_FIELD));
		m.setChannelId(list.getValue(_CHANNELID_FIELD));
		m.setType(MessageType.valueOf(list.getValue(_TYPE_FIELD)));
		// just a dummy: ttl is only relevant on sending
		m.setTTLMillis(-1L);
		m.setSeqNo(Long.valueOf(list.getValue(_MSGSEQ_FIELD)));
		final byte[] payloadBytes = (byte[]) list
				.getObject(_PAYLOAD_FIELD);
		m.setPayload(new String(payloadBytes, "UTF-8"));

		return m;
	}


	/**
	 * Runs install at most once successfully per instance. On failure the flag stays false, so the
	 * next call tries again, and the RuntimeException aborts the current send, receive or
	 * truncate.
	 */
	private void init(){
		if(!initialized)
			try {
				this.install(null);
				this.initialized=true;
			} catch (AssetException e) {
				log.error("Cannot create message bus table"+e.getMessage());
				throw new RuntimeException(e);
			}
		
	}
	
	private boolean initialized;

	
}
