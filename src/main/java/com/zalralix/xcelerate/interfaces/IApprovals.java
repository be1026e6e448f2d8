package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import java.util.Enumeration;

/**
 * Collection of IApproval entries; this is the type that IApprovedAssets.approveAssets takes as
 * its cApprovals argument.
 */
public interface IApprovals
	{
	public void addApproval(IApproval approval);
	
	public int getCount();
	
	/**
	 * This method will return a list of approvals as instances of 
	 * IApproval.  A call to nextElement() will return an Object,
	 * but you can cast it as an IApproval.
	 * 
	 * @return An Enumeration of IApproval Objects.
	 */
	public Enumeration getApprovals();
	
	public IList getUniqueDependencies();
	}
