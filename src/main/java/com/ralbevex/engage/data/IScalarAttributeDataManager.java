package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;

import java.util.List;

/**
 * Scalar attributes are addressed by name; the list forms read or write several attributes in one
 * call, and how data is persisted is left to each implementation.
 */
public interface IScalarAttributeDataManager {
	
	/**
	 * Retrieves the data for a scalar attribute.
	 * 
	 * @param name
	 * @return
	 */
	public AttributeData getData(String name) throws EngageException;
	

	/**
	 * Retrieves the data for a list of scalar attributes.
	 * 
	 * @param names
	 * @return
	 */
	public java.util.List<AttributeData> getData(List<String> names) throws EngageException;
	
	
	/**
	 * Sets a scalar attribute's data.  Its up to the 
	 * implemenation to determine how to persist this
	 * 
	 * 
	 * @param data
	 * @throws EngageException
	 */
	public void setData(AttributeData data) throws EngageException;
	
	
	/**
	 * Sets a list of scalar attributes' data.  Its up to
	 * the implementation to find some way to persist this
	 * set.
	 * 
	 * @param data
	 * @throws EngageException
	 */
	public void setData(List<AttributeData> data) throws EngageException;
	
}
