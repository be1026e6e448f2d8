package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;

import java.util.List;

/**
 * Defines persistence operations for history attribute definition grouping.
 * <p>
 * <p>
 *
 */
public interface IHistoryGroupDefManager
{

	/**
	 * Returns history group definition identified by given id.
	 * <p>
	 * <p>
	 * 
	 * @param id
	 *            id of the history group definition to be read
	 * @return instance of history group definition
	 * @exception EngageException
	 *                when it fails to read the definition object from
	 *                underlying persistence
	 */
	public IHistoryGroupDef readById(Long id) throws EngageException;

	/**
	 * Returns list of history group definitions identified by given ids.
	 * <p>
	 * <p>
	 * 
	 * @param ids
	 *            ids of the history group definition to be read
	 * @return list of history group definitions
	 * @exception EngageException
	 *                when it fails to read definition objects from underlying
	 *                persistence
	 */
	public List<IHistoryGroupDef> readByIds(List<Long> ids) throws EngageException;

	/**
	 * Returns history group definition by name.
	 * <p>
	 * <p>
	 * 
	 * @param name
	 *            name of the group
	 * @return instance of history group definition
	 * @exception EngageException
	 *                when it fails to read the definition object from
	 *                underlying persistence
	 */
	public IHistoryGroupDef readByName(String name) throws EngageException;

	/**
	 * Returns list of history group objects identified by given names.
	 * <p>
	 * <p>
	 * 
	 * @param names
	 *            name of the history group definition to be read
	 * @return list of history group definitions
	 * @exception EngageException
	 *                when it fails to read definition objects from underlying
	 *                persistence
	 */
	public List<IHistoryGroupDef> readByNames(List<String> names) throws EngageException;

	/**
	 * Creates an history group definition identified by specified name and
	 * returns its instance.
	 * <p>
	 * <p>
	 * 
	 * @param name
	 *            name of the history group definition
	 * @return the created history group definition instance
	 * @exception EngageException
	 *                when it fails to create the definition object into
	 *                underlying persistence
	 */
	public IHistoryGroupDef create(String name) throws EngageException;

	/**
	 * Creates set of history group definitions identified by specified names and
	 * returns their instances.
	 * <p>
	 * <p>
	 * 
	 * @param names
	 *            names of the history group definitions
	 * @return the list of created history group definition instances
	 * @exception EngageException
	 *                when it fails to create the definition objects into
	 *                underlying persistence
	 */
	public List<IHistoryGroupDef> create(List<String> names) throws EngageException;

	/**
	 * Deletes history group definition identified by specified id.
	 * <p>
	 * <p>
	 * 
	 * @param id
	 *            id of the history group definition
	 * @exception EngageException
	 *                when it fails to delete the definition object from
	 *                underlying persistence
	 */
	public void delete(Long id) throws EngageException;

	/**
	 * Deletes set of history group definitions identified by specified ids.
	 * <p>
	 * <p>
	 * 
	 * @param ids
	 *            ids of the history group definitions
	 * @exception EngageException
	 *                when it fails to delete the definition objects from
	 *                underlying persistence
	 */
	public void delete(List<Long> ids) throws EngageException;

	/**
	 * Updates the given history group definition into underlying persistence.
	 * <p>
	 * <p>
	 * 
	 * @param historyGroupDef
	 *            the definition instance to be persisted onto underlying
	 *            storage.
	 * @exception EngageException
	 *                when it fails to update the definition object into
	 *                underlying persistence
	 */
	public void update(IHistoryGroupDef historyGroupDef) throws EngageException;

	/**
	 * Updates the given set of history group definitions into underlying
	 * persistence.
	 * <p>
	 * <p>
	 * 
	 * @param historyGroupDefs
	 *            the set of definition instances that are to be persisted onto
	 *            underlying storage.
	 * @exception EngageException
	 *                when it fails to update the definition objects into
	 *                underlying persistence
	 */
	public void update(List<IHistoryGroupDef> historyGroupDefs) throws EngageException;

}
