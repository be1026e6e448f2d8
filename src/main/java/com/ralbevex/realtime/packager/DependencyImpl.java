/*
 * Holds one dependency of a resource: its dependency type, the resource type and id, an optional
 * asset version and date, and a uid, which is the only field that can be replaced after
 * construction.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.Dependency;

public class DependencyImpl implements Dependency {

	private String depType;
	private String resType = null;
	private String resId = null;
	private Integer assetVersion = null;
	private String assetDate = null;
	private String uid;

	public DependencyImpl(String depType, String resType, String resId,
			Integer resVersion, String resDate, String uid) {
		super();
		this.depType = depType;
		this.resType = resType;
		this.resId = resId;
		this.assetVersion = resVersion;
		this.assetDate = resDate;
		this.uid = uid;
	}

	public String getDepType() {
		return depType;
	}

	public String getResType() {
		return resType;
	}

	public String getID() {
		return resId;
	}

	public Integer getAssetVersion() {
		return assetVersion;
	}

	public String getAssetDate() {
		return assetDate;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * The hash adds the character code of the dependency type's first letter to the id's hash. For
	 * example, id "42" (hash 1662) with type "exact" gives 1662 + 101 = 1763. Equal dependencies
	 * share both id and type, so they hash alike.
	 */
	public int hashCode() {
		return resId.hashCode() + depType.charAt(0);
	}

	/**
	 * Two dependencies are equal when both id and dependency type match. Resource type, version,
	 * date and uid are ignored, so a set keeps one entry for dependencies that differ only in
	 * those.
	 */
	public boolean equals(Object o) {
		if (o != null && o instanceof DependencyImpl) {
			DependencyImpl other = (DependencyImpl) o;
			return this.resId.equals(other.getID())
					&& java.util.Objects.equals(this.depType, other.getDepType());
		}
		return false;
	}

	public String toString() {
		return resType + ":" + resId + " " + depType;
	}

}
