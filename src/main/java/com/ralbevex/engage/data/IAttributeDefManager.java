package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;

import java.util.List;

/**
 * Defines all persistence operations for attribute definition. This interface
 * is specialized by each of the flavors of attribute definitions
 * (historical and scalar) individually.
 * <p>
 * <p>
 *
 */
public interface IAttributeDefManager
{

	/**
	 * Returns attribute definition identified by given id.
	 * <p>
	 * <p>
	 * 
	 * @param id
	 *            id of the attribute definition to be read
	 * @return instance of attribute definition
	 * @exception EngageException
	 *                when it fails to read the definition object from
	 *                underlying persistence
	 */
	public IAttributeDef readById(Long id) throws EngageException;

	/**
	 * Returns list of attribute definitions identified by given ids.
	 * <p>
	 * <p>
	 * 
	 * @param ids
	 *            ids of the attribute definition to be read
	 * @return list of attribute definitions
	 * @exception EngageException
	 *                when it fails to read definition objects from underlying
	 *                persistence
	 */
	public List<IAttributeDef> readByIds(List<Long> ids) throws EngageException;

	/**
	 * Returns attribute definition by name.
	 * <p>
	 * <p>
	 * 
	 * @param name
	 *            name of the attribute
	 * @return instance of attribute definition
	 * @exception EngageException
	 *                when it fails to read the definition object from
	 *                underlying persistence
	 */
	public IAttributeDef readByName(String name) throws EngageException;

	/**
	 * Returns list of attribute objects identified by given names.
	 * <p>
	 * <p>
	 * 
	 * @param names
	 *            name of the attribute definition to be read
	 * @return list of attribute definitions
	 * @exception EngageException
	 *                when it fails to read definition objects from underlying
	 *                persistence
	 */
	public List<IAttributeDef> readByNames(List<String> names) throws EngageException;

	/**
	 * Creates an attribute definition identified by specified name and returns
	 * its instance.
	 * <p>
	 * <p>
	 * 
	 * @param name
	 *            name of the attribute definition
	 * @return the created attribute definition instance
	 * @exception EngageException
	 *                when it fails to create the definition object into
	 *                underlying persistence
	 */
	public IAttributeDef create(String name) throws EngageException;

	/**
	 * Creates set of attribute definitions identified by specified names and
	 * returns their instances.
	 * <p>
	 * <p>
	 * 
	 * @param names
	 *            names of the attribute definitions
	 * @return the list of created attribute definition instances
	 * @exception EngageException
	 *                when it fails to create the definition objects into
	 *                underlying persistence
	 */
	public List<IAttributeDef> create(List<String> names) throws EngageException;

	/**
	 * Deletes attribute definition identified by specified id.
	 * <p>
	 * <p>
	 * 
	 * @param id
	 *            id of the attribute definition
	 * @exception EngageException
	 *                when it fails to delete the definition object from
	 *                underlying persistence
	 */
	public void delete(Long id) throws EngageException;

	/**
	 * Deletes set of attribute definitions identified by specified ids.
	 * <p>
	 * <p>
	 * 
	 * @param ids
	 *            ids of the attribute definitions
	 * @exception EngageException
	 *                when it fails to delete the definition objects from
	 *                underlying persistence
	 */
	public void delete(List<Long> ids) throws EngageException;

	/**
	 * Updates the given attribute definition into underlying persistence.
	 * <p>
	 * <p>
	 * 
	 * @param attributeDefinition
	 *            the definition instance to be persisted onto underlying
	 *            storage.
	 * @exception EngageException
	 *                when it fails to update the definition object into
	 *                underlying persistence
	 */
	public void update(IAttributeDef attributeDefinition) throws EngageException;

	/**
	 * Updates the given set of attribute definitions into underlying
	 * persistence.
	 * <p>
	 * <p>
	 * 
	 * @param attributeDefinitions
	 *            the set of definition instances that are to be persisted onto
	 *            underlying storage.
	 * @exception EngageException
	 *                when it fails to update the definition objects into
	 *                underlying persistence
	 */
	public void update(List<IAttributeDef> attributeDefinitions) throws EngageException;

}
