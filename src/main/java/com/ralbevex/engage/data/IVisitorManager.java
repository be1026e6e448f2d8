package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;

import java.util.List;
import java.util.Map;

/**
 * Defines operations supported by visitor engine.
 * <p>
 * <p>
 *
 */
public interface IVisitorManager {

	/**
	 * Loads the visitor from underlying storage based on an alias and an
	 * identifier.
	 * 
	 * @param alias
	 * @param id
	 */
	IVisitor load(String alias, String id) throws EngageException;

	/**
	 * Load user based on criteria as map of key-value.
	 * 
	 * @param criteria
	 */
	List<IVisitor> load(Map<String, String> criteria) throws EngageException;

	/**
	 * Updates the visitor with underlying persistent store.
	 * 
	 * @param visitor
	 */
	void update(IVisitor visitor) throws EngageException;

	/**
	 * Updates a set of visitors with underlying persistent store.
	 * 
	 * @param visitor
	 */
	void update(List<IVisitor> visitor) throws EngageException;

	/**
	 * Deletes a visitor from underlying storage.
	 * 
	 * @param id
	 */
	void delete(String id) throws EngageException;

	/**
	 * Deletes list of visitor from underlying storage.
	 * 
	 * @param ids
	 */
	void delete(List<String> ids) throws EngageException;

	/**
	 * Returns current user.
	 * 
	 * @return
	 */
	IVisitor getCurrentVisitor() throws EngageException;

}
