package com.ralbevex.engage.recommendation;

/**
 * Direction of an {@link AssetSort}.
 */
public enum SortDirection {
	
	/**
	 * getName returns the string stored in the 4-character dir column of the sort table.
	 */
	ASC("ASC"),
	DESC("DESC");
	
	private String name;
	private SortDirection(String name){
		
		this.name = name;
	}
	
	public String getName(){
		
		return this.name;
	}

}
