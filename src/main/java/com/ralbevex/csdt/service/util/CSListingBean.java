/*
 * Holds one listing row built by CSDTServiceUtil: type, id, display name, description, updated
 * date and site, all set once in the constructor and read through getters; listings put "-" where
 * a date or site does not apply.
 */
package com.ralbevex.csdt.service.util;

public class CSListingBean {
	private String type;
	private String id;
	private String name;
	private String description;
	private String updateddate;
	private String site;
	
	public CSListingBean(String type, String id, String name,
			 String des, String date, String site)
	{
		this.type = type;
		this.id = id;
		this.name = name;
		this.description = des;
		this.updateddate = date;
		this.site = site;
	}
  
	public String getType() {
		return type;
	}


	public String getId() {
		return id;
	}

	
	
	public String getName() {
		return name;
	}

	
	
	public String getDescription() {
		return description;
	}


	public String getUpdateddate() {
		return updateddate;
	}

	
	

	public String getSite() {
		return site;
	}
}
