package com.zalralix.xcelerate.interfaces;

import java.util.Enumeration;

public interface IApprovalDependencies {
	void addDependency(IApprovalDependency dep);
	/**
	 * The number of dependencies added through addDependency.
	 */
	int getCount();
	
	/**
	 * Return an enumeration containing ApprovalDependency objects.
	 */
	Enumeration getDependencies();
}
