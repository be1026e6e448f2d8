// Stand-in for the engage engine's visitor data: the visitor's scalar values, aliases and history records.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.util.List;
import java.util.Map;

public interface IVisitorDataManager
{
	void setScalarDatum(String name, String value) throws AssetException;

	String getScalarDatum(String name) throws AssetException;

	/** Records one history entry of the definition from rows of columns field and value. */
	void recordHistoryDatum(String definition, IList fieldValues) throws AssetException;

	/** The number of history entries recorded from start to end (milliseconds, both included). */
	int getHistoryDatumCount(String definition, long start, long end, IList constraints) throws AssetException;

	/** The sum of the field over the history entries recorded from start to end. */
	String getHistoryDatumSum(String definition, long start, long end, IList constraints, String field) throws AssetException;

	/** The history entries recorded from start to end: fld_<HFields id> to value, and recordedtimestamp. */
	List<Map<String, String>> getHistory(String definition, long start, long end) throws AssetException;

	void setAlias(String key, String value) throws AssetException;
}
