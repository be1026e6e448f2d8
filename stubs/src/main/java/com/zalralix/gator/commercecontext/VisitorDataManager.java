// Stand-in for the engage engine's visitor data. The engage engine is not rebuilt: this manager keeps the
// visitor's scalar values, aliases and history records in memory for each ICS; a scalar value must lie in
// the constraint of the program's scalar attribute definition of that name (ScalarAttr), when there is one. A history field is
// filed under fld_<id> of the HFields asset of that name (under fld_<name> when there is none); the
// constraint lists of the count and sum queries are not applied.
package com.zalralix.gator.commercecontext;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.engage.EngageEngineFactory;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.data.AttributeValueConstraint;
import com.ralbevex.engage.data.AttributeValueEnumerationConstraint;
import com.ralbevex.engage.data.AttributeValueRangeConstraint;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IVisitorDataManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VisitorDataManager implements IVisitorDataManager
{
	private static final Map<ICS, VisitorDataManager> managers = Collections.synchronizedMap(new WeakHashMap<ICS, VisitorDataManager>());
	private static final String TIMESTAMP = "recordedtimestamp";

	private final ICS ics;
	private final Map<String, String> scalars = new HashMap<String, String>();
	private final Map<String, String> aliases = new HashMap<String, String>();
	private final Map<String, List<Map<String, String>>> history = new HashMap<String, List<Map<String, String>>>();

	private VisitorDataManager(ICS ics)
	{
		this.ics = ics;
	}

	public static VisitorDataManager of(ICS ics)
	{
		return managers.computeIfAbsent(ics, VisitorDataManager::new);
	}

	public void setScalarDatum(String name, String value) throws AssetException
	{
		AttributeValueConstraint constraint;
		try
		{
			constraint = new EngageEngineFactory().getEngine(ics).getScalarAttributeDefManager(null).readByName(name).getValueConstraint();
		}
		catch (EngageException e)
		{
			constraint = null;
		}
		if (constraint instanceof AttributeValueEnumerationConstraint
				&& !((AttributeValueEnumerationConstraint) constraint).getLegalValues().contains(value))
		{
			throw new AssetException(name + " takes none but " + ((AttributeValueEnumerationConstraint) constraint).getLegalValues());
		}
		if (constraint instanceof AttributeValueRangeConstraint)
		{
			AttributeValueRangeConstraint range = (AttributeValueRangeConstraint) constraint;
			double v;
			try
			{
				v = Double.parseDouble(value);
			}
			catch (NumberFormatException e)
			{
				throw new AssetException(name + " takes a number, not " + value);
			}
			if (v < Double.parseDouble(range.getLowerValue().toString()) || v > Double.parseDouble(range.getUpperValue().toString()))
			{
				throw new AssetException(name + " takes " + range.getLowerValue() + " to " + range.getUpperValue() + ", not " + value);
			}
		}
		scalars.put(name, value);
	}

	public String getScalarDatum(String name) throws AssetException
	{
		return scalars.get(name);
	}

	public void setAlias(String key, String value) throws AssetException
	{
		aliases.put(key, value);
	}

	/** The key a history field is filed under. */
	private String fieldKey(String field) throws AssetException
	{
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM HFields WHERE name=?", Collections.singletonList("HFields"));
		stmt.setElement(0, "HFields", "name");
		StatementParam param = stmt.newParam();
		param.setString(0, field);
		IList found = ics.SQL(stmt, param, true);
		try
		{
			if (found != null && found.hasData())
			{
				found.moveTo(1);
				return "fld_" + found.getValue("id");
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage());
		}
		return "fld_" + field;
	}

	public synchronized void recordHistoryDatum(String definition, IList fieldValues) throws AssetException
	{
		Map<String, String> entry = new HashMap<String, String>();
		try
		{
			for (int row = 1; fieldValues != null && row <= fieldValues.numRows(); row++)
			{
				fieldValues.moveTo(row);
				entry.put(fieldKey(fieldValues.getValue("field")), fieldValues.getValue("value"));
			}
		}
		catch (NoSuchFieldException e)
		{
			throw new AssetException(e.getMessage());
		}
		entry.put(TIMESTAMP, String.valueOf(System.currentTimeMillis()));
		List<Map<String, String>> entries = history.get(definition);
		if (entries == null)
		{
			entries = new ArrayList<Map<String, String>>();
			history.put(definition, entries);
		}
		entries.add(entry);
	}

	public synchronized List<Map<String, String>> getHistory(String definition, long start, long end) throws AssetException
	{
		List<Map<String, String>> rval = new ArrayList<Map<String, String>>();
		List<Map<String, String>> entries = history.get(definition);
		if (entries != null)
		{
			for (Map<String, String> entry : entries)
			{
				long at = Long.parseLong(entry.get(TIMESTAMP));
				if (at >= start && at <= end)
				{
					rval.add(new HashMap<String, String>(entry));
				}
			}
		}
		return rval;
	}

	public int getHistoryDatumCount(String definition, long start, long end, IList constraints) throws AssetException
	{
		return getHistory(definition, start, end).size();
	}

	public String getHistoryDatumSum(String definition, long start, long end, IList constraints, String field) throws AssetException
	{
		String key = fieldKey(field);
		BigDecimal sum = BigDecimal.ZERO;
		for (Map<String, String> entry : getHistory(definition, start, end))
		{
			String value = entry.get(key);
			if (value != null && value.length() > 0)
			{
				sum = sum.add(new BigDecimal(value));
			}
		}
		return sum.toString();
	}
}
