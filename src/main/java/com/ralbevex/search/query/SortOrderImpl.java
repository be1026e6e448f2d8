package com.ralbevex.search.query;

import com.ralbevex.cs.core.search.query.SortOrder;

import java.util.Locale;

/**
 * Represents the order that will be applied on the query results.
 * Each SortOrder specifies a field/column and an order that will
 * be applied to that field. 
 *
 */
public final class SortOrderImpl implements SortOrder{

	/**
	 * Fields are set only in the constructors, so an instance does not change after creation.
	 */
	private String _fieldName;
	private boolean _ase;
	private Locale _locale;
	
	/**
	 * Without a locale argument, getLocale returns null.
	 */
	public SortOrderImpl(String fieldname, boolean ase){
		_fieldName = fieldname;
		_ase = ase;
	}
	
	public SortOrderImpl(String fieldname, boolean ase, Locale locale){
		_fieldName = fieldname;
		_ase = ase;
		_locale = locale;
	}
	
	public String getFieldName() {
		return _fieldName;
	}

	public boolean getAse() {
		return _ase;
	}

	public Locale getLocale() {	
		return _locale;
	}
	
}
