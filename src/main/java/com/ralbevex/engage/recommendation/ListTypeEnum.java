package com.ralbevex.engage.recommendation;

/**
 * 
 * Could have following values: 
 * <ul>
 * <li>static - fixed list of assets</li>
 * <li>static query - fixed list of assets retrieved at the moment of 
 * creation using a query 
 * e.g. top-5 assets - which are related 
 * to a given parent asset and have most hits</li>
 * <li>dynamic query - executed each time</li>
 * <li>template based - the template will be called instead 
 * of the search engine call e.g. TopActions templates</li>
 * <li>related items - referencing an association to the given parent - e.g.
 * "Related Products" list</li>
 * </ul>
 *
 */
public enum ListTypeEnum {
	
	/**
	 * Each constant carries a lower-case name without separators, for example "staticquery" for
	 * STATIC_QUERY. getName returns that string, while name() returns the constant.
	 */
	STATIC("static"), 
	STATIC_QUERY("staticquery"), 
	DYNAMIC_QUERY("dynamicquery"),
	TEMPLATE_BASED("templatebased"),
	RELATED_ITEMS("relateditems");
	
	private String name;
	private ListTypeEnum(String name){
		
		this.name = name;
	}
	
	public String getName(){
		
		return this.name;
	}

}
