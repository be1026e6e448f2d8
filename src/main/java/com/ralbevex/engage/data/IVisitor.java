package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;

import java.util.HashMap;
import java.util.List;

/**
 * Data managers are obtained per visitor by implementation name; the available names are those
 * returned by getHistoryGroupDataManagerImpls and getScalarAttributeDataManagerImpls. The visit
 * timestamp is a plain long that can be set after loading.
 */
public interface IVisitor {

	/**
	 * Returns identifier for the visitor.
	 * 
	 * @return
	 */
	String getId();

	
	/**
	 * Returns visitor identifier aliases.
	 * 
	 * @return
	 */
	HashMap<String, String> getAliasMap();

	/**
	 * Sets visit's timestamp.
	 * 
	 * @param timestamp
	 */
	void setTimestamp(long timestamp);
	
	
	/**
	 * Returns visit's timestamp.
	 * 
	 * @return
	 */
	long getTimestamp();
	
	/**
	 * Returns group data manager for implementation.
	 * 
	 * @param implname
	 * @return
	 */
	IHistoryGroupDataManager getHistoryGroupDataManager(String implname) throws EngageException;
	
	
	/**
	 * Returns scalar attribute data manager for implementation.
	 * 
	 * @param implname
	 * @return
	 */
	IScalarAttributeDataManager getScalarAttributeDataManager(String implname) throws EngageException;
	

	/**
	 * Returns list of available implementations for history group managers.
	 * 
	 * @return list of available implementations for history group managers
	 */
	List<String> getHistoryGroupDataManagerImpls() throws EngageException;
	
	
	/**
	 * Returns list of available implementations for scalar attribute managers.
	 * 
	 * @return list of available implementations for scalar attribute managers
	 */
	List<String> getScalarAttributeDataManagerImpls() throws EngageException;
	
}
