package com.ralbevex.engage;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.data.AccessMethod;
import com.ralbevex.engage.data.AccessTypeEnum;
import com.ralbevex.engage.data.IHistoryAttributeDefManager;
import com.ralbevex.engage.data.IHistoryGroupDefManager;
import com.ralbevex.engage.data.IScalarAttributeDefManager;
import com.ralbevex.engage.data.IVisitorManager;
import com.ralbevex.engage.recommendation.IRecommendationManager;
import com.ralbevex.engage.recommendation.ISegmentManager;

import java.util.List;

/**
 * Represents entry point for all engage interfaces.
 * <p>
 * <p>
 *
 */
public interface IEngageEngine {

	
	/**
	 * Returns history attribute definition manager.
	 * <p>
	 * <p>
	 *
	 * @return
	 * @throws EngageException
	 */
	IHistoryAttributeDefManager getHistoryAttributeDefManager(String impl) throws EngageException;
	
	/**
	 * Returns history group definition manager.
	 * <p>
	 * <p>
	 *
	 * @return
	 * @throws EngageException
	 */
	IHistoryGroupDefManager getHistoryGroupDefManager(String impl) throws EngageException;

	
	/**
	 * Returns scalar attribute definition manager.
	 * <p>
	 * <p>
	 *
	 * @return
	 * @throws EngageException
	 */
	IScalarAttributeDefManager getScalarAttributeDefManager(String impl) throws EngageException;
	
	/**
	 * Returns visitor manager.
	 * <p>
	 * <p>
	 * 
	 * @return
	 * @throws EngageException
	 */
	IVisitorManager getVisitorManager() throws EngageException;
	

	/**
	 * Returns segment manager.
	 * <p>
	 * <p>
	 * 
	 * @return
	 * @throws EngageException
	 */
	ISegmentManager getSegmentManager() throws EngageException;
	
	/**
	 * Returns recommendation manager.
	 * <p>
	 * <p>
	 * 
	 * @return
	 * @throws EngageException
	 */
	IRecommendationManager getRecommendationManager() throws EngageException;
	
	
	/**
	 * Returns the list of registered access implementators for the requested
	 * type.
	 * <p>
	 * <p>
	 * 
	 * @param type
	 *            the type for which the implementators are requested
	 * @return
	 */
	List<AccessMethod> getAccessImpls(AccessTypeEnum type) throws EngageException;
	

	/**
	 * Returns underlying context service.
	 * <p>
	 * <p>
	 * 
	 * @return
	 */
	ICS getICS();
}
