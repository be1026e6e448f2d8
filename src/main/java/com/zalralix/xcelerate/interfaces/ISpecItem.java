/*
 * Declares an item that names an object by name and id and carries a copy mode string. scatter and
 * gather copy it through ICS variables under a key prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface ISpecItem
{
	public void scatter(ICS ics, String keyprefix);

 	public void gather(ICS ics, String keyprefix);

 	public void setObjectName(String objectName);
 	public String getObjectName();

 	public void setObjectId(String objectId);
 	public String getObjectId();

 	public void setCopyMode(String copyMode);
 	public String getCopyMode();
}
