package com.ralbevex.engage.impl;

/**
 * contains some constants that could be used globally
 * 
 */
public class EngageConstants {

	/**
	 * prefix for column names
	 */
	public static final String COLUMN_PREFIX = "eg_";

}
