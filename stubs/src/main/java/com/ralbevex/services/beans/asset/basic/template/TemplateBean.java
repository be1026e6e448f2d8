// Stand-in for the maker's services TemplateBean: a template as the services hand it out (its name and thumbnail URL).
package com.ralbevex.services.beans.asset.basic.template;

public class TemplateBean {

	private String tname;
	private String thumbnailUrl;

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
}
