package com.ralbevex.engage.data;

import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.recommendation.HistoryAggregation;

import java.util.Date;
import java.util.List;

/**
 * Values passed to recordHistory are matched to the group's attributes by position, so their order
 * must follow the group definition. trim deletes entries before the given date permanently.
 */
public interface IHistoryGroupDataManager {

	/**
	 * Records event data for given history group.
	 * <p>
	 * <p>
	 * 
	 * @param group
	 *            history group that is to be recorded.
	 * @param values
	 *            values to be stored based on their relative position in the
	 *            group.
	 * @exception EngageException
	 *                when recording fails
	 */
	public void recordHistory(String group, List<AttributeData> values) throws EngageException;

	/**
	 * Permanently trims the history entries before specified date in given
	 * group.
	 * <p>
	 * <p>
	 * 
	 * @param group
	 *            name of the history group
	 * @param until
	 * @exception EngageException
	 *                when operation fails to complete
	 */
	public void trim(String group, Date until) throws EngageException;

	/**
	 * Returns an attribute data based on already existing data in underlying
	 * set.
	 * 
	 * @param agg
	 * @return
	 * @throws EngageException
	 */
	public AttributeData getData(HistoryAggregation agg) throws EngageException;
}
