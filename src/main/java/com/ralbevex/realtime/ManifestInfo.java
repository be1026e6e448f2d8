/*
 * Holds a manifest key, the resource ids it lists and a separately set total count;
 * ManifestWaitTask gets one by casting the deserialized 0_MANIFESTKEY data.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceId;

import java.util.Collections;
import java.util.List;

final class ManifestInfo {
	private String key;

	private List<ResourceId> resources;

	/**
	 * Neither constructor derives this from the resource list, so it stays 0 until its setter is
	 * called.
	 */
	private int totalNumOfResources;

	public ManifestInfo() {
	}

	public ManifestInfo(final String key, final List<ResourceId> resourceKeys) {
		this.key = key;
		// A null list is replaced by an immutable empty list, so getResources returns null only
		// after the no-argument constructor.
		if (null != resourceKeys) {			
			this.resources = resourceKeys;
		} else {			
			this.resources = Collections.<ResourceId> emptyList();
		}
	}

	public String getKey() {
		return key;
	}

	public List<ResourceId> getResources() {
		return resources;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public void setResources(final List<ResourceId> resources) {
		if (null != resources) {
			this.resources = resources;
		} else {
			this.resources = Collections.<ResourceId> emptyList();
		}
	}
	
	public void setTotalNumOfResources(int num){
		this.totalNumOfResources = num;
	}
	
	public int getTotalNumOfResources(){
		return this.totalNumOfResources;
	}

}
