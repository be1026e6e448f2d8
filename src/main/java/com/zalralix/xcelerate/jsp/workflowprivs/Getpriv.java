/*
 * Passes the identifier workflowprivs.Getpriv to the BaseJsp constructor from either constructor,
 * and setName, setRole, setFunctionid and setObjvarname each hand their string to addParameter
 * under the keys NAME, ROLE, FUNCTIONID and OBJVARNAME.
 */
package com.zalralix.xcelerate.jsp.workflowprivs;

import com.zalralix.xcelerate.jsp.BaseJsp;

public class Getpriv extends BaseJsp {
	public void setName(String sName) {
		this.addParameter("NAME", sName);
	}

	public void setRole(String sName) {
		this.addParameter("ROLE", sName);
	}

	public void setFunctionid(String sName) {
		this.addParameter("FUNCTIONID", sName);
	}

	public void setObjvarname(String sName) {
		this.addParameter("OBJVARNAME", sName);
	}

	/**
	 * Public constructor
	 */
	public Getpriv() {
		super("workflowprivs.Getpriv");
	}

	public Getpriv(String tagname) {
		super("workflowprivs.Getpriv");
	}
}
