/*
 * Holds what is needed to recreate an asset type: its descriptor, SystemInfo, ElementCatalog,
 * SystemSQL, Category and WebReferencesPatterns lists, associations, subtypes and site names,
 * filled through the constructor and setters. save first saves the descriptor and installs the
 * type by reflection when SystemInfo has no row for it. It then writes ElementCatalog, SystemSQL,
 * associations, subtypes, Category and WebReferencesPatterns in that order. Any failure is
 * rethrown as DataException naming the type.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetSubtypes;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class AssetTypeWrapper {

	private IAssetTypeDescriptor assettypeDescriptor;
	private IList systemInfoIList;
	private IList elementCatalogIList;
	private IList systemSQLIList;
	/**
	 * These fields have package visibility, unlike the four above, so code in the same package can
	 * set them directly.
	 */
	List<String> subtypes;
	IList categoryIList;
	List<IAssocNamed> associations;
	IList patternIList;
	Collection<String> siteNames;

	private static String assettypeExistQuery = "select tblname from SystemInfo where tblname = ?";

	/**
	 * The other lists, associations and subtypes stay null until set, and save skips each null
	 * one.
	 */
	public AssetTypeWrapper(IAssetTypeDescriptor td, IList systemInfo, IList ec, IList systemSQL ) {
		this.assettypeDescriptor = td;
		this.systemInfoIList = systemInfo;
		this.elementCatalogIList = ec;
		this.systemSQLIList = systemSQL;
	}
  
	/**
	 * save dereferences the descriptor first, so setAssettypeDescriptor must be called before
	 * save.
	 */
	public AssetTypeWrapper() {
	}

	public Collection<String> getSiteNames() {
		return siteNames;
	}

	public void setSiteNames(Collection<String> snames) {
		this.siteNames = snames;
	}

	public IAssetTypeDescriptor getAssettypeDescriptor() {
		return assettypeDescriptor;
	}

	public void setAssettypeDescriptor(IAssetTypeDescriptor ad) {
		assettypeDescriptor = ad;
	}

	public IList getElementCatalogIList() {
		return elementCatalogIList;
	}

	public void setElementCatalogIList(IList catalogIList) {
		this.elementCatalogIList = catalogIList;
	}

	public IList getSystemSQLIList() {
		return systemSQLIList;
	}

	public void setSystemSQLIList(IList systemSQL) {
		this.systemSQLIList = systemSQL;
	}

	public IList getPatternIList() {
		return patternIList;
	}

	public void setPatternIList(IList patternIList) {
		this.patternIList = patternIList;
	}

	public boolean save(ICS ics) throws DataException {
		try {
			assettypeDescriptor.save(ics);
			String assettype = assettypeDescriptor.getAssetType();  
			Util.pubLogger.debug("Begin to save assettype " + assettype );
			try {
				// Install runs only when SystemInfo has no row for the type. With base C:\fw and
				// type Product, defdir becomes C:\fw\Product. acl is read from the current row of
				// systemInfoIList, which must be set for this branch.
				if(!_assettypeExist(ics, assettype)) {
					String defdir = XcelProperties.getRequiredProperty(ics, "xcelerate.defaultbase") + "\\" + assettype;
					String acl = systemInfoIList.getValue("acl");
					// Install is looked up with getDeclaredMethod, so it must be declared on the
					// logic class itself. It is invoked with a null receiver, so it must be
					// static.
					Class implementor = Class.forName(assettypeDescriptor.getLogic() );
					Class[] api = new Class[]{ICS.class,Vector.class,String.class,String.class,boolean.class,String.class};
					Method m = implementor.getDeclaredMethod("Install", api);
					Object[] args = new Object[]{ics,new Vector(),defdir,acl,false,assettype};
					m.invoke(null, args);
				}
				
			} catch (DataException e) {
				throw new DataException("Error saving assettype " + assettype, e);
			} catch (ClassNotFoundException e) {
				throw new DataException("Error saving assettype " + assettype, e);
			} catch (IllegalAccessException e) {
				throw new DataException("Error saving assettype " + assettype, e);
			} catch (InvocationTargetException e) {
				throw new DataException("Error saving assettype " + assettype, e);
			} catch (NoSuchMethodException e) {
				throw new DataException("Error saving assettype " + assettype, e);
			} catch (NoSuchFieldException e) {
				throw new DataException("Error saving assettype " + assettype, e);
			}

			// These writes run whether or not Install ran.
			_saveIList(ics,"ElementCatalog", elementCatalogIList);
			_saveIList(ics,"SystemSQL", systemSQLIList);
			_saveAssocs(ics, getAssociations());
			_saveSubtypes(ics, assettype, getSubtypes());
			_saveIList(ics, "Category", categoryIList);
			_saveIList(ics, "WebReferencesPatterns", patternIList);

			return true;
  					
		} catch (AssetException e) {
			throw new DataException("Error saving assettype " + assettypeDescriptor.getAssetType(),e);
		} catch (Exception e) {
			throw new DataException("Error saving assettype " + assettypeDescriptor.getAssetType(),e);
		} 
		
	}

	private void _saveAssocs(ICS ics, List<IAssocNamed> asscos) throws Exception{
		if(null != asscos) {
			for( IAssocNamed assco : asscos ) {
				Util.saveAssoc(ics, assco);
			}
		}
	}
	
	/**
	 * Acts only when subtypes are non-empty and at least one publication exists. It then deletes
	 * all subtype rows for the type and adds every subtype under every loadable publication. For
	 * example, two publications and three subtypes give six add calls.
	 */
	private void _saveSubtypes(ICS ics,String type, List<String> sbutpyes) throws Exception{
		if(null != sbutpyes && !sbutpyes.isEmpty()){
		    IList publist = Publication.List(ics, new FTValList(), null );
		    if(publist != null && publist.hasData()) {
		    	IAssetSubtypes as = new AssetSubtypes(ics);
		    	as.deleteAssetType(type);
		    	// Rows are visited from 1 until moveToRow reports no more rows.
		    	for( int i=0; publist.moveToRow(3, i+1); i++ ) {
		    		Publication p = Publication.Load(ics, new Long(publist.getValue("id")), null, false);
		    		if( p!= null ) {
		    			for( String sbu : sbutpyes ) {
		    				as.add(type, p.GetObjectId(), sbu);
		    			}
		    		}
		    	}
		    }
		}
	}
	
	/**
	 * Each row becomes one replacerow CatalogManager call on tablename. Columns whose names start
	 * with url send the file content plus _file and _folder values split from the stored spec. A
	 * column that cannot be read is logged, and the row is still written without it.
	 */
	private void _saveIList(ICS ics,String tablename, IList list){
		if(null != list && list.hasData()){
			int i =0;
			int numOfCols = list.numColumns();
			List<String> colNames = new ArrayList<String>();
			for( int j=0; j<numOfCols; j++ ) {
				colNames.add(list.getColumnName(j));
			}
			while(list.moveTo(i+1)){
				FTValList vals = new FTValList();
				for( String name : colNames ) {
					try {
						String value = list.getValue(name);
						if (name.startsWith("url")) {
							String fileValue = list.getFileString(name);
							vals.setValString(name, fileValue);
							String filename = Utilities.fileFromSpec(value);
							String foldername = Utilities.pathFromSpec(value);
							vals.setValString(name+"_file", filename);
							vals.setValString(name+"_folder", foldername);	
						} else {
							vals.setValString(name, value);
						}
					} catch (NoSuchFieldException e) {
						Util.pubLogger.error(e, e);
					}
				}
				i++;
				vals.setValString("tablename", tablename);
				vals.setValString("ftcmd", "replacerow");
				ics.CatalogManager(vals);
			}
		}
	}
	
	/**
	 * Returns false when the query yields null or no rows; otherwise true.
	 */
	private boolean  _assettypeExist(ICS ics, String assettype) throws DataException {
		boolean ret = true;
		PreparedStmt p = new PreparedStmt(assettypeExistQuery,Arrays.asList("AssetType"));
		p.setElement(0, "AssetType", "assettype");
		StatementParam stmtp = p.newParam();
		stmtp.setString(0, assettype);
		IList list = ics.SQL(p, stmtp, true);
		if( null == list || !list.hasData() ) {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * @return Returns the systemInfoIList.
	 */
	public IList getSystemInfoIList() {
		return systemInfoIList;
	}
	/**
	 * @param systemInfoIList The systemInfoIList to set.
	 */
	public void setSystemInfoIList(IList systemInfoIList) {
		this.systemInfoIList = systemInfoIList;
	}

	/**
	 * @return Returns the associations.
	 */
	public List<IAssocNamed> getAssociations() {
		return associations;
	}
	/**
	 * @return Returns the subtypes.
	 */
	public List<String> getSubtypes() {
		return subtypes;
	}
	/**
	 * @return Returns the categoryIList.
	 */
	public IList getCategoryIList() {
		return categoryIList;
	}
	
	/**
	 * @param a The associations to set.
	 */
	public void setAssociations(List<IAssocNamed> a) {
		this.associations = a;
	}
	/**
	 * @param t The subtypes to set.
	 */
	public void setSubtypes(List<String> t) {
		this.subtypes = t;
	}
	/**
	 * @param categoryIList The categoryIList to set.
	 */
	public void setCategoryIList(IList categoryIList) {
		this.categoryIList = categoryIList;
	}
	
}
