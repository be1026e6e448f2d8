package com.ralbevex.engage.recommendation;

/**
 * 
 * defines on which level recommendations work on<br>
 * Also states whether the recommendation is intact.<br>
 * In this case a recommendation tree the algorithm should
 * remove duplicates assets from the recommendations and
 * recalculate the ratings.<br>
 * 
 */
public enum AssetLevelEnum {
	
	/**
	 * work on children 
	 */
	CHILDREN("children"),
	/**
	 * work on parent
	 */
	PARENTS("parents"),
	/**
	 * work on parent and children
	 */
	PARENTS_AND_CHILDREN("both"),
	/**
	 * recommendation are intact
	 */
	INTACT("intact");
	
	/**
	 * getName returns this short form, for example "both" for PARENTS_AND_CHILDREN, not the
	 * constant name.
	 */
	private String name;
	private AssetLevelEnum(String name){
		
		this.name = name;
	}
	
	public String getName(){
		
		return name;
	}

	
}
