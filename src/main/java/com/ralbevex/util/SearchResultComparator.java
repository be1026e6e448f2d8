/*
 * Sorts search result rows by one index field, comparing them as text, dates or numbers depending
 * on the field name. The sort methods copy the rows out of the SearchResult, refresh sortType, and
 * then hand this object to Collections.sort, either directly or reversed. The constructor and
 * setSortByField both recompute sortType, so compare always uses the type that matches the current
 * field.
 */
package com.ralbevex.util;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Comparator for search Results.
 * 
 * 
 */
public class SearchResultComparator implements Comparator<ResultRow> { //NO_UCD
	/**
	 * Name of the index field read from each row through getIndexData; the constructor substitutes
	 * "name" when given null.
	 */
	private String sortByField;
	/**
	 * Holds "String", "Date" or "long", and only setSortType assigns it.
	 */
	private String sortType;

	public String getSortByField() {
		return sortByField;
	}

	public void setSortByField(String sortByField) {
		this.sortByField = sortByField;
		// Changing the field also changes the comparison, e.g. switching to "id" makes compare
		// parse numbers.
		setSortType();
	}

	public String getSortType() {
		return sortType;
	}

	public SearchResultComparator(String sortByField) {
		this.sortByField = sortByField;
		if (this.sortByField == null)
			this.sortByField = "name";
		setSortType();
	}

	public List<ResultRow> sort(SearchResult<ResultRow> searchResults) {
		return sort(searchResults, true);
	}

	public List<ResultRow> sort(SearchResult<ResultRow> searchResults, Boolean order) {
		
		List<ResultRow> results = new ArrayList<ResultRow>();
		// When the total is zero, an empty list is returned without reading any rows.
		if (searchResults.getTotal() == 0)
			return results;

		// Copies every remaining row into a list, because Collections.sort needs a List.
		while (searchResults.hasNext()) {
			results.add(searchResults.next());
		}
		setSortType();
		// When order is false, the whole comparator is reversed, so rows without a date come first
		// instead of last.
		if(order)
			Collections.sort(results, this);
		else
			Collections.sort(results, java.util.Collections.reverseOrder(this));
		
		return results;
	}

	private void setSortType() {
		// Field names not listed in any branch fall back to case-insensitive string comparison.
		if (sortByField.equals("name")||
				sortByField.equals("AssetType")||
				sortByField.equals("locale")||
				sortByField.equals("description")||
				sortByField.equals("subtype")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			sortType = "String"; //$NON-NLS-1$
		else if (sortByField.equals("enddate")||
				sortByField.equals("startdate")||
				sortByField.equals("updateddate")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sortType = "Date"; //$NON-NLS-1$
		else if (sortByField.equals("id")||
				sortByField.equals("subtypeid")||
				sortByField.equals("siteid")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sortType = "long";
		else
			sortType = "String"; //$NON-NLS-1$
	}

	@Override
	public int compare(ResultRow obj1, ResultRow obj2) {

		if (sortType.equals("long")) { //$NON-NLS-1$
			// Long.parseLong throws NumberFormatException on empty or non-numeric data, which
			// aborts the whole sort.
			long r1 = Long.parseLong(obj1.getIndexData(sortByField).getData());
			long r2 = Long.parseLong(obj2.getIndexData(sortByField).getData());
			// A three-way test is used instead of subtraction, so extreme ids such as
			// Long.MAX_VALUE and -1 cannot overflow the result.
			return r1 == r2 ? 0 : r1 < r2 ? -1 : 1;
		}
		else if (sortType.equals("Date")) { //$NON-NLS-1$
			String dateStr1 = obj1.getIndexData(sortByField).getData();
			String dateStr2 = obj2.getIndexData(sortByField).getData();
			// In ascending order, rows with a date come before rows without one. Two rows that are
			// each null or empty are equal.
			if ((dateStr1 == null || "".equals(dateStr1))
					&& (dateStr2 == null || "".equals(dateStr2)))
				return 0;
			else if ((dateStr1 != null)
					&& !("".equals(dateStr1)) && (dateStr2 == null || "".equals(dateStr2)))
				return -1;
			else if ((dateStr2 != null)
					&& !("".equals(dateStr2)) && (dateStr1 == null || "".equals(dateStr1)))
				return 1;
			else {
				Date dateObj1 = null;
				Date dateObj2 = null;
				try {
					// Both values are read as fourteen-digit yyyyMMddHHmmss timestamps in GMT.
					dateObj1 = parseDate(dateStr1, "GMT", "yyyyMMddHHmmss"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} catch (ParseException pe) {
					dateObj1 = null;
				}
				try {
					dateObj2 = parseDate(dateStr2, "GMT", "yyyyMMddHHmmss"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} catch (ParseException pe) {
					// A value that cannot be parsed sorts after parsed dates; two such values
					// compare as strings.
					dateObj2 = null;
				}
				// When only one value parsed, it sorts first; when neither parsed, the raw strings
				// are compared case-sensitively.
				if (dateObj1 == null || dateObj2 == null) {
					if (dateObj1 != null)
						return -1;
					if (dateObj2 != null)
						return 1;
					return dateStr1.compareTo(dateStr2);
				}
				return dateObj1.compareTo(dateObj2);
			}
		}
		else
			return obj1.getIndexData(sortByField).getData().compareToIgnoreCase(
					obj2.getIndexData(sortByField).getData());
	}

	/**
	 * SimpleDateFormat.parse reads from the start of the string and ignores trailing text; it
	 * throws ParseException only when no date can be read there.
	 */
	private static Date parseDate(String date, String timezone, String format)
			throws java.text.ParseException {
		SimpleDateFormat sformat = new SimpleDateFormat(format);
		sformat.setTimeZone(TimeZone.getTimeZone(timezone));
		return sformat.parse(date);
	}
}
