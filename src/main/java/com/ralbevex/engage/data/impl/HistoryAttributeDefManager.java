/*
 * Manages history attribute definitions as assets of this manager's type, reusing the columns and
 * metadata from AttributeDefManager. Create, read, update and delete go through asset Save, Load
 * and Void calls on the shared csHandle. Any nonzero status or null load becomes an
 * EngageException carrying the message EngageUtil reads from that handle. Reads treat a new or
 * voided (status VO) asset as missing. The list variants call the single-item methods in order and
 * stop at the first failure.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.IList;

import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.NotFoundException;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.IHistoryAttributeDefManager;
import com.ralbevex.engage.impl.EngageUtil;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.List;

public class HistoryAttributeDefManager extends AttributeDefManager implements IHistoryAttributeDefManager{
    
	public void deinstall() throws AssetException {
		// Walks each row of the type's query list and loads its asset id, skipping rows whose load
		// throws AssetException, before the parent deinstall runs.
		IList allDatums = this.getAssetQueryList(null).getResults();
		int i = 0;
		try
		{
			// Rows are addressed from 1, hence i+1. The loop ends when moveToRow returns false.
			while (allDatums.moveToRow(3, i+1))
			{
				try{
				String currentID= allDatums.getValue("assetid");
				HistoryAttributeDefInstance attr = (HistoryAttributeDefInstance)load(currentID, 1);
				}catch (AssetException e){
					//ignore instances that fail to load
				}
				i++;
			}
		}
		catch (NoSuchFieldException e)
		{
			// A missing assetid column sets this error number on the handle and throws before the
			// parent deinstall is reached.
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields in lists");
		}
	    super.deinstall();
	}

	public ComplexAsset create() {
		return new HistoryAttributeDefInstance(csHandle, getAssetTypeName());
	}


	/**
	 * Each definition is saved as soon as it is created. If one save fails, the exception is
	 * thrown and the earlier saves are not undone here.
	 */
	public List<IAttributeDef> create(List<String> names) throws EngageException {
		List<IAttributeDef> rv = new ArrayList<IAttributeDef>();
		for(String name : names){
			HistoryAttributeDefInstance attr = new HistoryAttributeDefInstance(csHandle, getAssetTypeName());
			attr.setName(name);
			if(0 != attr.Save(csHandle))
				throw new EngageException(EngageUtil.getErrorMessage(csHandle));
			rv.add(attr);
		}
		return rv;
	}

	public IAttributeDef create(String name) throws EngageException {
		HistoryAttributeDefInstance rv = new HistoryAttributeDefInstance(csHandle, getAssetTypeName());
		rv.setName(name);
		if(0 != rv.Save(csHandle))
			throw new EngageException(EngageUtil.getErrorMessage(csHandle));
		return rv;
	}

	public void delete(List<Long> ids) throws EngageException {
		for(Long id : ids)
			delete(id);
	}

	public void delete(Long id) throws EngageException {
		// readById throws NotFoundException for a missing or voided id, so deleting an already
		// voided definition fails rather than voiding it again.
		Asset asset = (Asset)this.readById(id);
		int res = asset.Void(csHandle);
		if(0 != res)
			throw new EngageException(EngageUtil.getErrorMessage(csHandle));
	}
	
	public IAttributeDef readByName(String name) throws EngageException {
		// Looks the asset up by its name column with no approval dependency. A voided asset with
		// that name is reported as not found.
		Asset rv = (Asset)Asset.Load(csHandle, "name", name, getAssetTypeName() , Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), null );
		if(rv==null){
			throw new EngageException(EngageUtil.getErrorMessage(csHandle));
		}
		if (rv.isNew()|| rv.Get("status").equals("VO")){
			throw new NotFoundException("History attribute definition not found, name = '" + name+"'");
		}
		return (IAttributeDef)rv;
	}

	public List<IAttributeDef> readByNames(List<String> names) throws EngageException {
		List<IAttributeDef> rv = new ArrayList<IAttributeDef>();
		for(String name : names)
			rv.add(readByName(name));
		return rv;
	}

	public IAttributeDef readById(Long id) throws EngageException {
		Asset rv = (Asset)Asset.Load(csHandle, id, null,  false, getAssetTypeName(), Integer.valueOf(IApprovalDependency.DEPTYPE_NONE), IAsset.LOAD_EDITABLE);
		if(rv==null){
			throw new EngageException(EngageUtil.getErrorMessage(csHandle));
		}
		if (rv.isNew() || rv.Get("status").equals("VO")){
			throw new NotFoundException("History attribute definition not found, id = '" + id+"'");
		}
		return (IAttributeDef)rv;
	}

	public List<IAttributeDef> readByIds(List<Long> ids) throws EngageException {
		List<IAttributeDef> rv = new ArrayList<IAttributeDef>();
		for(Long id : ids)
			rv.add(readById(id));
		return rv;
	}

	public void update(IAttributeDef def) throws EngageException {
		// The definition must be an Asset at runtime, or this cast throws ClassCastException.
		Asset asset = (Asset)def;
		int res = asset.Save(csHandle);
		if(0 != res)
			throw new EngageException(EngageUtil.getErrorMessage(csHandle));
	}

	public void update(List<IAttributeDef> defs) throws EngageException {
		for(IAttributeDef def : defs)
			update(def);
	}
}
