/*
 * Adds a group id to Storable so stored items keep the resource group they were packaged under.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Storable;

public interface PubStorable extends Storable {
	
	public String getGroupId();
	
	public void setGroupId(String groupId);
}
