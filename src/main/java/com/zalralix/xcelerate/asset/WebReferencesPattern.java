/*
 * Stores, looks up and writes URL pattern rows in the WebReferencesPatterns table through an ICS
 * connection. install builds the table's column schema from a fixed array of column definitions
 * and creates the table, and deinstall drops it. Lookup methods run parameterized selects keyed on
 * asset type plus subtype, field, dgroup or publication, and every row is turned into a bean by
 * _getBean. save checks the incoming beans against stored rows, then writes them all in one
 * transaction block through the catalog manager, flushing the table's catalog after each write.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class WebReferencesPattern
{
	/**
	 * Table name used by every query, the install and deinstall calls and each catalog manager
	 * command.
	 */
	public static final String webReferencesPatternTable = "WebReferencesPatterns";
	
	/**
	 * Set once by the constructor; every query, catalog command and flush in this class goes
	 * through it.
	 */
	private ICS ics = null;

	/**
	 * The id column has no entry in assetUrlTableDefs, yet _getBean parses it from every row, and
	 * update and delete use it as the row key.
	 */
	private static final String idField = "id";
	private static final String webroot = "webroot";
	private static final String pattern = "pattern";
	private static final String assettype = "assettype";
	private static final String subtype = "subtype";
	private static final String field = "field";
	private static final String template = "template";
	private static final String wrapper = "wrapper";
	private static final String dgroup = "dgroup";
	private static final String name = "name";
	private static final String publication = "publication";
	private static final String params = "params";
	
	public WebReferencesPattern(ICS ics)
	{
		this.ics = ics;
	}

	/**
	 * Column order here is the order the columns are added to the install schema. Only pattern and
	 * assettype pass true as the fourth argument; params allows 2000 characters and every other
	 * column 255.
	 */
	private static final AssetColDef[] assetUrlTableDefs = new AssetColDef[]
	{
		new AssetColDef(webroot,	12,		255,		false, 				false),
		new AssetColDef(pattern,	12,	255,		true, 				false),
		new AssetColDef(assettype,	12,	255,		true, 				false),
		new AssetColDef(field,		12,	255,		false, 				false),
		new AssetColDef(subtype,	12,	255,		false, 				false),
		new AssetColDef(dgroup,		12,	255,		false, 				false),
		new AssetColDef(template,	12,	255,		false, 				false),
		new AssetColDef(wrapper,	12,	255,		false, 				false),
		new AssetColDef(name,		12,	255,		false, 				false),
		new AssetColDef(publication,	12,	255,	false, 				false),
		new AssetColDef(params,		12,	2000,		false, 				false)
	};
	
	/**
	 * The caller's vector is emptied and refilled, so after the call it holds exactly these column
	 * definitions. A nonzero status from AbstractObject.Install becomes an AssetException that
	 * carries the status.
	 */
	public void install(Vector<ColumnDefinition> schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
	{
		schema.removeAllElements();

		ColumnDefinition coldef = null;

		for (AssetColDef assetUrlTableDef: assetUrlTableDefs)
		{
			coldef = assetUrlTableDef.makeColDef(this.ics);
			schema.addElement(coldef);
		}
		
		int status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack, webReferencesPatternTable);
		if(status != 0)
		{
			throw new AssetException("Error " + status + " creating table: " + webReferencesPatternTable );			
		}
	}
	
	/**
	 * Any nonzero status from AbstractObject.Deinstall is raised as an AssetException.
	 */
	public void deinstall() throws AssetException
	{
		int status = AbstractObject.Deinstall(this.ics, webReferencesPatternTable);
		if(status != 0)
		{
			throw new AssetException("Error " + status + " deinstalling table: " + webReferencesPatternTable );
		}
	}
	
	private static String selectTypePatternSQL = "SELECT * FROM WebReferencesPatterns WHERE assettype=?";
	/**
	 * Rows whose subtype is null or empty also match, so a pattern stored without a subtype
	 * applies to every subtype of its asset type.
	 */
	private static String selectTypeSubtypePatternSQL = "SELECT * FROM WebReferencesPatterns WHERE assettype=? AND (subtype=? OR subtype is NULL OR subtype='')";
	private static String selectTypeFieldPatternSQL = "SELECT * FROM WebReferencesPatterns WHERE assettype=? AND field=?";
	private static String selectTypeDGroupPatternSQL = "SELECT * FROM WebReferencesPatterns WHERE assettype=? AND dgroup=?";
	/**
	 * Same subtype rule as above, with the publication required to match exactly.
	 */
	private static String selectTypeSubtypeSitePatternSQL = "SELECT * FROM WebReferencesPatterns WHERE assettype=? AND (subtype=? OR subtype is NULL OR subtype='') AND publication=?";

	/**
	 * Each setElement ties a parameter position to a column of the table, and the matching
	 * setString supplies that position's value. When no rows come back, the result is an empty
	 * list, never null.
	 */
	public List<WebReferencePatternBean> getForType(String type) throws AssetException
	{
		PreparedStmt stmt 		= new PreparedStmt(selectTypePatternSQL,Collections.singletonList(webReferencesPatternTable));
		stmt.setElement(0, webReferencesPatternTable, assettype);

		StatementParam param 	= stmt.newParam();
		param.setString(0, type);
		IList list 				= ics.SQL(stmt, param, true);
		List<WebReferencePatternBean> ret 	= new ArrayList<WebReferencePatternBean>();
		if(null != list && list.hasData())
		{
			int rows = list.numRows();
			for(int x=0;x<rows;x++)
			{				
				// The loop index starts at 0 but moveTo is called with x+1, so x=0 reads the first
				// row.
				list.moveTo(x+1);
				ret.add(_getBean(list));
			}
		}
		return ret;
	}
	
	/**
	 * Both asset type and dgroup must match exactly, and nothing is returned as a fallback when no
	 * row matches.
	 */
	public List<WebReferencePatternBean> getForTypeAndDGroup(String type, String dgrp) throws AssetException
	{
		PreparedStmt stmt 		= new PreparedStmt(selectTypeDGroupPatternSQL,Collections.singletonList(webReferencesPatternTable));
		stmt.setElement(0, webReferencesPatternTable, assettype);
		stmt.setElement(1, webReferencesPatternTable, dgroup);
		StatementParam param 	= stmt.newParam();
		param.setString(0, type);
		param.setString(1, dgrp);
		IList list 				= ics.SQL(stmt, param, true);
		List<WebReferencePatternBean> ret 	= new ArrayList<WebReferencePatternBean>();
	
		if(null != list && list.hasData())
		{
			int rows = list.numRows();
			for(int x=0;x<rows;x++)
			{				
				list.moveTo(x+1);
				ret.add(_getBean(list));
			}
		}
		return ret;
	}
	
	/**
	 * Runs the same query as getUrl(type, subtype), but when no row matches it returns an empty
	 * list instead of falling back to type-only patterns.
	 */
	public List<WebReferencePatternBean> getForTypeAndSubType(String ty, String sty) throws AssetException
	{

		PreparedStmt stmt 		= new PreparedStmt(selectTypeSubtypePatternSQL,Collections.singletonList(webReferencesPatternTable));
		stmt.setElement(0, webReferencesPatternTable, assettype);
		stmt.setElement(1, webReferencesPatternTable, subtype);

		StatementParam param 	= stmt.newParam();
		param.setString(0, ty);
		param.setString(1, sty);
		IList list 				= ics.SQL(stmt, param, true);
		List<WebReferencePatternBean> ret 	= new ArrayList<WebReferencePatternBean>();

		if(null != list && list.hasData())
		{
			int rows = list.numRows();
			for(int x=0;x<rows;x++)
			{				
				list.moveTo(x+1);
				ret.add(_getBean(list));
			}
		}
		return ret;
	}

	
	public List<WebReferencePatternBean> getForTypeSubTypeAndSite(String ty, String sty, String pub) throws AssetException
	{

		// A null subtype becomes "", so subtype=? compares against the empty string. Rows with a
		// null or empty subtype still match through the OR clauses.
		if (StringUtils.isEmpty(sty))
			sty = "";	
		
		PreparedStmt stmt 		= new PreparedStmt(selectTypeSubtypeSitePatternSQL,Collections.singletonList(webReferencesPatternTable));
		stmt.setElement(0, webReferencesPatternTable, assettype);
		stmt.setElement(1, webReferencesPatternTable, subtype);
		stmt.setElement(2, webReferencesPatternTable, publication);

		StatementParam param 	= stmt.newParam();
		param.setString(0, ty);
		param.setString(1, sty);
		param.setString(2, pub);
		IList list 				= ics.SQL(stmt, param, true);
		List<WebReferencePatternBean> ret 	= new ArrayList<WebReferencePatternBean>();

		if(null != list && list.hasData())
		{
			int rows = list.numRows();
			for(int x=0;x<rows;x++)
			{				
				list.moveTo(x+1);
				ret.add(_getBean(list));
			}
		}
		return ret;
	}

	/**
	 * Runs one single-site query for each entry and concatenates the results in array order. A
	 * site listed twice yields its rows twice, and a null or empty array yields an empty list.
	 */
	public List<WebReferencePatternBean> getForTypeSubTypeAndSites(String ty, String sty, String[] pubArr) throws AssetException
	{
		
		List<WebReferencePatternBean> ret = new ArrayList<WebReferencePatternBean>();
		
		if (null != pubArr && pubArr.length > 0)
		{
			int rows = pubArr.length;
			for(int x=0;x<rows;x++)
			{				
				List<WebReferencePatternBean> res = new ArrayList<WebReferencePatternBean>();				
				res  = getForTypeSubTypeAndSite( ty,  sty,  pubArr[x]);
				ret.addAll(res);
			}
		}
		return ret;
	}
	
	
	/**
	 * Picks the query from which arguments pass Utilities.goodString. With neither subtype nor
	 * field, it runs the type-only query. With a subtype, it runs the subtype query and ignores
	 * the field. Otherwise it runs the field query. For example, subtype "" with field "title"
	 * goes to getFieldUrl.
	 */
	private List<WebReferencePatternBean> getUrlBean(String type, String aSubtype, String aField) throws AssetException
	{
		List<WebReferencePatternBean> ret = null;
		if(null == type)
		{
			throw new AssetException("asset type is null");
		}
		else
		{
			if (!Utilities.goodString(aSubtype) && !Utilities.goodString(aField))
			{
				ret = getUrl(type);
			}
			else if (Utilities.goodString(aSubtype))
			{
				ret = getUrl(type, aSubtype);
			}
			else
			{
				ret = getFieldUrl(type, aField);
			}
		}
		return ret;
	}

	/**
	 * When no row matches the field, it falls back to every pattern of the asset type.
	 */
	private List<WebReferencePatternBean> getFieldUrl(String type, String aField) throws AssetException
	{

		PreparedStmt stmt 		= new PreparedStmt(selectTypeFieldPatternSQL,Collections.singletonList(webReferencesPatternTable));
		stmt.setElement(0, webReferencesPatternTable, assettype);
		stmt.setElement(1, webReferencesPatternTable, field);

		StatementParam param 	= stmt.newParam();
		param.setString(0, type);
		param.setString(1, aField);
		IList list 				= ics.SQL(stmt, param, true);
		List<WebReferencePatternBean> ret 	= new ArrayList<WebReferencePatternBean>();
		
		if(null != list && list.hasData())
		{
			int rows = list.numRows();
			for(int x=0;x<rows;x++)
			{				
				list.moveTo(x+1);
				ret.add(_getBean(list));
			}
		}
		else
		{
			ret 	= getUrl(type);
		}
		return ret;
	}

	/**
	 * A column missing from the row raises NoSuchFieldException, which is rethrown as an
	 * AssetException. The id must parse as a long, and a NumberFormatException from parseLong is
	 * not caught here.
	 */
	private WebReferencePatternBean _getBean(IList list) throws AssetException
	{
		WebReferencePatternBean bean = new WebReferencePatternBean();
		try
		{
			bean.setAssettype(list.getValue(assettype));
			bean.setField(list.getValue(field));
			bean.setWebroot(list.getValue(webroot));
			bean.setId(Long.parseLong(list.getValue(idField)));
			bean.setPattern(list.getValue(pattern));
			bean.setField(list.getValue(field));
			bean.setTemplate(list.getValue(template));
			bean.setWrapper(list.getValue(wrapper));
			bean.setSubtype(list.getValue(subtype));
			bean.setDgroup(list.getValue(dgroup));
			bean.setName(list.getValue(name));
			bean.setParams(list.getValue(params));
			bean.setPublication(list.getValue(publication));
			
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e);
		}
		return bean;
	}

	/**
	 * When nothing matches the subtype, including the null or empty subtype rows, it falls back to
	 * all patterns of the asset type.
	 */
	private List<WebReferencePatternBean> getUrl(String type, String aSubtype) throws AssetException
	{

		PreparedStmt stmt 		= new PreparedStmt(selectTypeSubtypePatternSQL,Collections.singletonList(webReferencesPatternTable));
		stmt.setElement(0, webReferencesPatternTable, assettype);
		stmt.setElement(1, webReferencesPatternTable, subtype);

		StatementParam param 	= stmt.newParam();
		param.setString(0, type);
		param.setString(1, aSubtype);
		IList list 				= ics.SQL(stmt, param, true);
		List<WebReferencePatternBean> ret 	= new ArrayList<WebReferencePatternBean>();
		
		if(null != list && list.hasData())
		{
			int rows = list.numRows();
			for(int x=0;x<rows;x++)
			{				
				list.moveTo(x+1);
				ret.add(_getBean(list));
			}
		}
		else
		{
			ret 	= getUrl(type);
		}
		
		return ret;
	}
	
	/**
	 * Type-only query; it returns an empty list when the type has no patterns.
	 */
	private List<WebReferencePatternBean> getUrl(String type) throws AssetException
	{

		PreparedStmt stmt 		= new PreparedStmt(selectTypePatternSQL,Collections.singletonList(webReferencesPatternTable));
		stmt.setElement(0, webReferencesPatternTable, assettype);
		StatementParam param 	= stmt.newParam();
		param.setString(0, type);
		IList list 				= ics.SQL(stmt, param, true);
		List<WebReferencePatternBean> ret 	= new ArrayList<WebReferencePatternBean>();
		
		if(null != list && list.hasData())
		{
			int rows = list.numRows();
			for(int x=0;x<rows;x++)
			{				
				list.moveTo(x+1);
				ret.add(_getBean(list));
			}
		}
		return ret;		
	}
	
	/**
	 * Returns false without writing anything when a conflict is found. Otherwise it writes every
	 * bean in one transaction and returns true. A bean with a null asset type makes getUrlBean
	 * throw before any write.
	 */
	public boolean save(final List<WebReferencePatternBean> patterns) throws AssetException
	{
		TransactionBlock transactionBlock = com.ralbevex.cs.core.db.TransactionBlockFct.newTransactionBlock();
		// The unit is only queued here; nothing runs until transactionBlock.execute below, after
		// the conflict check.
		transactionBlock.add(new com.ralbevex.cs.core.db.TransactionUnit() {
			@Override
			public void execute() throws TransactionAbortException
			{
				for (WebReferencePatternBean pattern : patterns)
				{
					// A positive id updates that existing row; zero or a negative id adds a new
					// row.
					if (pattern.getId() > 0)
					{
						try
						{
							update(pattern.getId(), pattern);
						}
						catch (Exception e)
						{
							// Wrapping the failure aborts the whole block, so one failing bean
							// stops the writes for the entire list.
							throw new TransactionAbortException(e);
						}
					}
					else
					{
						try
						{
							insert(pattern);
						}
						catch (Exception e)
						{
							throw new TransactionAbortException(e);
						}
					}
				}
			}
		});

		// For each bean, it loads the stored candidates for its type, subtype and field. If a
		// candidate is equal by equals but has a different id, save stops. For example, a new bean
		// with id 0 that equals a stored row with id 5 makes save return false.
		for(WebReferencePatternBean pattern : patterns)
		{
			List<WebReferencePatternBean> listOfPatterns = getUrlBean(pattern.getAssettype(), pattern.getSubtype(), pattern.getField());
			if(null != listOfPatterns && listOfPatterns.size()>0)
			{
				for(WebReferencePatternBean oldBean :listOfPatterns)
				{
					if (pattern.equals(oldBean))
					{
						if(pattern.getId() != oldBean.getId())
							return false;
					}
				}

			}
		}
		
		try
		{
			// Any failure from the block, including a TransactionAbortException raised by the
			// unit, reaches the caller as an AssetException.
			transactionBlock.execute();
		}
		catch (Exception e)
		{
			throw new AssetException(e);
		}
		
		return true;
	} 		

	/**
	 * The id is a long, so the concatenated statement can only contain digits and a sign. The
	 * catalog is flushed after the delete, as it is after every write in this class.
	 */
	public void delete(long id)
	{
		String sql = "DELETE FROM " + webReferencesPatternTable + " WHERE " + idField + "=" + id;
		ics.SQL(webReferencesPatternTable, sql, null, -1, true, new StringBuffer());
		ics.FlushCatalog(webReferencesPatternTable);
	}
	
	/**
	 * The updaterow2 command finds the row by id and sends every column from the bean, including
	 * those whose getters return null.
	 */
	private void update(long id, WebReferencePatternBean bean)throws Exception
	{
		FTValList lst = new FTValList();
		lst.setValString("ftcmd","updaterow2");
		lst.setValString("tablename",webReferencesPatternTable);
		lst.setValString(idField,String.valueOf(id));
		lst.setValString(webroot,bean.getWebroot());
		lst.setValString(pattern,bean.getPattern());
		lst.setValString(assettype,bean.getAssettype());
		lst.setValString(subtype,bean.getSubtype());
		lst.setValString(field,bean.getField());
		lst.setValString(template,bean.getTemplate());
		lst.setValString(dgroup,bean.getDgroup());
		lst.setValString(wrapper,bean.getWrapper());
		lst.setValString(name,bean.getName());
		lst.setValString(publication,bean.getPublication());
		lst.setValString(params,bean.getParams());
		callCatalogManager(lst);		
		ics.FlushCatalog(webReferencesPatternTable);
	}
	
	/**
	 * The addrow command sends no id column, only the bean's other columns.
	 */
	private void insert(WebReferencePatternBean bean)throws Exception
	{
		FTValList lst = new FTValList();
		lst.setValString("ftcmd","addrow");
		lst.setValString("tablename",webReferencesPatternTable);
		lst.setValString(webroot,bean.getWebroot());
		lst.setValString(pattern,bean.getPattern());
		lst.setValString(assettype,bean.getAssettype());
		lst.setValString(subtype,bean.getSubtype());
		lst.setValString(field,bean.getField());
		lst.setValString(template,bean.getTemplate());
		lst.setValString(dgroup,bean.getDgroup());
		lst.setValString(wrapper,bean.getWrapper());
		lst.setValString(name,bean.getName());
		lst.setValString(publication,bean.getPublication());
		lst.setValString(params,bean.getParams());
		callCatalogManager(lst);		
		ics.FlushCatalog(webReferencesPatternTable);
	}
	
	/**
	 * Errno is cleared first so that a value left over from an earlier call is not read as this
	 * call's result. A false return always throws. A true return still throws unless errno is 0 or
	 * -101.
	 */
	protected void callCatalogManager(FTValList lst) throws Exception
	{
		ics.ClearErrno();
		if ( !ics.CatalogManager(lst))
		{
			int result = ics.GetErrno();
			throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + webReferencesPatternTable + "'");			
		}
		else
		{
			int result = ics.GetErrno();
			if( result != -101 && result != 0 )
			{
				throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + webReferencesPatternTable + "'");				
			}
		}
	}
	
}
